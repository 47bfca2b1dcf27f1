/*
 * Wraps the int facet-type code that FacetBundle reads from each bundle's FacetType field.
 */
package dk.beldelin.app.model.dto.stream;

public class FacetType
{
	
	public int type;
	
	public FacetType(int type){
		this.type = type;
	}
}
