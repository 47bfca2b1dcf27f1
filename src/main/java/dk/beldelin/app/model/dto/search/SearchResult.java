/*
 * Holds one page of search results, the total hit count and the facet bundles that come with them,
 * built from a JSON response by MapFromJson.
 */
package dk.beldelin.app.model.dto.search;

import dk.beldelin.app.model.dto.stream.FacetBundle;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult {
	public List<SimpleStreamItem> results;
	public long totalHits;
	public List<FacetBundle> facetBundles;
	
	public SearchResult(List<SimpleStreamItem> results, long totalHits, List<FacetBundle> facetBundles){
		this.results = results;
		this.totalHits = totalHits;
		this.facetBundles = facetBundles;
	}
	
	/**
	 * Results, TotalHits and FacetBundles are all required. A missing or wrongly typed key makes
	 * getJSONArray or getLong throw JSONException, and no result is built.
	 */
	public static SearchResult MapFromJson(JSONObject json) throws JSONException{
		return new SearchResult(
				SimpleStreamItem.MapFromJsonArray(json.getJSONArray("Results")),
				json.getLong("TotalHits"), 
				FacetBundle.MapFromJsonArray(json.getJSONArray("FacetBundles")));
	}
}
