/*
 * Stand-in for the app's HTTP JSON API server (the real service can't be had here). It is a small
 * working replacement: com.sun.net.httpserver on 127.0.0.1, data in memory (Store) seeded from
 * stubs/server/seed.json, and every endpoint that a request class of the app calls computes its
 * answer from the stored data and the request. Pictures and videos uploaded to it are served back
 * under /pictures/ and /videos/. Started in-process by the tests and by the start command, or alone:
 * main(port). The app is pointed at it with the system property beldelin.api = baseUrl().
 */
package dk.beldelin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static dk.beldelin.server.Store.*;

/**
 * Every HTTP exchange goes to answer, which holds the store's lock for the whole answer. It either
 * serves a stored picture, a video or an HTML page, or hands /api/ paths to api. api parses the
 * exchange into a Req, resolves the signed-in user into me, and passes the Req to route, which
 * dispatches on method and path to one handler per endpoint. Handlers read and change store
 * directly. They signal failures by throwing ApiError, which api turns into the error part of the
 * JSON envelope.
 */
public class StandInServer {
    /**
     * The stream endpoint's type query parameter is an index into this table. Index 0 maps to -1,
     * which means items of any kind. For example, type=2 streams only FORUM items, and type=7 or
     * above is rejected.
     */
    static final int[] STREAM_KINDS = {-1, GALLERY, FORUM, ALBUM, CLASSIFIED, VIDEO, STATUS};
    /**
     * USERS is a search kind beside the item kinds: route maps "user/search" to it, and candidates
     * then lists users instead of items. MAX_OUTSTANDING_VOTES caps how many galleries one user
     * may hold a rating of 7 on at the same time.
     */
    static final int USERS = 12, MAX_OUTSTANDING_VOTES = 3, BANNER_INTERVAL = 5;
    /**
     * These are the lower bounds of the price and age facet buckets. Each bucket ends one below
     * the next step, and the last bucket is open. For example, a price of 7000 counts in the 5000
     * bucket (5000 to 9999), and an age of 72 counts in the 70 bucket.
     */
    static final int[] PRICE_STEPS = {0, 1000, 5000, 10000, 25000, 50000, 100000, 250000}, AGE_STEPS = {18, 25, 30, 40, 50, 60, 70};

    /** The data; tests may read and change it (lock on it while requests may run). */
    public final Store store;
    final HttpServer http;
    /**
     * The cached pool lets exchanges arrive on many threads at once. answer then handles them one
     * at a time under the store's lock.
     */
    final ExecutorService pool = Executors.newCachedThreadPool();
    // the request being answered (requests are answered one at a time, under the store's lock)
    String host;
    /**
     * host and me are shared instance fields for the request in progress. answer resets them for
     * each exchange, and api sets me. They are only meaningful while the store's lock is held.
     */
    User me;

    /**
     * type and sub become ErrorType and SubErrorType in the envelope. A non-null localized text
     * also sets ShowErrorDescription. This class uses type 1 for validation, unknown methods and
     * server errors, 2 for not the owner, 4 for not found or not a number, 5 for not signed in,
     * and 6 for a bad token.
     */
    static class ApiError extends RuntimeException {
        final int type, sub;
        final String localized;

        ApiError(int type, int sub, String description, String localized) {
            super(description);
            this.type = type;
            this.sub = sub;
            this.localized = localized;
        }
    }

    /**
     * A Req is the parsed API request. path is lowercased with trailing slashes removed, and seg
     * holds its parts. q has lowercased keys. site and tag come from the b-SiteId and b-Tag
     * headers, and are 0 when a header is missing or not a number. json stays an empty object and
     * parts stays empty unless the body had that content type.
     */
    static class Req {
        String method, path, token;
        String[] seg;
        final Map<String, String> q = new HashMap<>();
        int site, tag;
        byte[] body;
        JSONObject json = new JSONObject();
        Map<String, byte[]> parts = new HashMap<>();

        /**
         * A missing key gives "" rather than null, so callers can test isEmpty or parse the value
         * directly.
         */
        String q(String k) {
            return q.containsKey(k) ? q.get(k) : "";
        }

        /**
         * A missing or non-numeric value gives def. For example, count=abc makes stream use its
         * default of 30.
         */
        int qi(String k, int def) {
            try {
                return Integer.parseInt(q(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /**
         * A part is decoded as UTF-8. The result is null when the form had no part of that name.
         */
        String part(String k) throws Exception {
            return parts.containsKey(k) ? new String(parts.get(k), "UTF-8") : null;
        }
    }

    /**
     * The server binds only to the loopback address. Port 0 lets the system pick a free port,
     * which baseUrl then reports. The server serves from the moment the constructor returns, and
     * every path goes to answer.
     */
    StandInServer(int port) throws Exception {
        store = new Store();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                answer(ex);
            }
        });
        http.setExecutor(pool);
        http.start();
    }

    /**
     * Checked failures such as a port already in use are wrapped, so callers need no try block.
     */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    /**
     * stop(0) closes the listener without waiting for exchanges in progress. shutdownNow then
     * interrupts the pool's threads.
     */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        // The optional first argument is the port, and 8080 is used without one. A non-numeric
        // argument throws NumberFormatException.
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in API server at " + s.baseUrl());
    }

    // ---- for tests

    public User user(String email, int siteId) {
        synchronized (store) {
            // The email is compared without case, within one site. The result is null when no user
            // matches.
            for (User u : store.users.values()) if (u.site == siteId && u.email.equalsIgnoreCase(email)) return u;
            return null;
        }
    }

    /** Issues a token for the user, as a sign-in does. */
    public String signIn(String email, int siteId) {
        synchronized (store) {
            // The email must belong to a user of that site, because token reads the user's id.
            // Each call adds a new token, and earlier tokens stay usable.
            return token(user(email, siteId));
        }
    }

    public void revoke(String token) {
        synchronized (store) {
            // A revoked token stays in store.tokens. api, validateToken and notificationCounts
            // look it up in store.revoked and treat it as unknown.
            store.revoked.add(token);
        }
    }

    String token(User u) {
        // The token has the form "tok-<user id>-<hex of a random double's bits>". Requests find
        // the user through store.tokens, not by reading the id back out of the token.
        String t = "tok-" + u.id + "-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        store.tokens.put(t, u.id);
        return t;
    }

    // ---- HTTP

    void answer(HttpExchange ex) {
        try {
            // The whole body is read before the lock is taken, so a slow upload does not hold up
            // other requests.
            byte[] body = Store.readAll(ex.getRequestBody());
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            String h = ex.getRequestHeaders().getFirst("Host");
            byte[] out;
            String type = "application/json; charset=utf-8";
            int code = 200;
            synchronized (store) {
                // Links in responses are built from the Host header, so they point to the address
                // the client used to reach the server. Without the header, the loopback address
                // and the bound port are used.
                host = h != null ? h : "127.0.0.1:" + http.getAddress().getPort();
                me = null;
                if (path.toLowerCase().startsWith("/api/")) {
                    // The prefix check ignores case. The rest of the path keeps its case here, and
                    // api lowercases it.
                    out = api(ex, path.substring(5), body).getBytes("UTF-8");
                } else {
                    // The path is split on both "/" and ".", so "/pictures/42.png" gives
                    // ["pictures", "42", "png"] and id 42. The same id is looked up as a picture,
                    // an item and a site, and the first segment picks which lookup is used. id is
                    // 0 when the second segment is not all digits.
                    String[] seg = path.substring(1).split("[/.]");
                    int id = seg.length > 1 && seg[1].matches("\\d+") ? Integer.parseInt(seg[1]) : 0;
                    Pic p = store.pics.get(id);
                    Item it = store.items.get(id);
                    JSONObject site = store.sites.get(id);
                    out = null;
                    if (seg[0].equals("pictures") && p != null) {
                        out = p.data;
                        // The picture's type is sniffed from its first bytes, not from the URL's
                        // extension: a second byte of 'P' is served as PNG, a first byte of 0xff
                        // as JPEG, and anything else as octet-stream.
                        type = p.data.length > 3 && p.data[1] == 'P' ? "image/png" : p.data.length > 2 && (p.data[0] & 0xff) == 0xff ? "image/jpeg" : "application/octet-stream";
                    } else if (seg[0].equals("videos") && it != null && it.file != null) {
                        out = it.file;
                        type = "video/" + it.ext;
                    } else if (seg[0].equals("item") && it != null) {
                        out = page(it.headline, it.body);
                    } else if (seg[0].equals("event") && site != null && site.getBoolean("SiteHasActiveEvent")) {
                        out = page(site.getString("SiteEventName"), "Program: lørdag kl. 10 åbner træffet, kl. 14 kåres dagens bil, kl. 17 fælles tur.");
                    }
                    // An unknown first segment, an unknown id, a video with no file, or a site
                    // without an active event all end here as a plain-text 404.
                    if (out == null) {
                        code = 404;
                        out = "Not found".getBytes("UTF-8");
                        type = "text/plain";
                    } else if (type.startsWith("application/json")) {
                        type = "text/html; charset=utf-8";
                    }
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Throwable t) {
            t.printStackTrace();
            ex.close();
        }
    }

    static byte[] page(String title, String text) throws Exception {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>").getBytes("UTF-8");
    }

    String api(HttpExchange ex, String path, byte[] body) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        // The path is lowercased and its trailing slashes removed. For example,
        // "Site/GetAllSettings/" becomes "site/getallsettings", so route matches paths without
        // regard to case.
        r.path = path.toLowerCase().replaceAll("/+$", "");
        r.seg = r.path.split("/");
        r.body = body;
        r.site = intHeader(ex, "b-SiteId");
        r.tag = intHeader(ex, "b-Tag");
        String query = ex.getRequestURI().getRawQuery();
        // A pair without "=" or with an empty key is skipped. A later duplicate key overwrites an
        // earlier one.
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8").toLowerCase(), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        try {
            // The boundary is cut from the Content-Type header, with or without quotes. For
            // example, multipart/form-data; boundary="xyz" gives xyz. Malformed JSON throws inside
            // this try and is answered as a type 1 server error.
            if (ct != null && ct.startsWith("multipart/form-data")) r.parts = multipart(body, ct.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1"));
            else if (ct != null && ct.contains("json") && body.length > 0) r.json = new JSONObject(new String(body, "UTF-8"));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // A Basic header here carries the token itself in base64, not a user:password pair.
            // The token must be known, not revoked, and belong to a user of the request's
            // b-SiteId. Otherwise me stays null and the request runs unauthenticated, so handlers
            // that call need fail with type 5. Every authenticated request refreshes lastOnline.
            if (auth != null && auth.startsWith("Basic ")) {
                r.token = decodeToken(auth.substring(6).trim());
                Integer uid = store.tokens.get(r.token);
                User u = uid == null || store.revoked.contains(r.token) ? null : store.users.get(uid);
                if (u != null && u.site == r.site) {
                    me = u;
                    me.lastOnline = Store.now();
                }
            }
            // A success has error type 0 and carries the handler's result as Data.
            return envelope(0, 0, "", "", false, r.tag, route(r));
        } catch (ApiError e) {
            // An ApiError gives an envelope with an empty Data. The localized text is shown only
            // when there is one.
            return envelope(e.type, e.sub, e.getMessage(), e.localized == null ? "" : e.localized, e.localized != null, r.tag, "");
        } catch (Exception e) {
            e.printStackTrace();
            return envelope(1, 0, "Server error: " + e, "Der skete en fejl på serveren", false, r.tag, "");
        }
    }

    /**
     * A missing header makes getFirst return null, and the resulting exception is caught, so it
     * gives 0 just like a non-number does.
     */
    static int intHeader(HttpExchange ex, String name) {
        try {
            return Integer.parseInt(ex.getRequestHeaders().getFirst(name).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The URL-safe alphabet is tried first. It throws on '+' or '/', and the fallback MIME decoder
     * then reads the standard alphabet and skips characters outside it.
     */
    static String decodeToken(String b64) throws Exception {
        try {
            return new String(Base64.getUrlDecoder().decode(b64), "UTF-8");
        } catch (IllegalArgumentException e) {
            return new String(Base64.getMimeDecoder().decode(b64), "UTF-8");
        }
    }

    /**
     * The result has the shape {"Error":{...},"Tag":tag,"Data":data}. Tag echoes the request's
     * b-Tag, and a null data becomes "".
     */
    static String envelope(int type, int sub, String desc, String localized, boolean show, int tag, Object data) throws Exception {
        return new JSONObject().put("Error", o("ErrorType", type, "SubErrorType", sub, "Description", desc, "LocalizedDescription", localized,
                "ShowErrorDescription", show)).put("Tag", tag).put("Data", data == null ? "" : data).toString();
    }

    /**
     * Each part starts after "--boundary" and its CRLF (hence +2). Its headers end at the first
     * blank line, and its content runs up to the CRLF before the next delimiter. For example, with
     * boundary b, the body "--b\r\n...name=\"ParentId\"\r\n\r\n42\r\n--b--" gives {ParentId: 42}.
     * The closing "--b--" has no delimiter after it, so the loop stops there. Parts without a name
     * are skipped, and a later duplicate name replaces an earlier one.
     */
    static Map<String, byte[]> multipart(byte[] body, String boundary) throws Exception {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            Matcher m = name.matcher(new String(body, start, headEnd - start, "ISO-8859-1"));
            // Math.max keeps the range valid for an empty part, where next - 2 would fall before
            // the content's start.
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    /**
     * This is a plain byte-by-byte search. It returns -1 when b is not found, or when b is longer
     * than what is left of a. A negative from is treated as 0.
     */
    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int k = 0; k < b.length; k++) if (a[i + k] != b[k]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- routing

    Object route(Req r) throws Exception {
        // The GET and POST tables are separate, so the same path means a read on GET and a write
        // on POST (settings/notifications, privatemessage). Other methods, and anything no table
        // matches, fall through to the unknown-method error.
        String p = r.path, m = r.method;
        JSONObject b = r.json;
        String s0 = r.seg[0], s1 = r.seg.length > 1 ? r.seg[1] : "";
        if (m.equals("GET")) {
            if (p.equals("site/getallsettings")) return settings();
            if (p.equals("stream/get_v2")) return stream(r);
            if (p.equals("notification/getnotifications")) return notifications(r);
            // item checks the site, the kind and draft visibility before a page is built. Query
            // keys are lowercased, so topicid matches TopicId from the client.
            if (p.equals("gallery/getvip")) return galleryVip(r, item(r, r.qi("id", 0), GALLERY));
            if (p.equals("forum/getvip")) return forumVip(r, item(r, r.qi("topicid", 0), FORUM));
            if (p.equals("classified/getvipv2")) return classifiedVip(r, item(r, r.qi("classifiedid", 0), CLASSIFIED));
            if (p.equals("photoalbum/getvip")) return albumVip(r, item(r, r.qi("photoalbumid", 0), ALBUM));
            if (p.equals("video/getvip")) return videoVip(r, item(r, r.qi("videoid", 0), VIDEO));
            if (p.equals("statusupdate/getvip")) return statusVip(r, item(r, r.qi("id", 0), STATUS));
            // Blog paths have the form "blog/<id>/<flag>". visit counts a view when the flag is
            // exactly "true".
            if (s0.equals("blog") && r.seg.length == 3) return blogVip(r, item(r, num(s1), BLOG));
            if (p.equals("user/getvip")) return userVip(r);
            if (p.equals("recommendation")) return recommendations(r);
            if (p.equals("privatemessage")) return privateMessage(r);
            if (s0.equals("search") && s1.equals("categories") && r.seg.length == 3) return searchCategories(r, num(r.seg[2]));
            // The four addoredit GETs and video/addoredit go through editable, so with id 0 they
            // create and store a new draft.
            if (p.equals("classified/addoreditv2")) return addEditClassified(r);
            if (p.equals("forum/addoredit")) return addEditForum(r);
            if (p.equals("gallery/addoredit")) return addEditGallery(r);
            if (p.equals("photoalbum/addoredit")) return addEditAlbum(r);
            if (p.equals("video/addoredit")) return editVideo(editable(r, r.qi("videoid", 0), VIDEO));
            // The path has the form "classified/attributes/<id>". num normalizes the id, so "007"
            // is passed on as "7", and a non-number gives a type 4 error.
            if (p.startsWith("classified/attributes/") && r.seg.length == 3) return store.dependentAttributes(r.site, "" + num(r.seg[2]));
            // The path has the form "classified/category/<category>/<classified>/<salesType>".
            if (p.startsWith("classified/category/") && r.seg.length == 5) return classifiedCategory(r);
            if (p.equals("settings/notifications")) return notificationSettings(need());
            if (p.equals("user/getfollowing")) return following();
        } else if (m.equals("POST")) {
            if (p.equals("account/gettoken")) return signIn(r);
            if (p.equals("account/validatetoken")) return validateToken(r);
            // need runs first, so only a valid token can sign out. The token is revoked rather
            // than removed.
            if (p.equals("account/signout")) {
                need();
                store.revoked.add(r.token);
                return "OK";
            }
            if (p.equals("notification/getcount")) return notificationCounts(b);
            if (p.equals("notification/clearnotifications")) {
                // Only the caller's notifications in the given NotificationArea are marked, and a
                // missing area counts as area 0.
                for (Note n : store.notes) if (n.user == need().id && n.area == b.optInt("NotificationArea")) n.viewed = true;
                return o("Status", "OK");
            }
            if (p.equals("comment/addcommentmultipart")) return addComment(r);
            if (p.equals("comment/editcomment")) return editComment(b);
            if (p.equals("comment/deletecomment")) {
                // Only the comment's author may delete it. The comment is removed both from its
                // item's list and from the store's comment index.
                Comment c = ownComment(b.optInt("CommentId"));
                store.items.get(c.item).comments.remove(c);
                store.comments.remove(c.id);
                return "OK";
            }
            if (p.equals("like")) return like(b);
            if (p.equals("gallery/acceptrejectitem")) return acceptReject(r, b);
            if (p.equals("gallery/setrating")) return rate(r, b);
            // Paths of the form "<kind>/search" are matched here, with "user/search" searching
            // users. An unknown prefix falls through to the unknown-method error.
            if (p.endsWith("/search") && r.seg.length == 2) {
                int kind = s0.equals("gallery") ? GALLERY : s0.equals("video") ? VIDEO : s0.equals("photoalbum") ? ALBUM
                        : s0.equals("classified") ? CLASSIFIED : s0.equals("forum") ? FORUM : s0.equals("user") ? USERS : -1;
                if (kind >= 0) return search(r, b, kind);
            }
            if (p.equals("classified/edit")) return saveClassified(r, b);
            if (p.equals("forum/edit")) return saveForum(r, b);
            if (p.equals("gallery/edit")) return saveGallery(r, b);
            if (p.equals("photoalbum/edit")) return saveAlbum(r, b);
            if (p.equals("video/edit")) return saveVideo(r, b);
            if (s0.equals("classified") && s1.equals("extend") && r.seg.length == 3) {
                // Extending reactivates the caller's classified and restarts its expiry from now,
                // whatever state it was in.
                Item it = own(r, num(r.seg[2]), CLASSIFIED);
                it.active = true;
                it.expires = Store.now() + 30 * 86400L;
                return classifiedState(it);
            }
            if (p.equals("classified/toggleactive")) {
                Item it = own(r, b.optInt("ClassifiedId"), CLASSIFIED);
                // A missing NewState deactivates the ad. The expiry is left as it is, so an
                // expired ad stays out of listings even when it is set active.
                it.active = b.optBoolean("NewState");
                return classifiedState(it);
            }
            if (p.equals("statusupdate/addstatusupdatemultipart")) return addStatus(r);
            if (r.seg.length == 3 && s1.equals("delete")) {
                int kind = s0.equals("classified") ? CLASSIFIED : s0.equals("forum") ? FORUM : s0.equals("gallery") ? GALLERY
                        : s0.equals("photoalbum") ? ALBUM : s0.equals("video") ? VIDEO : -1;
                if (kind >= 0) {
                    // The item must be of the kind the path names and belong to the caller. Its
                    // comments leave the comment index together with it.
                    Item it = own(r, num(r.seg[2]), kind);
                    store.items.remove(it.id);
                    for (Comment c : it.comments) store.comments.remove(c.id);
                    return "OK";
                }
            }
            // These paths have the forms "upload/uploadfileraw/<type>/<parent>" and
            // "video/uploadvideoraw/<id>". The raw body is the file.
            if (s0.equals("upload") && s1.equals("uploadfileraw") && r.seg.length == 4) return upload(r);
            if (s0.equals("video") && s1.equals("uploadvideoraw") && r.seg.length == 3) return uploadVideo(r);
            if (p.equals("settings/notifications")) {
                if (!(b.opt("NotificationSettings") instanceof JSONArray) || !(b.opt("EmailSettings") instanceof JSONArray))
                    throw new ApiError(1, 0, "NotificationSettings and EmailSettings are required", null);
                // The whole request body becomes the user's settings, and the GET endpoint returns
                // it as it was stored.
                need().settings = b;
                return "OK";
            }
            if (p.equals("event/subscribe") || p.equals("event/unsubscribe")) {
                String device = b.optString("DeviceToken");
                if (device.isEmpty() || !store.sites.containsKey(r.site)) throw new ApiError(1, 0, "DeviceToken and a known b-SiteId are required", null);
                // This needs no sign-in. A set per site ignores a device token added twice and
                // keeps the order of insertion, and removing an unknown token does nothing.
                if (!store.eventTokens.containsKey(r.site)) store.eventTokens.put(r.site, new java.util.LinkedHashSet<String>());
                if (s1.equals("subscribe")) store.eventTokens.get(r.site).add(device);
                else store.eventTokens.get(r.site).remove(device);
                return "OK";
            }
            if (p.equals("user/setfollowing")) return setFollowing(r, b);
            if (p.equals("subscription/toggle")) {
                // Any item kind can be subscribed to. need is called in both branches, so me is
                // set before the answer reads it.
                Item it = item(r, b.optInt("ItemId"), -1);
                if (b.optBoolean("Subscribe")) it.subs.add(need().id);
                else it.subs.remove(need().id);
                return o("UserId", me.id, "Type", b.optInt("Type"), "ItemId", it.id, "Active", it.subs.contains(me.id));
            }
            if (p.equals("privatemessage")) return sendPrivateMessage(r, b);
        }
        throw new ApiError(1, 404, "Unknown method: " + m + " " + p, null);
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // A non-numeric path segment or facet value is reported with the same type 4 as a
            // missing item. For example, "blog/abc/true" fails here.
            throw new ApiError(4, 0, "Not a number: " + s, null);
        }
    }

    User need() {
        if (me == null) throw new ApiError(5, 0, "Not authenticated", "Du skal være logget ind for at gøre dette");
        return me;
    }

    /** An item of the kind (-1: any) on the request's site; drafts only for their owner. */
    Item item(Req r, int id, int kind) {
        Item it = store.items.get(id);
        // A missing id, the wrong site, the wrong kind, and someone else's draft all give the same
        // not-found error.
        if (it == null || it.site != r.site || (kind >= 0 && it.kind != kind) || (it.draft && (me == null || me.id != it.owner)))
            throw new ApiError(4, 0, "Item " + id + " not found", null);
        return it;
    }

    Item own(Req r, int id, int kind) {
        // need comes first, so an anonymous caller gets type 5 even for an item that does not
        // exist.
        need();
        Item it = item(r, id, kind);
        if (it.owner != me.id) throw new ApiError(2, 0, "Not the owner", "Du kan kun ændre dit eget indhold");
        return it;
    }

    /** id 0: a new draft with a real id; else the user's own item. */
    Item editable(Req r, int id, int kind) {
        // With id 0, a draft with a fresh store id is stored at once. upload can then attach
        // pictures to it through own before it is ever saved. A draft stays out of listings until
        // publish.
        need();
        if (id != 0) return own(r, id, kind);
        Item it = new Item();
        it.id = store.id();
        it.site = r.site;
        it.kind = kind;
        it.owner = me.id;
        it.draft = true;
        it.salesType = 1;
        it.encoded = false;
        store.items.put(it.id, it);
        return it;
    }

    void publish(Item it) {
        // Only the first publish stamps created. Later saves of a published item keep its original
        // time, so its place in streams does not move.
        if (!it.draft) return;
        it.draft = false;
        it.created = store.stamp();
    }

    static void check(boolean ok, String localized) {
        // A validation failure is type 1, with the Danish text shown to the user.
        if (!ok) throw new ApiError(1, 0, "Validation failed", localized);
    }

    // ---- JSON views

    static JSONObject o(Object... kv) {
        try {
            JSONObject j = new JSONObject();
            // A null value becomes "", so every key is always present in the JSON. An odd number
            // of arguments or a non-String key ends in an IllegalStateException.
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
            return j;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String url(String path) {
        return "http://" + host + path;
    }

    String pic(int id) {
        // Id 0 means no picture and gives "". The ".png" suffix is only part of the address, since
        // answer sniffs the real type.
        return id == 0 ? "" : url("/pictures/" + id + ".png");
    }

    String share(Item it) {
        return url("/item/" + it.id);
    }

    /** Shown in streams and searches. */
    static boolean listed(Item it) {
        // To be listed, an item must be published and outside any group. A video must also be
        // encoded, and a classified must be active and not past its expiry.
        return !it.draft && it.group == 0 && (it.kind != VIDEO || it.encoded) && (it.kind != CLASSIFIED || (it.active && it.expires >= Store.now()));
    }

    JSONObject user(User u) {
        int[] n = new int[9];
        // Only published items are counted, each by its kind. The kind values must fit within this
        // nine-slot array.
        for (Item it : store.items.values()) if (it.owner == u.id && !it.draft) n[it.kind]++;
        // IsOnline is true when lastOnline is less than 900 of Store.now()'s units in the past.
        return o("Id", u.id, "NickName", u.nick, "PicturePath", pic(u.pic), "Description", u.description, "LastOnline", u.lastOnline,
                "IsOnline", Store.now() - u.lastOnline < 900, "Location", u.location, "Created", u.created, "Gender", u.gender, "Age", u.age,
                "TotalItems", n[GALLERY], "TotalMarketAds", n[CLASSIFIED], "TotalVideos", n[VIDEO], "TotalForumTopics", n[FORUM], "Status", u.status);
    }

    JSONObject ssi(Item it) {
        boolean c = it.kind == CLASSIFIED;
        // This is the summary shape used in streams, searches and lists. Classified-only values
        // are 0 or "" for other kinds, and Location is the zip code's city for a classified but
        // the owner's location otherwise.
        return o("Id", it.id, "Headline", it.headline, "Description", it.body, "PicturePath", it.pics.isEmpty() ? "" : pic(it.pics.get(0)),
                "Type", it.kind, "Timestamp", it.created, "Owner", user(store.users.get(it.owner)), "Price", c ? it.price : 0,
                "CategoryId", it.category, "ClassifiedType", c ? it.salesType : 0, "Location", c ? store.city(it.zip) : store.users.get(it.owner).location,
                "AlreadyLiked", me != null && it.likes.contains(me.id), "Accepted", it.accepted, "LikeCount", it.likes.size(),
                "CommentCount", it.comments.size(), "CategoryName", store.catName(it.category), "ClassifiedState", c ? store.state(it) : 0,
                "City", c ? store.city(it.zip) : "", "ZipCode", c ? it.zip : 0, "Sponsored", it.sponsored);
    }

    JSONObject ssi(User u) {
        // A user is given the same summary shape, with Type 7, so users and items can share one
        // result list.
        return o("Id", u.id, "Headline", u.nick, "Description", u.description, "PicturePath", pic(u.pic), "Type", 7, "Timestamp", u.created,
                "Owner", user(u), "Price", 0, "CategoryId", 0, "ClassifiedType", 0, "Location", u.location, "AlreadyLiked", false,
                "Accepted", true, "LikeCount", 0, "CommentCount", 0, "CategoryName", "", "ClassifiedState", 0, "City", u.location,
                "ZipCode", 0, "Sponsored", false);
    }

    JSONArray ssis(List<?> things) {
        JSONArray a = new JSONArray();
        // Anything that is not an Item is cast to User.
        for (Object x : things) a.put(x instanceof Item ? ssi((Item) x) : ssi((User) x));
        return a;
    }

    JSONArray likes(Iterable<Integer> userIds) {
        JSONArray a = new JSONArray();
        for (int id : userIds) a.put(o("UserId", id, "NickName", store.users.get(id).nick));
        return a;
    }

    JSONObject comment(Comment c) {
        Item it = store.items.get(c.item);
        return o("Id", c.id, "ParentId", c.item, "Body", c.body, "Created", c.created, "User", user(store.users.get(c.owner)),
                "Likes", likes(c.likes), "AlreadyLiked", me != null && c.likes.contains(me.id), "PictureUrl", pic(c.pic),
                "LikeCount", c.likes.size(), "ReplyNumber", it.comments.indexOf(c) + 1);
    }

    JSONArray comments(Item it) {
        JSONArray a = new JSONArray();
        List<Comment> l = new ArrayList<>(it.comments);
        // the app lists the comments of galleries, photo albums, classifieds and videos newest first
        if (it.kind == GALLERY || it.kind == ALBUM || it.kind == CLASSIFIED || it.kind == VIDEO) Collections.reverse(l);
        for (Comment c : l) a.put(comment(c));
        return a;
    }

    JSONArray pictures(Item it) {
        JSONArray a = new JSONArray();
        // the thumbnail is the same placeholder picture under its own address
        for (int id : it.pics) a.put(o("FullscreenPictureUrl", pic(id), "PictureUrl", pic(id) + "?thumbnail", "Text", store.pics.get(id).text));
        return a;
    }

    JSONArray uploads(Item it) {
        JSONArray a = new JSONArray();
        // Positions are 1-based and follow the item's picture order.
        for (int i = 0; i < it.pics.size(); i++) a.put(upload(store.pics.get(it.pics.get(i)), i + 1));
        return a;
    }

    JSONObject upload(Pic p, int position) {
        return o("PictureId", p.id, "Position", position, "PicturePath", pic(p.id), "PictureDescription", p.text);
    }

    // ---- account and settings

    JSONObject accessToken(User u, String token) {
        // Expires is only reported to the client. Nothing in this class checks it, so a token ends
        // only when it is revoked.
        return o("AccessToken", o("SiteId", u.site, "Token", token, "Expires", Store.now() + 30 * 86400L, "Email", u.email,
                "User", o("Status", u.status, "NickName", u.nick, "Id", u.id, "PicturePath", pic(u.pic))));
    }

    Object signIn(Req r) {
        // The email is trimmed and compared without case, while the password must match exactly.
        // An unknown email and a wrong password give the same error. A missing DeviceToken stores
        // "".
        User u = user(r.json.optString("Email").trim(), r.site);
        if (u == null || !u.password.equals(r.json.optString("Password")))
            throw new ApiError(1, 1, "Wrong e-mail or password", "Forkert e-mail eller adgangskode. Prøv igen.");
        u.deviceToken = r.json.optString("DeviceToken");
        return accessToken(u, token(u));
    }

    Object validateToken(Req r) {
        // The token comes from the JSON body, not from the Authorization header. It must belong to
        // the request's site. The device token is replaced only when one is given, and the same
        // token is returned.
        String t = r.json.optString("Token");
        Integer uid = store.tokens.get(t);
        User u = uid == null || store.revoked.contains(t) ? null : store.users.get(uid);
        if (u == null || u.site != r.site) throw new ApiError(6, 3, "Token unknown or revoked", null);
        if (!r.json.optString("DeviceToken").isEmpty()) u.deviceToken = r.json.optString("DeviceToken");
        return accessToken(u, t);
    }

    JSONArray settings() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject s : store.sites.values()) {
            // Each site is copied through its string form, so the removals and additions below do
            // not touch the stored site. SiteAddress is the address the client used.
            JSONObject j = new JSONObject(s.toString());
            j.remove("Groups");
            j.remove("ClassifiedFields");
            j.remove("DependentAttributes");
            j.put("SiteAddress", host);
            j.put("SiteEventProgramUrl", s.getBoolean("SiteHasActiveEvent") ? url("/event/" + s.getInt("SiteId")) : "");
            a.put(j);
        }
        return a;
    }

    Object notificationSettings(User u) throws Exception {
        // The first read copies the seed's defaults into the user. After that, the user's own copy
        // is returned, or whatever the POST endpoint stored.
        if (u.settings == null) u.settings = new JSONObject(store.seed.getJSONObject("NotificationSettings").toString());
        return u.settings;
    }

    // ---- streams and notifications

    Object stream(Req r) {
        int type = r.qi("type", 0), cat = r.qi("categoryid", -1), count = r.qi("count", 30);
        // Paging is by timestamp. Only items created strictly before timestamp are taken, and the
        // answer's LastTimestamp is the created time of the oldest item returned, to send as the
        // next timestamp. An empty page echoes the timestamp it was given.
        long ts = Long.parseLong(r.q("timestamp").isEmpty() ? "0" : r.q("timestamp"));
        if (type < 0 || type >= STREAM_KINDS.length) throw new ApiError(1, 0, "Unknown stream type " + type, null);
        int kind = STREAM_KINDS[type];
        List<Item> l = new ArrayList<>();
        for (Item it : store.items.values()) {
            if (it.site != r.site || !listed(it) || (kind >= 0 && it.kind != kind) || (ts > 0 && it.created >= ts)) continue;
            // For type 0, categoryid is a mode rather than a category: 2 keeps only items of users
            // the caller follows (none for an anonymous caller), and 3 keeps items whose likes
            // plus comments reach 2. For other types, a known category keeps its whole subtree,
            // and an unknown one filters nothing.
            if (type == 0 ? (cat == 2 && (me == null || !me.follows.contains(it.owner))) || (cat == 3 && it.likes.size() + it.comments.size() < 2)
                    : cat > 0 && store.cats.containsKey(cat) && !store.inTree(it.category, cat)) continue;
            l.add(it);
        }
        // Sort 1 orders by created, newest first, and breaks ties by the higher id.
        sort(l, 1);
        l = l.subList(0, Math.min(count, l.size()));
        return o("StreamItems", ssis(l), "LastTimestamp", l.isEmpty() ? ts : l.get(l.size() - 1).created);
    }

    Object notifications(Req r) {
        int area = r.qi("notificationarea", 0), count = r.qi("count", 20);
        long last = Long.parseLong(r.q("lastitemtimestamp").isEmpty() ? "0" : r.q("lastitemtimestamp"));
        List<Note> l = new ArrayList<>();
        // Only the caller's notifications in the requested area are taken, and when
        // lastitemtimestamp is positive only those strictly older than it. They are then sorted
        // newest first, with a tie going to the higher id.
        for (Note n : store.notes) if (n.user == need().id && n.area == area && (last <= 0 || n.ts < last)) l.add(n);
        Collections.sort(l, new Comparator<Note>() {
            public int compare(Note a, Note b) {
                return a.ts != b.ts ? Long.compare(b.ts, a.ts) : b.id - a.id;
            }
        });
        JSONArray a = new JSONArray();
        for (Note n : l.subList(0, Math.min(count, l.size()))) {
            User s = store.users.get(n.sender);
            a.put(o("Id", n.id, "SiteId", n.site, "IsViewed", n.viewed, "SenderNickname", s.nick, "TimeStamp", n.ts, "PictureUrl", pic(s.pic),
                    "Type", n.type, "Title", n.title, "ItemId", n.item, "TypeDescription", n.typeText, "Text", n.text, "SenderId", s.id, "ParentItemId", n.item));
        }
        return a;
    }

    Object notificationCounts(JSONObject b) {
        JSONArray a = new JSONArray();
        // SiteAccessPairs maps a site id to a token, so one call can count for several sites. A
        // pair whose token is unknown, revoked, or of another site is skipped without an error.
        JSONObject pairs = b.optJSONObject("SiteAccessPairs");
        for (Iterator<String> k = pairs == null ? null : pairs.keys(); k != null && k.hasNext(); ) {
            String site = k.next(), t = pairs.optString(site);
            Integer uid = store.tokens.get(t);
            User u = uid == null || store.revoked.contains(t) ? null : store.users.get(uid);
            if (u == null || !site.equals("" + u.site)) continue;
            int[] n = new int[3];
            // Each unviewed notification counts by its area: 0 for private messages, 1 for
            // general, 2 for group. Areas must lie from 0 to 2.
            for (Note x : store.notes) if (x.user == u.id && !x.viewed) n[x.area]++;
            a.put(o("TotalCount", n[0] + n[1] + n[2], "GeneralNotifications", n[1], "PrivateMessages", n[0], "GroupMessages", n[2], "SiteId", u.site));
        }
        return a;
    }

    /** Opening an item: counts a view when asked, marks the user's notifications of it seen; returns the user's previous visit. */
    long visit(Req r, Item it) {
        // A view counts when updateviewcount is "true" in any case, or when a blog path's flag is
        // exactly "true". An anonymous view still counts.
        if ("true".equalsIgnoreCase(r.q("updateviewcount")) || r.seg[0].equals("blog") && "true".equals(r.seg[2])) it.views++;
        if (me == null) return 0;
        for (Note n : store.notes) if (n.user == me.id && n.item == it.id) n.viewed = true;
        // lastSeen is keyed "<user id>:<item id>". The first visit returns 0, and every later
        // visit returns the time of the one before.
        Long seen = store.lastSeen.put(me.id + ":" + it.id, Store.now());
        return seen == null ? 0 : seen;
    }

    boolean subscribed(Item it) {
        return me != null && it.subs.contains(me.id);
    }

    // ---- item pages

    Object galleryVip(Req r, Item it) throws Exception {
        visit(r, it);
        double sum = 0;
        for (int v : it.ratings.values()) sum += v;
        int[] votes = votes(it);
        Integer mine = me == null ? null : it.ratings.get(me.id);
        JSONObject g = o("Id", it.id, "Pictures", pictures(it), "Owner", user(store.users.get(it.owner)), "Comments", comments(it),
                "RejectPoints", votes[1], "AcceptPoints", votes[0], "CreatedDate", it.created, "Accepted", it.accepted, "Votes", it.ratings.size(),
                "ShownCount", it.views, "Rating", it.ratings.isEmpty() ? 0.0 : Math.round(sum * 10 / it.ratings.size()) / 10.0);
        for (String f : new String[]{"Make", "Model", "Engine", "HorsePower", "Stereo", "Year", "Styling", "Rims", "Extra", "Interior", "Tyres", "Notes", "UnderCarriage"})
            g.put(f, it.g.optString(f));
        // AlreadyVoted and AlreadyRated both mean the caller has rated the gallery.
        // AlreadyAcceptedRejected means the caller has cast an accept or reject vote.
        return o("Gallery", g, "ShareUrl", share(it), "IsSubscribed", subscribed(it), "AlreadyAcceptedRejected", me != null && it.votes.containsKey(me.id),
                "AlreadyVoted", mine != null, "AlreadyRated", mine != null, "RemainingOutstandingVotes", remainingVotes(), "Rating", mine == null ? 0 : mine,
                "CommentBannerInterval", BANNER_INTERVAL);
    }

    Object forumVip(Req r, Item it) {
        long seen = visit(r, it);
        return o("ForumTopic", o("Id", it.id, "Subject", it.headline, "Body", it.body, "Replies", comments(it), "Owner", user(store.users.get(it.owner)),
                "Likes", likes(it.likes), "AlreadyLiked", me != null && it.likes.contains(me.id), "CreatedDate", it.created, "CategoryId", it.category,
                "PicturePath", it.pics.isEmpty() ? "" : pic(it.pics.get(0)), "ShownCount", it.views, "ReadOnly", it.readOnly),
                "IsSubscribed", subscribed(it), "LastSeen", seen, "ShareUrl", share(it), "CommentBannerInterval", BANNER_INTERVAL);
    }

    Object classifiedVip(Req r, Item it) throws Exception {
        visit(r, it);
        Cat cat = store.cats.get(it.category);
        // When the category is unknown, an empty category object is sent in its place.
        return o("IsSubscribed", subscribed(it), "Classified", o("Id", it.id, "Comments", comments(it), "Pictures", pictures(it),
                "Owner", user(store.users.get(it.owner)), "SalesType", it.salesType, "HeadLine", it.headline, "Description", it.body,
                "CreatedDate", it.created, "Location", store.city(it.zip), "ClassifiedTypeText", salesTypeName(it.salesType), "ZipCode", it.zip,
                "Phone", it.phone, "ShownCount", it.views, "Category", cat != null ? cat.json : o("CategoryId", 0, "CategoryName", "", "SubCategories", new JSONArray()),
                "Price", it.price, "AllowComments", it.allowComments, "State", store.state(it), "ExpiresIn", store.expiresIn(it),
                "Fields", shownFields(it.fields, new JSONArray())), "ShareUrl", share(it), "CommentBannerInterval", BANNER_INTERVAL);
    }

    /** The filled-in classified fields as {Title, Value} with the text a reader sees. */
    JSONArray shownFields(JSONArray fields, JSONArray out) throws Exception {
        for (int i = 0; i < fields.length(); i++) {
            JSONObject f = fields.getJSONObject(i), d = f.getJSONObject("FieldDefinition");
            String v = f.optString("Value");
            // Group fields are flattened into the same list, ahead of the group's own value.
            // Empty, "null" and "false" values are skipped, and so is PresentationType 6. DataType
            // 5 values are attribute ids shown by name. "true" becomes "Ja", and other values get
            // their postfix, so "150" with postfix "hk" becomes "150 hk".
            if (f.optJSONArray("GroupFields") != null) shownFields(f.getJSONArray("GroupFields"), out);
            if (v.isEmpty() || v.equals("null") || v.equals("false") || d.getInt("PresentationType") == 6) continue;
            if (d.getInt("DataType") == 5) v = store.attributeNames.containsKey(num(v)) ? store.attributeNames.get(num(v)) : v;
            else if (v.equals("true")) v = "Ja";
            else if (!d.optString("Postfix").isEmpty()) v += " " + d.getString("Postfix");
            out.put(o("Title", d.getString("Name"), "Value", v));
        }
        return out;
    }

    Object albumVip(Req r, Item it) {
        visit(r, it);
        return o("IsSubscribed", subscribed(it), "ShareUrl", share(it), "PhotoAlbum", o("Id", it.id, "Pictures", pictures(it), "Comments", comments(it),
                "Owner", user(store.users.get(it.owner)), "CreatedDate", it.created, "Headline", it.headline, "Description", it.body,
                "ShownCount", it.views, "CategoryId", it.category), "CommentBannerInterval", BANNER_INTERVAL);
    }

    Object videoVip(Req r, Item it) {
        visit(r, it);
        // StreamUrl is empty until the video is encoded. The extension falls back to mp4.
        return o("StreamUrl", it.encoded ? url("/videos/" + it.id + "." + (it.ext.isEmpty() ? "mp4" : it.ext)) : "", "ShareUrl", share(it),
                "IsSubscribed", subscribed(it), "Video", o("Id", it.id, "HdAvailable", false, "HeadLine", it.headline, "Description", it.body,
                        "CreatedDate", it.created, "Owner", user(store.users.get(it.owner)), "ShownCount", it.views, "Comments", comments(it),
                        "CategoryId", it.category, "Encoded", it.encoded), "CommentBannerInterval", BANNER_INTERVAL);
    }

    Object statusVip(Req r, Item it) {
        long seen = visit(r, it);
        return o("StatusUpdate", o("Id", it.id, "UserId", it.owner, "Created", it.created, "Active", true, "HasPicture", !it.pics.isEmpty(),
                "Text", it.headline, "User", user(store.users.get(it.owner)), "Comments", comments(it), "PicturePath", it.pics.isEmpty() ? "" : pic(it.pics.get(0))),
                "AlreadyLiked", me != null && it.likes.contains(me.id), "IsSubscribed", subscribed(it), "LastSeen", seen, "CommentBannerInterval", BANNER_INTERVAL);
    }

    Object blogVip(Req r, Item it) {
        long seen = visit(r, it);
        return o("Blog", o("Id", it.id, "Title", it.headline, "Body", it.body, "CreatedDate", it.created, "Author", user(store.users.get(it.owner)),
                "ShownCount", it.views, "BannerPictureUrl", it.pics.isEmpty() ? "" : pic(it.pics.get(0)), "Comments", comments(it), "Sponsored", it.sponsored),
                "IsSubscribed", subscribed(it), "ShareUrl", share(it), "LastSeen", seen, "LikeCount", it.likes.size(),
                "AlreadyLiked", me != null && it.likes.contains(me.id), "AllowComments", it.allowComments);
    }

    Object userVip(Req r) throws Exception {
        User u = store.users.get(r.qi("id", 0));
        if (u == null || u.site != r.site) throw new ApiError(4, 0, "User not found", null);
        JSONObject j = o("IsFollowing", me != null && me.follows.contains(u.id), "PictureUrl", pic(u.pic), "User", user(u));
        String[] keys = {"Galleries", "ForumTopics", "PhotoAlbums", "Classifieds", "Videos"};
        // Kind numbers 0 to 4 index keys. The owner viewing their own profile also sees unlisted
        // items such as an unencoded video or an expired classified, but never drafts or group
        // topics.
        for (int kind = 0; kind < keys.length; kind++) {
            List<Item> l = new ArrayList<>();
            for (Item it : store.items.values())
                if (it.owner == u.id && it.kind == kind && (listed(it) || (!it.draft && it.group == 0 && me != null && me.id == u.id))) l.add(it);
            sort(l, 1);
            j.put(keys[kind], ssis(l));
        }
        // Opening a profile marks as seen the caller's type 2 notifications about that user.
        for (Note n : store.notes) if (me != null && n.user == me.id && n.type == 2 && n.item == u.id) n.viewed = true;
        return j;
    }

    Object recommendations(Req r) {
        int type = r.qi("type", 0), count = r.qi("count", 10);
        final Item base = store.items.get(r.qi("itemid", 0));
        // Types that map to -1 match no item, because no item's kind equals -1, so they return no
        // items.
        int kind = type == 0 ? GALLERY : type == 2 ? ALBUM : type == 3 ? CLASSIFIED : type == 4 ? VIDEO : -1;
        List<Item> l = new ArrayList<>();
        for (Item it : store.items.values()) if (it.kind == kind && it.site == r.site && listed(it) && (base == null || it.id != base.id)) l.add(it);
        sort(l, 1);
        // Because Collections.sort is stable, the newest-first order from sort(l, 1) holds within
        // each group, and items in the base item's category move to the front.
        Collections.sort(l, new Comparator<Item>() { // same category first (stable sort keeps newest first)
            public int compare(Item a, Item b) {
                return base == null ? 0 : (b.category == base.category ? 1 : 0) - (a.category == base.category ? 1 : 0);
            }
        });
        // names is indexed by kind. The gallery word comes from the site's ItemMoreItems setting.
        String[] names = {store.sites.get(r.site) == null ? "" : store.sites.get(r.site).optString("ItemMoreItems"), "", "fotoalbum", "annoncer", "videoer"};
        return o("Title", "Andre " + (kind >= 0 ? names[kind] : ""), "Items", ssis(l.subList(0, Math.min(count, l.size()))));
    }

    Object privateMessage(Req r) {
        Pm pm = store.pms.get(r.qi("privatemessageid", 0));
        if (pm == null) throw new ApiError(4, 0, "Private message not found", null);
        // need() is evaluated first in the condition, so me is set before me.id is read. Only the
        // sender or the recipient may read the message.
        if (pm.from != need().id && pm.to != me.id) throw new ApiError(2, 0, "Not a party to the message", "Du har ikke adgang til denne besked");
        // Reading a message marks as seen the caller's type 0 notifications about that message.
        for (Note n : store.notes) if (n.user == me.id && n.type == 0 && n.item == pm.id) n.viewed = true;
        return o("Id", pm.id, "Subject", pm.subject, "Body", pm.body, "Created", pm.created, "FromUser", user(store.users.get(pm.from)), "ToUser", user(store.users.get(pm.to)));
    }

    // ---- comments, likes, votes

    Object addComment(Req r) throws Exception {
        need();
        // A missing ParentId becomes the string "null", which num rejects with type 4. The item is
        // looked up before any check runs.
        Item it = item(r, num(String.valueOf(r.part("ParentId")).trim()), -1);
        String body = r.part("CommentBody") == null ? "" : r.part("CommentBody");
        byte[] picture = r.parts.get("Picture");
        check(!it.readOnly, "Emnet er låst, så der kan ikke skrives svar");
        check(it.kind != CLASSIFIED || it.allowComments, "Annoncens ejer tillader ikke kommentarer");
        check(!body.trim().isEmpty() || (picture != null && picture.length > 0), "Skriv en kommentar først");
        int pic = 0;
        // The picture is stored only after every check has passed, so a rejected comment leaves
        // nothing behind.
        if (picture != null && picture.length > 0) pic = addPic(r, 0, 0, picture).id;
        // Commenting always sets the subscription, so a comment without Subscribe=true
        // unsubscribes the caller.
        if ("true".equals(r.part("Subscribe"))) it.subs.add(me.id);
        else it.subs.remove(me.id);
        return comment(store.addComment(me, it, body, pic, Store.now()));
    }

    Comment ownComment(int id) {
        need();
        Comment c = store.comments.get(id);
        if (c == null) throw new ApiError(4, 0, "Comment not found", null);
        if (c.owner != me.id) throw new ApiError(2, 0, "Not the owner", "Du kan kun ændre dine egne kommentarer");
        return c;
    }

    Object editComment(JSONObject b) {
        Comment c = ownComment(b.optInt("CommentId"));
        check(!b.optString("CommentBody").trim().isEmpty(), "Kommentaren må ikke være tom");
        // The body is trimmed only for the emptiness check and is stored exactly as sent.
        c.body = b.optString("CommentBody");
        return comment(c);
    }

    Object like(JSONObject b) {
        int id = b.optInt("ItemId");
        if (!store.like(need(), id, b.optBoolean("Like"), Store.now())) throw new ApiError(4, 0, "Nothing to like with id " + id, null);
        // store.like has already found the id, either as an item or as a comment. Items are tried
        // first here.
        java.util.Set<Integer> set = store.items.containsKey(id) ? store.items.get(id).likes : store.comments.get(id).likes;
        return o("AlreadyLiked", set.contains(me.id), "Likes", likes(set), "ItemId", id, "LikeCount", set.size());
    }

    static int[] votes(Item it) {
        int[] n = new int[2];
        // The result is {accept votes, reject votes}.
        for (boolean accept : it.votes.values()) n[accept ? 0 : 1]++;
        return n;
    }

    Object acceptReject(Req r, JSONObject b) {
        Item it = item(r, b.optInt("GalleryId"), GALLERY);
        check(it.owner != need().id, "Du kan ikke stemme om dit eget galleri");
        // Only a user's first vote counts. A repeat vote changes nothing, but the answer still
        // reports the current totals.
        if (!it.votes.containsKey(me.id)) it.votes.put(me.id, b.optBoolean("Accept"));
        int[] n = votes(it);
        // Once the accept votes reach the site's RequiredAcceptPoints, the gallery is accepted,
        // and no path here sets it back. A site without that setting reads 0, so any vote accepts
        // the gallery.
        if (n[0] >= store.sites.get(it.site).optInt("RequiredAcceptPoints")) it.accepted = true;
        return o("AlreadyAcceptedRejected", true, "AcceptPoints", n[0], "RejectPoints", n[1], "Accepted", it.accepted);
    }

    int remainingVotes() {
        if (me == null) return 0;
        int used = 0;
        // One outstanding vote is used for each gallery the caller currently rates 7. For example,
        // two such galleries leave 1.
        for (Item it : store.items.values()) if (Integer.valueOf(7).equals(it.ratings.get(me.id))) used++;
        return MAX_OUTSTANDING_VOTES - used;
    }

    Object rate(Req r, JSONObject b) {
        Item it = item(r, b.optInt("GalleryId"), GALLERY);
        int rating = b.optInt("Rating");
        check(rating == 3 || rating == 4 || rating == 5 || rating == 7, "Ugyldig bedømmelse");
        check(it.owner != need().id, "Du kan ikke bedømme dit eget galleri");
        // Re-rating a gallery that already has the caller's 7 needs no free vote. Changing a 7 to
        // a lower rating frees one.
        check(rating != 7 || Integer.valueOf(7).equals(it.ratings.get(me.id)) || remainingVotes() > 0, "Du har ikke flere ekstra høje stemmer tilbage");
        it.ratings.put(me.id, rating);
        return o("Rating", rating, "RemainingOutstandingVotes", remainingVotes());
    }

    // ---- search

    Object search(Req r, JSONObject b, int kind) throws Exception {
        int page = Math.max(1, b.optInt("PageNumber", 1)), size = Math.max(1, b.optInt("PageSize", 20));
        Map<Integer, JSONArray> sel = new HashMap<>();
        JSONArray fs = b.optJSONArray("FacetSelections");
        // Each selection is a [from, to] array. Facets with no selections are dropped.
        for (int i = 0; fs != null && i < fs.length(); i++)
            if (fs.getJSONObject(i).optJSONArray("Selections") != null && fs.getJSONObject(i).getJSONArray("Selections").length() > 0)
                sel.put(fs.getJSONObject(i).getInt("FacetKey"), fs.getJSONObject(i).getJSONArray("Selections"));
        List<Object> found = new ArrayList<>();
        // found holds the text matches, and hits holds those that also pass every facet selection.
        for (Object x : candidates(r.site, kind, b.optBoolean("Accepted"))) if (matchesQuery(x, b.optString("SearchQuery"))) found.add(x);
        List<Object> hits = new ArrayList<>();
        for (Object x : found) if (matches(x, sel, -1)) hits.add(x);
        sort(hits, b.optInt("Sort", 1));
        JSONArray bundles = new JSONArray();
        int[] keys = kind == CLASSIFIED ? new int[]{1, 3, 4} : kind == USERS ? new int[]{7, 8} : new int[]{1};
        for (int key : keys) {
            List<Object> base = new ArrayList<>();
            // Each facet's counts are taken over found filtered by every other facet but not by
            // its own. A chosen category therefore still shows counts for its sibling categories.
            for (Object x : found) if (matches(x, sel, key)) base.add(x);
            bundles.put(bundle(key, r.site, kind, base, 0));
        }
        // Pages are 1-based. A page past the end gives an empty Results with the full TotalHits.
        int from = Math.min((page - 1) * size, hits.size());
        return o("Results", ssis(hits.subList(from, Math.min(from + size, hits.size()))), "TotalHits", (long) hits.size(), "FacetBundles", bundles);
    }

    List<Object> candidates(int site, int kind, boolean acceptedOnly) {
        List<Object> l = new ArrayList<>();
        if (kind == USERS) {
            for (User u : store.users.values()) if (u.site == site) l.add(u);
        } else {
            for (Item it : store.items.values()) if (it.site == site && it.kind == kind && listed(it) && (!acceptedOnly || it.accepted)) l.add(it);
        }
        return l;
    }

    boolean matchesQuery(Object x, String query) throws Exception {
        String text;
        if (x instanceof User) {
            User u = (User) x;
            text = u.nick + " " + u.description + " " + u.location;
        } else {
            Item it = (Item) x;
            text = it.headline + " " + it.body + " " + store.catName(it.category) + " " + store.users.get(it.owner).nick + " " + it.g + " " + shownFields(it.fields, new JSONArray());
        }
        text = text.toLowerCase();
        // Every word must occur somewhere in the text, ignoring case. An empty query splits to
        // [""], which every text contains, so it matches all.
        for (String word : query.toLowerCase().trim().split("\\s+")) if (!text.contains(word)) return false;
        return true;
    }

    /** Whether x passes every selection but those of the facet key left out (keys 1 and 2 are one category facet). */
    boolean matches(Object x, Map<Integer, JSONArray> sel, int leaveOut) {
        for (Map.Entry<Integer, JSONArray> e : sel.entrySet()) {
            int key = e.getKey();
            // Keys 1 and 2 are one facet: leaving out either one leaves out both.
            if (key == leaveOut || (leaveOut == 1 || leaveOut == 2) && (key == 1 || key == 2)) continue;
            String a = e.getValue().optString(0), z = e.getValue().optString(1);
            if (!matches(x, key, a, z)) return false;
        }
        return true;
    }

    boolean matches(Object x, int key, String a, String z) {
        Item it = x instanceof Item ? (Item) x : null;
        User u = x instanceof User ? (User) x : null;
        // Keys 1 and 2 test the category subtree, 3 the sales type, 4 the price range, 7 the
        // gender and 8 the age range. Item keys never match a user, and user keys never match an
        // item. Unknown keys pass everything.
        switch (key) {
            case 1:
            case 2:
                return it != null && (a.isEmpty() || store.inTree(it.category, num(a)));
            case 3:
                return it != null && (a.isEmpty() || it.salesType == num(a));
            case 4:
                return it != null && inRange(it.price, a, z);
            case 7:
                return u != null && (a.isEmpty() || u.gender == num(a));
            case 8:
                return u != null && inRange(u.age, a, z);
            default:
                return true;
        }
    }

    static boolean inRange(int v, String from, String to) {
        // Both bounds are inclusive, and a blank bound is open.
        return (from.trim().isEmpty() || v >= num(from.trim())) && (to.trim().isEmpty() || v <= num(to.trim()));
    }

    /** A facet bundle with counts over the given things; key 1 holds each category's sub categories as key 2. */
    JSONObject bundle(int key, int site, int kind, List<Object> things, int parent) throws Exception {
        JSONArray values = new JSONArray();
        String title;
        int type = 1;
        if (key == 1 || key == 2) {
            title = key == 1 ? "Kategori" : "Underkategori";
            // With a parent, the values are that category's subcategories, which gives the nested
            // key 2 bundles. Without one, they are the site's top categories for the kind.
            JSONArray cats = parent != 0 ? store.cats.get(parent).json.getJSONArray("SubCategories") : topCategories(site, kind);
            for (int i = 0; i < cats.length(); i++) {
                JSONObject c = cats.getJSONObject(i);
                int n = 0;
                for (Object x : things) if (matches(x, 1, "" + c.getInt("CategoryId"), "")) n++;
                JSONArray sub = new JSONArray();
                if (c.getJSONArray("SubCategories").length() > 0) sub.put(bundle(2, site, kind, things, c.getInt("CategoryId")));
                values.put(o("Name", c.getString("CategoryName"), "Key", "" + c.getInt("CategoryId"), "Count", n, "SubFacetBundles", sub));
            }
        } else {
            int[] steps = key == 4 ? PRICE_STEPS : key == 8 ? AGE_STEPS : new int[0];
            title = key == 3 ? "Annoncetype" : key == 4 ? "Pris" : key == 7 ? "Køn" : "Alder";
            type = key == 4 ? 3 : key == 8 ? 2 : 1;
            JSONArray named = key == 3 ? store.seed.getJSONArray("SalesTypes") : new JSONArray("[[1,\"Mand\"],[2,\"Kvinde\"]]");
            int n = steps.length > 0 ? steps.length : named.length();
            for (int i = 0; i < n; i++) {
                String k = steps.length > 0 ? "" + steps[i] : "" + named.getJSONArray(i).getInt(0);
                int count = 0;
                for (Object x : things)
                    if (steps.length > 0 ? matches(x, key, k, i + 1 < steps.length ? "" + (steps[i + 1] - 1) : "") : matches(x, key, k, "")) count++;
                values.put(o("Name", steps.length > 0 ? (key == 4 ? k + " kr." : k + " år") : named.getJSONArray(i).getString(1), "Key", k, "Count", count,
                        "SubFacetBundles", new JSONArray()));
            }
        }
        return o("FacetKey", key, "FacetType", type, "Title", title, "Values", values);
    }

    JSONArray topCategories(int site, int kind) throws Exception {
        String[] lists = {"GalleryCategories", "ForumCategories", "PhotoAlbumCategories", "ClassifiedCategories", "VideoCategories"};
        JSONObject s = store.sites.get(site);
        // An unknown site, or a kind outside the five lists (such as -1 or USERS), gives an empty
        // array.
        return s == null || kind < 0 || kind >= lists.length ? new JSONArray() : s.getJSONArray(lists[kind]);
    }

    Object searchCategories(Req r, int objectType) throws Exception {
        int kind = objectType == 1 ? GALLERY : objectType == 2 ? FORUM : objectType == 3 ? CLASSIFIED : objectType == 4 ? VIDEO : objectType == 5 ? ALBUM : -1;
        // Object type 6 gives a group facet with key 6. Its count is the group's published items.
        if (objectType == 6) {
            JSONArray values = new JSONArray();
            for (Group g : store.groups.values()) {
                if (g.site != r.site) continue;
                int n = 0;
                for (Item it : store.items.values()) if (it.group == g.id && !it.draft) n++;
                values.put(o("Name", g.name, "Key", "" + g.id, "Count", n, "SubFacetBundles", new JSONArray()));
            }
            return o("FacetKey", 6, "FacetType", 1, "Title", "Grupper", "Values", values);
        }
        // Unknown object types map to kind -1. That gives no candidates and no top categories, so
        // the bundle has no values.
        return bundle(1, r.site, kind, candidates(r.site, kind, false), 0);
    }

    void sort(List<?> l, final int sort) {
        Collections.sort(l, new Comparator<Object>() {
            public int compare(Object a, Object b) {
                // The sort codes work as follows: 1 and unknown codes mean newest created first, 2
                // oldest first, 3 highest average rating first, 4 most views, 5 most comments, 6
                // price ascending, 7 price descending. Code 8 sorts users by nick, then by created
                // ascending, and code 10 sorts users by last online, latest first. Ties go to the
                // higher id.
                int byName = sort == 8 && a instanceof User && b instanceof User ? ((User) a).nick.compareToIgnoreCase(((User) b).nick) : 0;
                if (byName != 0) return byName;
                long x = key(a), y = key(b);
                if (x != y) return sort == 2 || sort == 6 || sort == 8 ? Long.compare(x, y) : Long.compare(y, x);
                return id(b) - id(a);
            }

            long key(Object o) {
                if (o instanceof User) {
                    User u = (User) o;
                    return sort == 10 ? u.lastOnline : u.created;
                }
                Item it = (Item) o;
                switch (sort) {
                    case 3:
                        long sum = 0;
                        for (int v : it.ratings.values()) sum += v;
                        // The average is kept to two decimals as an integer, so ratings 4 and 5
                        // give 450.
                        return it.ratings.isEmpty() ? 0 : sum * 100 / it.ratings.size();
                    case 4:
                        return it.views;
                    case 5:
                        return it.comments.size();
                    case 6:
                    case 7:
                        return it.price;
                    default:
                        return it.created;
                }
            }

            int id(Object o) {
                return o instanceof User ? ((User) o).id : ((Item) o).id;
            }
        });
    }

    // ---- add and edit

    JSONArray categoryList(Iterable<Group> groups) {
        JSONArray a = new JSONArray();
        // Only groups of the caller's site that the caller belongs to are listed. me must be set,
        // which editable ensures.
        for (Group g : groups) if (g.site == me.site && g.members.contains(me.id)) a.put(o("CategoryId", g.id, "CategoryName", g.name, "SubCategories", new JSONArray()));
        return a;
    }

    String salesTypeName(int salesType) throws Exception {
        JSONArray s = store.seed.getJSONArray("SalesTypes");
        // SalesTypes in the seed is a list of [id, name] pairs. An unknown id gives "".
        for (int i = 0; i < s.length(); i++) if (s.getJSONArray(i).getInt(0) == salesType) return s.getJSONArray(i).getString(1);
        return "";
    }

    Object addEditClassified(Req r) throws Exception {
        Item it = editable(r, r.qi("id", 0), CLASSIFIED);
        JSONArray types = new JSONArray(), s = store.seed.getJSONArray("SalesTypes");
        // The seed's sales types are sent in the category shape, with no subcategories.
        for (int i = 0; i < s.length(); i++) types.put(o("CategoryId", s.getJSONArray(i).getInt(0), "CategoryName", s.getJSONArray(i).getString(1), "SubCategories", new JSONArray()));
        return o("Pictures", uploads(it), "SalesTypesCategories", types, "MaxAllowedPictures", 8, "Classified", editClassified(it),
                "Categories", topCategories(r.site, CLASSIFIED));
    }

    JSONObject editClassified(Item it) {
        return o("Id", it.id, "Description", it.body, "SalesType", it.salesType, "CategoryId", it.category, "Price", it.price, "ZipCode", it.zip,
                "Phone", it.phone, "AllowComments", it.allowComments, "PartnerShare", it.partnerShare);
    }

    Object addEditForum(Req r) throws Exception {
        Item it = editable(r, r.qi("id", 0), FORUM);
        return o("Categories", topCategories(r.site, FORUM), "Topic", editForum(it), "Groups", categoryList(store.groups.values()));
    }

    static JSONObject editForum(Item it) {
        return o("Id", it.id, "Subject", it.headline, "Body", it.body, "CategoryId", it.category, "GroupId", it.group);
    }

    Object addEditGallery(Req r) throws Exception {
        Item it = editable(r, r.qi("id", 0), GALLERY);
        JSONArray years = new JSONArray(), makes = new JSONArray(), tops = topCategories(r.site, GALLERY);
        // The years run from 2025 down to 1950, newest first.
        for (int y = 2025; y >= 1950; y--) years.put(o("Id", y, "Name", "" + y));
        for (int i = 0; i < tops.length(); i++) {
            JSONArray sub = tops.getJSONObject(i).getJSONArray("SubCategories");
            // The makes are the subcategories of every top gallery category, flattened into one
            // list.
            for (int k = 0; k < sub.length(); k++) makes.put(o("Id", sub.getJSONObject(k).getInt("CategoryId"), "Name", sub.getJSONObject(k).getString("CategoryName")));
        }
        return o("Pictures", uploads(it), "MaxAllowedPictures", 20, "DataTypesYearsMiscList", years, "Makes", makes, "Gallery", editGallery(it));
    }

    static final String[] GALLERY_FIELDS = {"Tyres", "Year", "Model", "Engine", "Extra", "Rims", "Styling", "HorsePower", "Stereo", "Interior", "Notes", "UnderCarriage", "Make"};

    static JSONObject editGallery(Item it) throws Exception {
        JSONObject j = o("Id", it.id, "FirstPicId", it.pics.isEmpty() ? 0 : it.pics.get(0));
        for (String f : GALLERY_FIELDS) j.put(f, it.g.optString(f));
        return j;
    }

    Object addEditAlbum(Req r) {
        Item it = editable(r, r.qi("id", 0), ALBUM);
        return o("PhotoAlbum", o("Id", it.id, "Headline", it.headline, "Description", it.body, "CategoryId", it.category), "Pictures", uploads(it), "MaxAllowedPictures", 30);
    }

    static JSONObject editVideo(Item it) {
        return o("Id", it.id, "Headline", it.headline, "Description", it.body, "CategoryId", it.category, "FileExtension", it.ext);
    }

    Object classifiedCategory(Req r) throws Exception {
        int category = num(r.seg[2]), classified = num(r.seg[3]), salesType = num(r.seg[4]);
        Cat cat = store.cats.get(category);
        // The category must exist, be a classified category, and belong to the request's site.
        if (cat == null || cat.kind != CLASSIFIED || cat.site != r.site) throw new ApiError(4, 0, "Classified category " + category + " not found", null);
        Item it = store.items.get(classified);
        // Existing values are filled in only for the caller's own classified in that same
        // category. Anything else gets blank fields.
        JSONObject values = it != null && it.kind == CLASSIFIED && it.category == category && me != null && it.owner == me.id ? Store.values(it.fields, new JSONObject()) : new JSONObject();
        JSONArray fields = store.fieldsFor(r.site, category, values);
        // wanted-to-buy ads ask for nothing
        for (int i = 0; salesType == 2 && i < fields.length(); i++) fields.getJSONObject(i).getJSONObject("FieldDefinition").put("Required", false);
        return o("Fields", fields);
    }

    /** Sets the item's pictures to the uploaded ones listed, in their Position order. */
    void setPictures(Item it, JSONArray list) throws Exception {
        // A missing list leaves the pictures as they are, while an empty list clears them. A
        // missing Position sorts as 0.
        if (list == null) return;
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) l.add(list.getJSONObject(i));
        Collections.sort(l, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("Position") - b.optInt("Position");
            }
        });
        it.pics.clear();
        for (JSONObject j : l) {
            Pic p = store.pics.get(j.optInt("PictureId"));
            // Unknown pictures, pictures of another owner, and repeats are skipped. Each kept
            // picture is re-parented to the item.
            if (p == null || p.owner != it.owner || it.pics.contains(p.id)) continue;
            p.parent = it.id;
            p.text = j.optString("PictureDescription").equals("null") ? "" : j.optString("PictureDescription");
            it.pics.add(p.id);
        }
    }

    boolean categoryOf(Req r, int kind, int id) {
        Cat c = store.cats.get(id);
        return c != null && c.kind == kind && c.site == r.site;
    }

    Object saveClassified(Req r, JSONObject b) throws Exception {
        JSONObject c = b.optJSONObject("Classified");
        check(c != null, "Annoncen mangler");
        Item it = editable(r, c.optInt("Id"), CLASSIFIED);
        String description = c.optString("Description").trim();
        Cat cat = store.cats.get(c.optInt("CategoryId"));
        check(!description.isEmpty(), "Skriv en beskrivelse af det, du vil sælge");
        // The category must be a leaf, meaning one with no subcategories, of the classified kind
        // on this site.
        check(categoryOf(r, CLASSIFIED, c.optInt("CategoryId")) && cat.json.getJSONArray("SubCategories").length() == 0, "Vælg en kategori");
        check(c.optInt("ZipCode") > 0, "Skriv dit postnummer");
        JSONArray fields = b.optJSONArray("Fields") != null ? b.getJSONArray("Fields") : new JSONArray();
        // Every check runs before the item is changed, so a failed save leaves the item as it was.
        checkRequired(fields);
        it.body = description;
        it.salesType = c.optInt("SalesType", 1);
        it.category = cat.id;
        it.price = c.optInt("Price");
        it.zip = c.optInt("ZipCode");
        it.phone = c.optString("Phone");
        it.allowComments = c.optBoolean("AllowComments");
        it.partnerShare = c.optBoolean("PartnerShare");
        it.fields = fields;
        setPictures(it, b.optJSONArray("Pictures"));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < fields.length(); i++) {
            JSONObject f = fields.getJSONObject(i);
            // Only top-level fields of DataType 5 add their attribute names to the headline.
            if (f.getJSONObject("FieldDefinition").optInt("DataType") == 5 && store.attributeNames.containsKey(f.optInt("Value")))
                names.append(names.length() > 0 ? " " : "").append(store.attributeNames.get(f.optInt("Value")));
        }
        String first = description.split("\n")[0];
        first = first.length() > 40 ? first.substring(0, 40) + "…" : first;
        // The headline is the first line of the description, cut to 40 characters with an
        // ellipsis, prefixed by the attribute names unless that line already contains them. For
        // example, names "Volvo 240" and the line "Pæn bil" give "Volvo 240 – Pæn bil".
        it.headline = names.length() == 0 || first.toLowerCase().contains(names.toString().toLowerCase()) ? first : names + " – " + first;
        // On its first save, or when store.state reports 4, the ad is published, activated, and
        // given a new expiry.
        if (it.draft || store.state(it) == 4) {
            publish(it);
            it.active = true;
            it.expires = Store.now() + 30 * 86400L;
        }
        return editClassified(it);
    }

    void checkRequired(JSONArray fields) throws Exception {
        for (int i = 0; i < fields.length(); i++) {
            JSONObject f = fields.getJSONObject(i), d = f.getJSONObject("FieldDefinition");
            String v = f.optString("Value");
            // Fields with PresentationType 6 are exempt, and "null" counts as empty. A field is
            // checked before its group fields.
            check(!d.optBoolean("Required") || d.optInt("PresentationType") == 6 || !(v.isEmpty() || v.equals("null")), d.optString("Name") + " skal udfyldes");
            if (f.optJSONArray("GroupFields") != null) checkRequired(f.getJSONArray("GroupFields"));
        }
    }

    Object saveForum(Req r, JSONObject b) {
        Item it = editable(r, b.optInt("Id"), FORUM);
        int group = b.optInt("GroupId");
        check(!b.optString("Subject").trim().isEmpty(), "Emnet mangler en overskrift");
        check(!b.optString("Body").trim().isEmpty(), "Skriv en tekst til emnet");
        check(group == 0 || (store.groups.containsKey(group) && store.groups.get(group).members.contains(me.id)), "Du er ikke medlem af gruppen");
        check(group > 0 || categoryOf(r, FORUM, b.optInt("CategoryId")), "Vælg en kategori");
        it.headline = b.optString("Subject").trim();
        it.body = b.optString("Body");
        // Group topics carry category 0, and other topics carry the chosen category.
        it.category = group > 0 ? 0 : b.optInt("CategoryId");
        // draft is read before publish clears it, so groupTopicPublished runs only when a draft is
        // first published into a group.
        boolean draft = it.draft;
        it.group = group;
        publish(it);
        if (draft && group > 0) store.groupTopicPublished(it);
        return editForum(it);
    }

    Object saveGallery(Req r, JSONObject b) throws Exception {
        JSONObject g = b.optJSONObject("Gallery");
        check(g != null, "Galleriet mangler");
        Item it = editable(r, g.optInt("Id"), GALLERY);
        check(!g.optString("Make").trim().isEmpty(), "Vælg et mærke");
        check(!g.optString("Model").trim().isEmpty(), "Skriv modellen");
        it.g = new JSONObject();
        // All detail fields are replaced together, and a missing one or "null" becomes "".
        for (String f : GALLERY_FIELDS) it.g.put(f, g.optString(f).equals("null") ? "" : g.optString(f));
        setPictures(it, b.optJSONArray("Pictures"));
        store.galleryDerived(it);
        if (it.draft) {
            it.accepted = false; // a new gallery waits for the members' welcome
            publish(it);
        }
        return editGallery(it);
    }

    Object saveAlbum(Req r, JSONObject b) throws Exception {
        JSONObject a = b.optJSONObject("PhotoAlbum");
        check(a != null, "Albummet mangler");
        Item it = editable(r, a.optInt("Id"), ALBUM);
        check(!a.optString("Headline").trim().isEmpty(), "Albummet mangler en overskrift");
        check(categoryOf(r, ALBUM, a.optInt("CategoryId")), "Vælg en kategori");
        it.headline = a.optString("Headline").trim();
        it.body = a.optString("Description").equals("null") ? "" : a.optString("Description");
        it.category = a.optInt("CategoryId");
        setPictures(it, b.optJSONArray("Pictures"));
        publish(it);
        return o("Id", it.id, "Headline", it.headline, "Description", it.body, "CategoryId", it.category);
    }

    Object saveVideo(Req r, JSONObject b) {
        Item it = editable(r, b.optInt("Id"), VIDEO);
        check(!b.optString("Headline").trim().isEmpty(), "Videoen mangler en overskrift");
        check(categoryOf(r, VIDEO, b.optInt("CategoryId")), "Vælg en kategori");
        it.headline = b.optString("Headline").trim();
        it.body = b.optString("Description").equals("null") ? "" : b.optString("Description");
        it.category = b.optInt("CategoryId");
        if (!b.optString("FileExtension").isEmpty()) it.ext = b.optString("FileExtension");
        // A draft whose file was uploaded earlier becomes encoded here, because uploadVideo only
        // encodes videos that are already published.
        it.encoded = it.file != null; // the stand-in "encodes" a video as soon as its file is here
        publish(it);
        return editVideo(it);
    }

    Object classifiedState(Item it) {
        return o("State", store.state(it), "ExpiresIn", store.expiresIn(it));
    }

    Object addStatus(Req r) throws Exception {
        // A status is published at once, with no draft stage. Its picture is parented to the new
        // item's id.
        need();
        String text = r.part("Body") == null ? "" : r.part("Body").trim();
        byte[] picture = r.parts.get("Picture");
        check(!text.isEmpty() || (picture != null && picture.length > 0), "Skriv en tekst eller vælg et billede");
        Item it = new Item();
        it.id = store.id();
        it.site = r.site;
        it.kind = STATUS;
        it.owner = me.id;
        it.headline = text;
        it.created = store.stamp();
        if (picture != null && picture.length > 0) it.pics.add(addPic(r, it.id, 0, picture).id);
        store.items.put(it.id, it);
        return ssi(it);
    }

    // ---- uploads

    Pic addPic(Req r, int parent, int type, byte[] data) {
        // The caller must have a signed-in me, since the picture's owner is me's id. Every caller
        // here calls need first.
        Pic p = new Pic();
        p.id = store.id();
        p.site = r.site;
        p.owner = me.id;
        p.parent = parent;
        p.type = type;
        p.data = data;
        store.pics.put(p.id, p);
        return p;
    }

    Object upload(Req r) {
        // The path is parsed before need runs, so a non-numeric segment gives type 4 even when the
        // caller is not signed in.
        int type = num(r.seg[2]), parent = num(r.seg[3]);
        need();
        check(r.body.length > 0, "Billedet er tomt");
        // Parent 0 stores a free picture at position 1. A positive parent must be the caller's own
        // item of any kind, and the picture is appended to it, so its position is the new count.
        Item it = parent > 0 ? own(r, parent, -1) : null;
        Pic p = addPic(r, parent, type, r.body);
        if (it != null) it.pics.add(p.id);
        return upload(p, it == null ? 1 : it.pics.size());
    }

    Object uploadVideo(Req r) {
        Item it = own(r, num(r.seg[2]), VIDEO);
        check(r.body.length > 0, "Videofilen er tom");
        byte[] f = r.body;
        // The format is sniffed from the file's start: "ftyp" at offset 4 gives mp4, the bytes
        // 0x1a 0x45 at the start give webm, and anything else gives 3gp. A new upload replaces the
        // earlier file.
        it.ext = f.length > 8 && new String(f, 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals("ftyp") ? "mp4"
                : f.length > 4 && (f[0] & 0xff) == 0x1a && (f[1] & 0xff) == 0x45 ? "webm" : "3gp";
        it.file = f;
        if (!it.draft) it.encoded = true;
        return o("VideoId", it.id, "FileExtension", it.ext);
    }

    // ---- follows and private messages

    JSONArray following() {
        JSONArray a = new JSONArray();
        // Ids of followed users that no longer exist are skipped.
        for (int id : need().follows) if (store.users.containsKey(id)) a.put(user(store.users.get(id)));
        return a;
    }

    Object setFollowing(Req r, JSONObject b) {
        User other = store.users.get(b.optInt("UserId"));
        if (other == null || other.site != r.site) throw new ApiError(4, 0, "User not found", null);
        check(other.id != need().id, "Du kan ikke følge dig selv");
        if (b.optBoolean("Follow")) store.follow(me, other.id, Store.now());
        else me.follows.remove(other.id);
        return o("IsFollowing", me.follows.contains(other.id));
    }

    Object sendPrivateMessage(Req r, JSONObject b) {
        User to = store.users.get(b.optInt("ToUserId"));
        check(to != null && to.site == r.site, "Modtageren findes ikke");
        check(!b.optString("Body").trim().isEmpty(), "Skriv en besked");
        check(to.id != need().id, "Du kan ikke skrive til dig selv");
        Pm replyTo = store.pms.get(b.optInt("InReplyToPrivateMessageId"));
        String subject = b.optString("Subject").trim();
        // A reply link is kept only when the caller sent or received the earlier message, and is 0
        // otherwise. A blank subject becomes "(intet emne)".
        store.sendPm(store.id(), me, to.id, subject.isEmpty() ? "(intet emne)" : subject, b.optString("Body"),
                replyTo != null && (replyTo.to == me.id || replyTo.from == me.id) ? replyTo.id : 0, Store.now());
        return o("Status", "OK");
    }
}
