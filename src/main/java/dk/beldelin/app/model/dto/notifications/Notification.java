/*
 * Holds one notification as public fields that the constructor fills in a single step; nothing
 * here parses or checks the values.
 */
package dk.beldelin.app.model.dto.notifications;

public class Notification {
	public int id;
	public int siteId;
	public boolean isViewed;
	public long timestamp;
	public String pictureUrl;
	public int type;
	public String title;
	public int itemId;
	public String typeDescription;
	public String text;
	public int parentItemId;
	
	/**
	 * Arguments are stored exactly as passed, with no null or range checks, so callers must supply
	 * valid values.
	 */
	public Notification(int id, int siteId, boolean isViewed, String senderNickname, long timestamp, String pictureUrl, int type, String title, int itemId, String typeDescription, String text, int senderId, int parentItemId){
		this.id				= id;
		this.siteId 		= siteId;
		this.isViewed 		= isViewed;
		this.timestamp	 	= timestamp;
		this.pictureUrl 	= pictureUrl;
		this.type 			= type;
		this.title 			= title;
		this.itemId			= itemId;
		this.typeDescription= typeDescription;
		this.text 			= text;
		this.parentItemId 	= parentItemId;
	}
}
