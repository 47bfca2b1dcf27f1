/*
 * Holds a section's title and whether its header text shows, starting as shown.
 */
package dk.beldelin.app.adapters;

public class Section
{
	public String title;
	public boolean showTitle;
	
	public Section(String title)
	{
		this.title = title;
		this.showTitle = true;
	}
}
