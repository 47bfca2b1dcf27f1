/*
 * Represents one facet value with its name, key, hit count and nested facet bundles, and can be
 * passed between Android components as a Parcelable.
 */
package dk.beldelin.app.model.dto.stream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Facet implements Parcelable{
	public String name;
	public String key;
	public int count;
	public List<FacetBundle> subFacetBundles;
	
	public Facet(String name, String key, int count, List<FacetBundle> subFacetBundles){
		this.name = name;
		this.key = key;
		this.count = count;
		this.subFacetBundles = subFacetBundles;
	}
	
	/**
	 * Returns only the name, so anything that prints the facet shows its name.
	 */
	public String toString(){
		return this.name;
	}
	
	/**
	 * Only name, key and count are written, in that order, and createFromParcel reads them back in
	 * that same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
        dest.writeString(this.key);
        dest.writeInt(this.count);
	}
	
	public static final Creator<Facet> CREATOR = new Creator() {

        // The sub-bundles are not in the parcel, so the rebuilt facet gets a new empty list.
        public Facet createFromParcel(Parcel in) {
               return new Facet(in.readString(), in.readString(), in.readInt(), new ArrayList<FacetBundle>());
        }

        public Facet[] newArray(int size) {
               return new Facet[size];
        }
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
