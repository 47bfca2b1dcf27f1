/*
 * Stand-in for the app's API server (its data): the in-memory store of the stand-in server
 * (StandInServer), seeded from stubs/server/seed.json. Not the real service; test side only.
 */
package dk.beldelin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {
    /** Item kinds, equal to the stream item Type the app shows them as. */
    public static final int GALLERY = 0, FORUM = 1, ALBUM = 2, CLASSIFIED = 3, VIDEO = 4, STATUS = 6, BLOG = 8;
    static final String[] KINDS = {"gallery", "forum", "album", "classified", "video", "", "status", "", "blog"};
    /** Notification types for a comment on, and a like of, an item of each kind (index = kind). */
    static final int[] COMMENTED = {5, 4, 7, 6, 30, 0, 40, 0, 84}, LIKED = {8, 51, 10, 9, 35, 0, 41, 0, 85};

    public static class User {
        public int id, site, status, gender, age, pic;
        public String email, password, nick, description, location, deviceToken = "";
        public long created, lastOnline;
        public final Set<Integer> follows = new LinkedHashSet<>();
        public JSONObject settings;
    }

    public static class Item {
        public int id, site, kind, owner, category, group, views, salesType, price, zip;
        public String headline = "", body = "", phone = "", ext = "";
        public long created, expires;
        public boolean draft, readOnly, active = true, allowComments = true, partnerShare, accepted = true, encoded, sponsored;
        public final List<Integer> pics = new ArrayList<>();
        public final List<Comment> comments = new ArrayList<>();
        public final Set<Integer> likes = new LinkedHashSet<>(), subs = new LinkedHashSet<>();
        public final Map<Integer, Boolean> votes = new LinkedHashMap<>();
        public final Map<Integer, Integer> ratings = new LinkedHashMap<>();
        /** Gallery text fields (Make, Model, ...). */
        public JSONObject g = new JSONObject();
        /** Classified fields as the app sends them (ClassifiedField objects with Value). */
        public JSONArray fields = new JSONArray();
        public byte[] file;
    }

    public static class Comment {
        public int id, item, owner, pic;
        public String body;
        public long created;
        public final Set<Integer> likes = new LinkedHashSet<>();
    }

    public static class Pic {
        public int id, site, owner, parent, type;
        public byte[] data;
        public String text = "";
    }

    public static class Note {
        public int id, site, user, sender, type, area, item;
        public String title, text, typeText;
        public long ts;
        public boolean viewed;
    }

    public static class Pm {
        public int id, site, from, to, replyTo;
        public String subject, body;
        public long created;
    }

    public static class Group {
        public int id, site;
        public String name;
        public final Set<Integer> members = new LinkedHashSet<>();
    }

    static class Cat {
        int id, parent, kind, site;
        JSONObject json;
    }

    public final Map<Integer, JSONObject> sites = new TreeMap<>();
    public final Map<Integer, User> users = new TreeMap<>();
    public final Map<Integer, Item> items = new TreeMap<>();
    public final Map<Integer, Comment> comments = new HashMap<>();
    public final Map<Integer, Pic> pics = new HashMap<>();
    public final List<Note> notes = new ArrayList<>();
    public final Map<Integer, Pm> pms = new TreeMap<>();
    public final Map<Integer, Group> groups = new TreeMap<>();
    /** token -> user id; a signed-out or revoked token is also in revoked. */
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Set<String> revoked = new LinkedHashSet<>();
    /** Device tokens subscribed to each site's live event. */
    public final Map<Integer, Set<String>> eventTokens = new HashMap<>();
    final Map<Integer, Cat> cats = new HashMap<>();
    final Map<Integer, String> attributeNames = new HashMap<>();
    final Map<String, Long> lastSeen = new HashMap<>();
    JSONObject seed;
    int nextId = 1000;
    long lastStamp;

    /** Danish wall-clock time in seconds, written as if it were UTC (the app formats it as UTC). */
    static long now() {
        long ms = System.currentTimeMillis();
        return (ms + TimeZone.getTimeZone("Europe/Copenhagen").getOffset(ms)) / 1000;
    }

    /** A creation time, unique and rising, so paging by timestamp loses nothing. */
    long stamp() {
        lastStamp = Math.max(now(), lastStamp + 1);
        return lastStamp;
    }

    int id() {
        return nextId++;
    }

    Store() throws Exception {
        seed = new JSONObject(new String(readSeed(), "UTF-8"));
        long now = now();
        JSONArray sitesJson = seed.getJSONArray("Sites");
        for (int i = 0; i < sitesJson.length(); i++) {
            JSONObject s = sitesJson.getJSONObject(i);
            int site = s.getInt("SiteId");
            sites.put(site, s);
            String[] lists = {"GalleryCategories", "ForumCategories", "PhotoAlbumCategories", "ClassifiedCategories", "VideoCategories"};
            for (int k = 0; k < lists.length; k++) indexCats(s.getJSONArray(lists[k]), 0, k, site);
            JSONArray gs = s.getJSONArray("Groups");
            for (int k = 0; k < gs.length(); k++) {
                Group g = new Group();
                g.id = gs.getJSONObject(k).getInt("Id");
                g.site = site;
                g.name = gs.getJSONObject(k).getString("Name");
                JSONArray m = gs.getJSONObject(k).getJSONArray("Members");
                for (int x = 0; x < m.length(); x++) g.members.add(m.getInt(x));
                groups.put(g.id, g);
            }
            JSONObject fields = s.getJSONObject("ClassifiedFields");
            for (Iterator<String> it = fields.keys(); it.hasNext(); ) nameAttributes(fields.getJSONArray(it.next()));
            JSONObject dep = s.getJSONObject("DependentAttributes");
            for (Iterator<String> it = dep.keys(); it.hasNext(); ) {
                JSONArray a = dep.getJSONArray(it.next());
                for (int k = 0; k < a.length(); k++) attributeNames.put(a.getJSONArray(k).getInt(0), a.getJSONArray(k).getString(1));
            }
        }
        JSONArray us = seed.getJSONArray("Users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject j = us.getJSONObject(i);
            User u = new User();
            u.id = j.getInt("Id");
            u.site = j.getInt("Site");
            u.email = j.getString("Email");
            u.password = j.getString("Password");
            u.nick = j.getString("NickName");
            u.status = j.getInt("Status");
            u.gender = j.getInt("Gender");
            u.age = j.getInt("Age");
            u.location = j.getString("Location");
            u.description = j.getString("Description");
            u.created = now - j.getInt("Days") * 86400L;
            u.lastOnline = now - 3600L * (u.id % 4) * 5;
            u.pic = addPic(u.site, u.id, 0, 0, j.getString("Colour"));
            users.put(u.id, u);
        }
        for (int i = 0; i < us.length(); i++) {
            JSONArray f = us.getJSONObject(i).getJSONArray("Follows");
            for (int k = 0; k < f.length(); k++) follow(users.get(us.getJSONObject(i).getInt("Id")), f.getInt(k), now - 86400L * 2 - 3600L * i - 60L * k);
        }
        JSONArray is = seed.getJSONArray("Items");
        for (int i = 0; i < is.length(); i++) seedItem(is.getJSONObject(i), now);
        JSONObject f = seed.getJSONObject("Filler");
        JSONArray owners = f.getJSONArray("Owners");
        for (int n = 1; n <= f.getInt("Count"); n++) {
            JSONObject j = new JSONObject().put("Id", id()).put("Site", f.getInt("Site")).put("Kind", f.getString("Kind"))
                    .put("Owner", owners.getInt(n % owners.length())).put("Ago", f.getInt("Ago") + n * f.getInt("Step"))
                    .put("Headline", String.format(f.getString("Text"), n));
            if (n % 5 == 0) j.put("Pictures", new JSONArray().put(String.format("#%02X%02X%02X", 40 + n * 6, 90, 200 - n * 4)));
            seedItem(j, now);
        }
        JSONArray ps = seed.getJSONArray("PrivateMessages");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject j = ps.getJSONObject(i);
            sendPm(j.getInt("Id"), users.get(j.getInt("From")), j.getInt("To"), j.getString("Subject"), j.getString("Body"), j.optInt("ReplyTo"), now - j.getInt("Ago") * 60L);
        }
        // what happened more than a day ago has been seen
        for (Note n : notes) n.viewed = n.ts < now - 86400;
    }

    static byte[] readSeed() throws Exception {
        InputStream in = Store.class.getResourceAsStream("/dk/beldelin/server/seed.json");
        if (in == null) {
            List<File> tries = new ArrayList<>();
            if (System.getProperty("beldelin.seed") != null) tries.add(new File(System.getProperty("beldelin.seed")));
            tries.add(new File("stubs/server/seed.json"));
            try {
                // <buildDir>/test-classes -> <project>/stubs/server/seed.json
                File classes = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                tries.add(new File(classes.getParentFile().getParentFile(), "stubs/server/seed.json"));
                tries.add(new File(classes.getParentFile(), "seed.json"));
            } catch (Exception ignored) {
            }
            for (File file : tries) {
                if (file.isFile()) {
                    in = new FileInputStream(file);
                    break;
                }
            }
            if (in == null) throw new IllegalStateException("seed.json not found, tried " + tries);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    void indexCats(JSONArray list, int parent, int kind, int site) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            Cat c = new Cat();
            c.site = site;
            c.json = list.getJSONObject(i);
            c.id = c.json.getInt("CategoryId");
            c.parent = parent;
            c.kind = kind;
            cats.put(c.id, c);
            indexCats(c.json.getJSONArray("SubCategories"), c.id, kind, site);
        }
    }

    void nameAttributes(JSONArray defs) throws Exception {
        for (int i = 0; i < defs.length(); i++) {
            JSONObject d = defs.getJSONObject(i);
            JSONArray a = d.optJSONArray("Attributes");
            for (int k = 0; a != null && k < a.length(); k++) attributeNames.put(a.getJSONArray(k).getInt(0), a.getJSONArray(k).getString(1));
            if (d.has("GroupFields")) nameAttributes(d.getJSONArray("GroupFields"));
        }
    }

    void seedItem(JSONObject j, long now) throws Exception {
        Item it = new Item();
        it.id = j.getInt("Id");
        it.site = j.getInt("Site");
        String kind = j.getString("Kind");
        for (int k = 0; k < KINDS.length; k++) if (KINDS[k].equals(kind)) it.kind = k;
        it.owner = j.getInt("Owner");
        it.created = now - j.getInt("Ago") * 60L;
        it.headline = j.optString("Headline");
        it.body = j.optString("Body");
        it.category = j.optInt("Category");
        it.group = j.optInt("Group");
        it.views = j.optInt("Views");
        it.readOnly = j.optBoolean("ReadOnly");
        it.accepted = j.optBoolean("Accepted", true);
        it.encoded = j.optBoolean("Encoded", true);
        it.active = j.optBoolean("Active", true);
        it.allowComments = j.optBoolean("AllowComments", true);
        it.salesType = j.optInt("SalesType", 1);
        it.price = j.optInt("Price");
        it.zip = j.optInt("Zip");
        it.phone = j.optString("Phone");
        it.expires = now + j.optInt("ExpiresDays") * 86400L;
        JSONArray colours = j.optJSONArray("Pictures");
        for (int k = 0; colours != null && k < colours.length(); k++) it.pics.add(addPic(it.site, it.owner, it.id, 0, colours.getString(k)));
        if (j.has("Gallery")) {
            it.g = j.getJSONObject("Gallery");
            galleryDerived(it);
        }
        if (j.has("Fields")) it.fields = fieldsFor(it.site, it.category, j.getJSONObject("Fields"));
        JSONObject m = j.optJSONObject("Ratings");
        for (Iterator<String> k = m == null ? null : m.keys(); k != null && k.hasNext(); ) {
            String u = k.next();
            it.ratings.put(Integer.parseInt(u), m.getInt(u));
        }
        m = j.optJSONObject("Votes");
        for (Iterator<String> k = m == null ? null : m.keys(); k != null && k.hasNext(); ) {
            String u = k.next();
            it.votes.put(Integer.parseInt(u), m.getBoolean(u));
        }
        JSONArray a = j.optJSONArray("Subscribers");
        for (int k = 0; a != null && k < a.length(); k++) it.subs.add(a.getInt(k));
        items.put(it.id, it);
        if (it.group > 0) groupTopicPublished(it);
        a = j.optJSONArray("Likes");
        for (int k = 0; a != null && k < a.length(); k++) like(users.get(a.getInt(k)), it.id, true, it.created + 60 * (k + 1));
        a = j.optJSONArray("Comments");
        for (int k = 0; a != null && k < a.length(); k++) {
            JSONArray c = a.getJSONArray(k);
            addComment(users.get(c.getInt(0)), it, c.getString(1), 0, now - c.getInt(2) * 60L);
        }
    }

    int addPic(int site, int owner, int parent, int type, String colour) {
        Pic p = new Pic();
        p.id = id();
        p.site = site;
        p.owner = owner;
        p.parent = parent;
        p.type = type;
        p.data = png(Integer.parseInt(colour.substring(1), 16));
        pics.put(p.id, p);
        return p.id;
    }

    /** A plain 160x120 PNG of one colour (placeholder art). */
    static byte[] png(int rgb) {
        try {
            int w = 160, h = 120;
            byte[] raw = new byte[h * (1 + w * 3)];
            for (int y = 0, i = 0; y < h; y++) {
                raw[i++] = 0;
                for (int x = 0; x < w; x++) {
                    raw[i++] = (byte) (rgb >> 16);
                    raw[i++] = (byte) (rgb >> 8);
                    raw[i++] = (byte) rgb;
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes("US-ASCII");
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    // ---- categories and classified fields

    String catName(int id) {
        Cat c = cats.get(id);
        return c == null ? "" : c.json.optString("CategoryName");
    }

    boolean inTree(int id, int root) {
        for (Cat c = cats.get(id); c != null; c = cats.get(c.parent)) if (c.id == root) return true;
        return false;
    }

    /** Gallery headline and category come from its Make (a gallery sub category carries the make's name). */
    void galleryDerived(Item it) {
        String make = it.g.optString("Make");
        it.headline = (make + " " + it.g.optString("Model") + " " + it.g.optString("Year")).trim();
        it.body = it.g.optString("Notes");
        it.category = 0;
        for (Cat c : cats.values()) if (c.kind == 0 && c.parent != 0 && c.json.optString("CategoryName").equals(make) && c.site == it.site) it.category = c.id;
    }

    /** The field definitions of a classified category: its own, else its nearest parent's. */
    JSONArray fieldDefs(int site, int category) throws Exception {
        JSONObject all = sites.get(site).getJSONObject("ClassifiedFields");
        for (Cat c = cats.get(category); c != null; c = cats.get(c.parent)) if (all.has("" + c.id)) return all.getJSONArray("" + c.id);
        return new JSONArray();
    }

    /** ClassifiedField objects for a category, with values from fieldId -> value. */
    JSONArray fieldsFor(int site, int category, JSONObject values) throws Exception {
        return fields(fieldDefs(site, category), values, site);
    }

    JSONArray fields(JSONArray defs, JSONObject values, int site) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < defs.length(); i++) {
            JSONObject d = defs.getJSONObject(i);
            JSONArray attrs = new JSONArray();
            JSONArray a = d.optJSONArray("Attributes");
            for (int k = 0; a != null && k < a.length(); k++) attrs.put(attribute(a.getJSONArray(k)));
            String id = "" + d.getInt("Id");
            JSONObject def = new JSONObject().put("Id", d.getInt("Id")).put("Name", d.getString("Name")).put("FirstElement", d.optString("FirstElement"))
                    .put("Postfix", d.optString("Postfix")).put("Required", d.optBoolean("Required")).put("DependantId", d.optInt("DependantId"))
                    .put("PresentationType", d.getInt("PresentationType")).put("DataType", d.getInt("DataType")).put("Attributes", attrs).put("Hint", d.optString("Hint"));
            out.put(new JSONObject().put("Id", d.getInt("Id")).put("Value", values.optString(id)).put("FieldDefinition", def)
                    .put("GroupFields", fields(d.has("GroupFields") ? d.getJSONArray("GroupFields") : new JSONArray(), values, site)));
        }
        // a field whose list depends on another gets the list for the value chosen there
        for (int i = 0; i < out.length(); i++) {
            JSONObject def = out.getJSONObject(i).getJSONObject("FieldDefinition");
            String v = out.getJSONObject(i).getString("Value");
            if (def.getInt("DependantId") > 0 && !v.isEmpty()) {
                for (int k = 0; k < out.length(); k++)
                    if (out.getJSONObject(k).getJSONObject("FieldDefinition").getInt("Id") == def.getInt("DependantId"))
                        out.getJSONObject(k).getJSONObject("FieldDefinition").put("Attributes", dependentAttributes(site, v));
            }
        }
        return out;
    }

    static JSONObject attribute(JSONArray a) throws Exception {
        return new JSONObject().put("Id", a.getInt(0)).put("Value", a.getString(1)).put("GroupName", a.length() > 2 ? a.getString(2) : "");
    }

    JSONArray dependentAttributes(int site, String attributeId) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray a = sites.get(site).getJSONObject("DependentAttributes").optJSONArray(attributeId);
        for (int k = 0; a != null && k < a.length(); k++) out.put(attribute(a.getJSONArray(k)));
        return out;
    }

    /** The stored fields flattened to fieldId -> value. */
    static JSONObject values(JSONArray fields, JSONObject into) throws Exception {
        for (int i = 0; i < fields.length(); i++) {
            JSONObject f = fields.getJSONObject(i);
            String v = f.optString("Value");
            if (!v.isEmpty() && !"null".equals(v)) into.put("" + f.getJSONObject("FieldDefinition").getInt("Id"), v);
            if (f.has("GroupFields")) values(f.getJSONArray("GroupFields"), into);
        }
        return into;
    }

    // ---- what happens to users and items, and the notifications it makes

    Note notify(int user, User sender, int type, int area, int item, String title, String text, String typeText, long ts) {
        User to = users.get(user);
        if (to == null || sender == null || to.id == sender.id) return null;
        for (int i = notes.size() - 1; i >= 0; i--) if (notes.get(i).user == user && notes.get(i).ts == ts) {
            ts--; // one user's notifications have distinct times, so paging by time loses none
            i = notes.size();
        }
        Note n = new Note();
        n.id = id();
        n.site = to.site;
        n.user = to.id;
        n.sender = sender.id;
        n.type = type;
        n.area = area;
        n.item = item;
        n.title = title;
        n.text = text;
        n.typeText = typeText;
        n.ts = ts;
        notes.add(n);
        return n;
    }

    String title(Item it) {
        return it.headline.length() > 60 ? it.headline.substring(0, 60) : it.headline;
    }

    void follow(User u, int other, long ts) {
        if (u.follows.add(other)) notify(other, u, 2, 1, u.id, u.nick, u.nick + " følger dig nu", "Ny følger", ts);
    }

    Comment addComment(User u, Item it, String body, int pic, long ts) {
        Comment c = new Comment();
        c.id = id();
        c.item = it.id;
        c.owner = u.id;
        c.body = body;
        c.pic = pic;
        c.created = ts;
        it.comments.add(c);
        comments.put(c.id, c);
        Set<Integer> to = new LinkedHashSet<>();
        to.add(it.owner);
        to.addAll(it.subs);
        if (groups.containsKey(it.group)) to.addAll(groups.get(it.group).members);
        for (int user : to)
            notify(user, u, COMMENTED[it.kind], it.group > 0 ? 2 : 1, it.id, title(it), u.nick + " skrev: " + body, "Ny kommentar", ts);
        return c;
    }

    /** Sets the like of an item or comment to the wanted state; false when no such thing exists. */
    boolean like(User u, int id, boolean like, long ts) {
        Item it = items.get(id);
        Comment c = comments.get(id);
        Set<Integer> likes = it != null ? it.likes : c != null ? c.likes : null;
        if (likes == null) return false;
        if (!like) likes.remove(u.id);
        else if (likes.add(u.id)) {
            Item on = it != null ? it : items.get(c.item);
            String what = it != null ? title(on) : c.body;
            notify(it != null ? it.owner : c.owner, u, LIKED[on.kind], on.group > 0 ? 2 : 1, on.id, title(on), u.nick + " synes godt om: " + what, "Nyt like", ts);
        }
        return true;
    }

    void groupTopicPublished(Item it) {
        Group g = groups.get(it.group);
        if (g == null) return;
        for (int m : g.members) notify(m, users.get(it.owner), 20, 2, it.id, title(it), "Nyt emne i " + g.name, "Nyt gruppeemne", it.created);
    }

    Pm sendPm(int id, User from, int to, String subject, String body, int replyTo, long ts) {
        Pm pm = new Pm();
        pm.id = id;
        pm.site = from.site;
        pm.from = from.id;
        pm.to = to;
        pm.subject = subject;
        pm.body = body;
        pm.replyTo = replyTo;
        pm.created = ts;
        pms.put(pm.id, pm);
        notify(to, from, 0, 0, pm.id, subject, body, "Ny privatbesked", ts);
        return pm;
    }

    // ---- classified state

    int state(Item it) {
        return !it.active ? 3 : it.expires < now() ? 4 : 2;
    }

    int expiresIn(Item it) {
        return it.expires >= now() ? (int) ((it.expires - now() + 86399) / 86400) : 0; // days left, also while inactive
    }

    String city(int zip) {
        return seed.optJSONObject("ZipCodes").optString("" + zip, zip > 0 ? "Danmark" : "");
    }
}
