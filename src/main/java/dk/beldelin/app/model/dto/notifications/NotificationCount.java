/*
 * Carries per-site notification counters as public ints: a total next to separate general,
 * private-message and group-message counts.
 */
package dk.beldelin.app.model.dto.notifications;

public class NotificationCount {
	public int totalCount;
	public int generalNotifications;
	public int privateMessages;
	public int groupMessages;
	public int siteId;
	
	
	/**
	 * totalCount is stored as given and is not computed from the three other counts.
	 */
	public NotificationCount(int totalCount, int generalNotifications, int privateMessages, int groupMessages, int siteId){
		this.totalCount = totalCount;
		this.generalNotifications = generalNotifications;
		this.privateMessages = privateMessages;
		this.groupMessages = groupMessages;
		this.siteId = siteId;
	}
}
