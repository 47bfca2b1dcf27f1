/*
 * Builds a tree of facet groups from JSON. MapFromJsonArray maps each object with MapFromJson,
 * which reads a bundle's key, type, title and Values. Each facet's SubFacetBundles array goes back
 * through MapFromJsonArray. The descent stops at facets whose SubFacetBundles array is empty.
 */
package dk.beldelin.app.model.dto.stream;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacetBundle {
	public FacetKey facetKey;
	public FacetType facetType;
	public String title;
	public List<Facet> values;
	
	public FacetBundle(FacetKey facetKey, FacetType facetType, String title, List<Facet> values){
		this.facetKey = facetKey;
		this.facetType = facetType;
		this.title = title;
		this.values = values;
	}
	
	/**
	 * Every key is required, including SubFacetBundles on every facet at every depth. One missing
	 * key anywhere throws JSONException and discards the whole bundle.
	 */
	public static FacetBundle MapFromJson(JSONObject json) throws JSONException{
		
		FacetKey key = new FacetKey(json.getInt("FacetKey"));
		
		FacetType type = new FacetType(json.getInt("FacetType"));
		String title = json.getString("Title");
		
		JSONArray facetValues = json.getJSONArray("Values");
		int length = facetValues.length();
		List<Facet> values = new ArrayList<Facet>();
		
		// Facets keep the order of the Values array.
		for (int i=0; i<length; i++){
			JSONObject facetJson = facetValues.getJSONObject(i);
			values.add(new Facet(
					facetJson.getString("Name"), 
					facetJson.getString("Key"), 
					facetJson.getInt("Count"),
					FacetBundle.MapFromJsonArray(facetJson.getJSONArray("SubFacetBundles")))); // recursive: each facet holds nested bundles
		}
		
		return new FacetBundle(key, type, title, values);
	}
	
	/**
	 * Example: an array of two bundles, where the first holds one facet with one sub-bundle,
	 * yields a two-item list. That first facet's subFacetBundles holds one item.
	 */
	public static List<FacetBundle> MapFromJsonArray(JSONArray facetBundlesArray) throws JSONException{
		
		int length = facetBundlesArray.length();
		
		List<FacetBundle> list = new ArrayList<FacetBundle>();
		
		for (int i=0; i<length; i++){
			JSONObject json = facetBundlesArray.getJSONObject(i);
			list.add(FacetBundle.MapFromJson(json));
		}
		
		return list;
	}
}
