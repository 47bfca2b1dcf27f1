/*
 * Plain holder for a gallery entry: pictures, owner, comments, accept and reject point totals,
 * acceptance flag, view count and a set of free-text fields describing a vehicle, such as make,
 * model, engine, rims and tyres. All of these descriptive fields are Strings, including year and
 * horsePower, so they hold text exactly as given and are not parsed as numbers.
 */
package dk.beldelin.app.model.dto.vip;

import java.util.List;

public class Gallery {
    public int id;
    public List<Picture> pictures;
    public User owner;
    public List<Comment> comments;
    public int rejectPoints;
    public int acceptPoints;
    public long createdDate;
    public boolean accepted;
    public int shownCount;
    public String make;
    public String model;
    public String engine;
    public String horsePower;
    public String stereo;
    public String year;
    public String styling;
    public String rims;
    public String extra;
    public String interior;
    public String tyres;
    public String notes;
    public String underCarriage;

    public Gallery(int id, List<Picture> pictures, User owner, List<Comment> comments, int rejectPoints, int acceptPoints, long createdDate, boolean accepted, int votes, int shownCount, float rating, String make, String model, String engine, String horsePower, String stereo, String year, String styling, String rims, String extra, String interior, String tyres, String notes, String underCarriage) {
        this.id = id;
        this.pictures = pictures;
        this.owner = owner;
        this.comments = comments;
        this.rejectPoints = rejectPoints;
        this.acceptPoints = acceptPoints;
        this.createdDate = createdDate;
        this.accepted = accepted;
        this.shownCount = shownCount;

        // None of the descriptive values below are checked, so they may be null or empty and
        // readers must allow for that.
        this.make = make;
        this.model = model;
        this.engine = engine;
        this.horsePower = horsePower;
        this.stereo = stereo;
        this.year = year;
        this.styling = styling;
        this.rims = rims;
        this.extra = extra;
        this.interior = interior;
        this.tyres = tyres;
        this.notes = notes;
        this.underCarriage = underCarriage;
    }
}
