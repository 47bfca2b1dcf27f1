/*
 * Wraps an int stream code, keeps one shared list of codes 0 to 6 in order, and resolves each code
 * to a localized title through the application's resources.
 */
package dk.beldelin.app.model.dto.stream;

import dk.beldelin.app.R;
import dk.beldelin.app.application.BeldelinApplication;

import java.util.ArrayList;
import java.util.List;

public class StreamType {
	/**
	 * Stays null until getOrderedStreamTypes first runs. Because it is public, outside code can
	 * also set it, and any non-null value is returned as is.
	 */
	public static List<StreamType> orderedStreamTypes;
	public int streamType;
	
	public StreamType(int streamType){
		this.streamType = streamType;
	}

	/**
	 * Builds the list on the first call with codes 0 through 6 in ascending order, the same range
	 * that getTitle names. Later calls return that same instance, so a change one caller makes is
	 * seen by every caller.
	 */
	public static List<StreamType> getOrderedStreamTypes(){
		if (orderedStreamTypes == null) {
			orderedStreamTypes = new ArrayList<>();
			for (int type = 0; type <= 6; type++) {
				orderedStreamTypes.add(new StreamType(type));
			}
		}
		return orderedStreamTypes;
	}
	
	/**
	 * Codes 0 to 6 map to localized titles, and any other code returns an empty string.
	 * BeldelinApplication.instance must be set before this is called.
	 */
	public String getTitle(){
		
		switch(streamType){
		
		case 0:
			return BeldelinApplication.instance.getResources().getString(R.string.stream_latestnews);
		case 1:
			return BeldelinApplication.instance.getResources().getString(R.string.stream_gallery);
		case 2:
			return BeldelinApplication.instance.getResources().getString(R.string.stream_forum);
		case 3:
			return BeldelinApplication.instance.getResources().getString(R.string.stream_photoalbum);
		case 4:
			return BeldelinApplication.instance.getResources().getString(R.string.stream_classifieds);
		case 5:
			return BeldelinApplication.instance.getResources().getString(R.string.stream_videos);
		case 6:
			return BeldelinApplication.instance.getResources().getString(R.string.stream_statusupdates);
		}
		
		return "";
	}
}
