/*
 * Carries an API error's type codes, its raw and localized descriptions and a flag for which one
 * to show, and implements Parcelable so it can be passed in a Bundle or Intent.
 */
package dk.beldelin.app.model.dto.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiError implements Parcelable{
    public int errorType;
    public int subErrorType;
    public String description;
    public String localizedDescription;
    public boolean showLocalizedDescription;

    public ApiError(int errorType, int subErrorType, String description, String localizedDescription, boolean showLocalizedDescription) {
        this.errorType = errorType;
        this.subErrorType = subErrorType;
        this.description = description;
        this.localizedDescription = localizedDescription;
        this.showLocalizedDescription = showLocalizedDescription;
    }

    /**
     * Writes the fields in a fixed order that createFromParcel reads back: two ints, two strings,
     * then the flag as an int. Reordering either side corrupts every field after the change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorType);
        dest.writeInt(this.subErrorType);
        dest.writeString(this.description);
        dest.writeString(this.localizedDescription);

        dest.writeInt(this.showLocalizedDescription ? 1 : 0);     // boolean is written as 1 or 0
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ApiError> CREATOR
            = new Parcelable.Creator<ApiError>() {
        @Override
        public ApiError createFromParcel(Parcel in) {
            // Java evaluates constructor arguments left to right, which matches the write order;
            // the flag comes back true only when the stored int is exactly 1.
            return new ApiError(in.readInt(),
                    in.readInt(),
                    in.readString(),
                    in.readString(),
                    in.readInt() == 1);
        }

        @Override
        public ApiError[] newArray(int size) {
            return new ApiError[size];
        }
    };
}
