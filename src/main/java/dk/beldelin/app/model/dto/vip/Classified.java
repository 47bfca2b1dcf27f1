/*
 * Plain holder for a classified ad: its pictures, comments, owner, text, contact phone, price,
 * state, expiry and a list of processed title/value fields. Unlike Blog, it does no JSON parsing
 * itself, and callers pass already-mapped parts.
 */
package dk.beldelin.app.model.dto.vip;

import dk.beldelin.app.model.dto.common.Category;

import java.util.List;

public class Classified {
    public int id;
    public List<Comment> comments;
    public List<Picture> pictures;
    public User owner;
    public String headline;
    public String description;
    public long createdDate;
    public String phone;
    public int shownCount;
    public int price;
    /**
     * The wrapped state code's toString gives a display label for codes 2, 3 and 4 and an empty
     * string for any other code.
     */
    public ClassifiedState classifiedState;
    public int expiresIn;
    public List<ProcessedClassifiedField> fields;

    public Classified(int id, List<Comment> comments, List<Picture> pictures, User owner, int salesType, String headline, String description, long createdDate, String location, String classifiedTypeText, int zipCode, String phone, int shownCount, Category category, int price, boolean allowComments, ClassifiedState classifiedState, int expiresIn, List<ProcessedClassifiedField> fields) {
        this.id = id;
        this.comments = comments;
        this.pictures = pictures;
        this.owner = owner;
        this.headline = headline;
        this.description = description;
        this.createdDate = createdDate;
        this.phone = phone;
        this.shownCount = shownCount;
        this.price = price;
        this.classifiedState = classifiedState;
        this.expiresIn = expiresIn;
        this.fields = fields;
    }
}
