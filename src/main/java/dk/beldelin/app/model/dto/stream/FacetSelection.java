package dk.beldelin.app.model.dto.stream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class FacetSelection implements Parcelable{
	
	public FacetKey facetKey;
	public List<String> selections;
	
	public FacetSelection(FacetKey facetKey, List<String> selections){
		this.facetKey = facetKey;
		this.selections = selections;
	}
	
	/**
	 * Writes the key and then one string. createFromParcel reads them back in that same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.facetKey.key);
        dest.writeString(this.selections.get(0));
	}
	
	public static final Creator<FacetSelection> CREATOR = new Creator() {

        public FacetSelection createFromParcel(Parcel in) {
               return new FacetSelection(
            		   new FacetKey(in.readInt()), 
            		   Arrays.asList(in.readString()));
        }

        

        public FacetSelection[] newArray(int size) {
               return new FacetSelection[size];
        }
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
