/*
 * Records the string values selected under one facet key. It is a Parcelable, and SearchRequest
 * writes its key and values into request JSON.
 */
package dk.beldelin.app.model.dto.stream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FacetSelection implements Parcelable{
	
	public FacetKey facetKey;
	public List<String> selections;
	
	public FacetSelection(FacetKey facetKey, List<String> selections){
		this.facetKey = facetKey;
		this.selections = selections;
	}
	
	/**
	 * Writes the key and then every selected string. createFromParcel reads them back in that same
	 * order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// facetKey must be non-null here, or the write throws NullPointerException.
		dest.writeInt(this.facetKey.key);
        dest.writeStringList(this.selections);
	}
	
	public static final Creator<FacetSelection> CREATOR = new Creator() {

        // Reads the int key before the string list, matching the write order, and
        // createStringArrayList is the reading counterpart of writeStringList.
        public FacetSelection createFromParcel(Parcel in) {
               return new FacetSelection(
            		   new FacetKey(in.readInt()), 
            		   in.createStringArrayList());
        }

        

        // Part of the Parcelable contract: allocates a typed array of the given size for reading
        // many selections.
        public FacetSelection[] newArray(int size) {
               return new FacetSelection[size];
        }
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
