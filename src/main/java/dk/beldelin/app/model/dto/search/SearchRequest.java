/*
 * Holds the paging, query, sort and facet filters of one search and turns them into a JSONObject
 * with capitalized keys. toJsonObject copies the scalar fields first. It then turns each
 * FacetSelection into an object that pairs its int key with a string array of the chosen values.
 */
package dk.beldelin.app.model.dto.search;

import dk.beldelin.app.model.dto.stream.FacetSelection;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest {
	public int pageNumber;
	public int pageSize;
	public String searchQuery;
	public SearchSortType sort;
	public List<FacetSelection> facetSelections;
	
	public SearchRequest(int pageNumber, int pageSize, String searchQuery, SearchSortType sort, List<FacetSelection> facetSelections){
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
		this.searchQuery = searchQuery;
		this.sort = sort;
		this.facetSelections = facetSelections;
	}
	
	/**
	 * sort and facetSelections must be non-null, and so must each selection's facetKey and
	 * selections list, or this throws NullPointerException. An empty facetSelections list still
	 * yields an empty FacetSelections array.
	 */
	public JSONObject toJsonObject() throws JSONException{
		
		JSONObject resultContainer = new JSONObject();
		
		resultContainer.put("PageNumber", this.pageNumber);
	    resultContainer.put("PageSize", this.pageSize);
	    resultContainer.put("SearchQuery", this.searchQuery);
	    // Only the int inside the SearchSortType is written, not the wrapper.
	    resultContainer.put("Sort", this.sort.sort);
	    
	    JSONArray facetSelections = new JSONArray();
	    
	    // Example: one selection with key 3 and values "a", "b" becomes
	    // {"FacetKey":3,"Selections":["a","b"]}, and list order is kept.
	    for (FacetSelection fs : this.facetSelections){
	    	JSONObject selectionJson = new JSONObject();
	    	selectionJson.put("FacetKey", fs.facetKey.key);
	    	JSONArray selections = new JSONArray();
	    	for (String selection : fs.selections){
	    		selections.put(selection);
	    	}
	    	selectionJson.put("Selections", selections);
	    	facetSelections.put(selectionJson);
	    }
	    
	    resultContainer.put("FacetSelections", facetSelections);
	    
		return resultContainer;
	}
}
