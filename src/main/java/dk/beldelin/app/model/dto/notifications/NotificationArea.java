/*
 * Wraps one int area code in a public field that the constructor sets.
 */
package dk.beldelin.app.model.dto.notifications;

public class NotificationArea {
	public int area;
	
	public NotificationArea(int area){
		this.area = area;
	}
}
