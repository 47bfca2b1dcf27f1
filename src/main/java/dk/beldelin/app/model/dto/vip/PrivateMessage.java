/*
 * Holds a private message with its sender and recipient as User objects and makes it Parcelable so
 * Android can pass it between components. The parcel layout is id, subject, body, created,
 * fromUser, toUser, and writeToParcel and createFromParcel must keep this exact order.
 */
package dk.beldelin.app.model.dto.vip;

import android.os.Parcel;
import android.os.Parcelable;

public class PrivateMessage implements Parcelable {
    public int id;
    public String subject;
    public String body;
    public long created;
    public User fromUser;
    public User toUser;

    public PrivateMessage(int id, String subject, String body, long created, User fromUser, User toUser) {
        this.id = id;
        this.subject = subject;
        this.body = body;
        this.created = created;
        this.fromUser = fromUser;
        this.toUser = toUser;
    }

    public static final Parcelable.Creator<PrivateMessage> CREATOR = new Parcelable.Creator<PrivateMessage>() {
        @Override
        public PrivateMessage createFromParcel(Parcel source) {
            // The User class loader lets readParcelable find the right class when unparcelling the
            // nested users; writeParcelable below already requires User to be Parcelable.
            ClassLoader cl = User.class.getClassLoader();
            // Java evaluates the arguments left to right, so the reads happen in the same order
            // the fields were written.
            return new PrivateMessage(source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readLong(),
                        source.readParcelable(cl),
                        source.readParcelable(cl));
        }

        @Override
        public PrivateMessage[] newArray(int size) {
            return new PrivateMessage[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.subject);
        dest.writeString(this.body);
        dest.writeLong(this.created);
        dest.writeParcelable(this.fromUser, flags);
        dest.writeParcelable(this.toUser, flags);
    }
}
