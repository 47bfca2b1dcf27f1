/*
 * Wraps the int presentation code that SimpleStreamItem reads from its JSON Type field.
 */
package dk.beldelin.app.model.dto.stream;

public class StreamPresentationType {
	public int type;
	
	public StreamPresentationType(int type){
		this.type = type;
	}
}
