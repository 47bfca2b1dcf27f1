/*
 * Wraps the int key of a facet group, used by both FacetBundle and FacetSelection.
 */
package dk.beldelin.app.model.dto.stream;

public class FacetKey {
	
	public int key;
	
	public FacetKey(int key){
		this.key = key;
	}
}
