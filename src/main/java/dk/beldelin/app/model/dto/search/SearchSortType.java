/*
 * Wraps an int sort code that SearchRequest writes out as its Sort value.
 */
package dk.beldelin.app.model.dto.search;

public class SearchSortType {
	public int sort;
	
	public SearchSortType(int sort){
		this.sort = sort;
	}
}
