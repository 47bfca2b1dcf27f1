/*
 * Groups a list of stream items with a long lastTimestamp that is stored beside the list, not
 * derived from it.
 */
package dk.beldelin.app.model.dto.stream;

import java.util.List;

public class SimpleStreamItemBundle {
	public List<SimpleStreamItem> streamItems;
	public long lastTimestamp;
	
	public SimpleStreamItemBundle(List<SimpleStreamItem> streamItems, long lastTimestamp){
		this.streamItems = streamItems;
		this.lastTimestamp = lastTimestamp;
	}
}
