/*
 * Pairs an int sort code with a display name and maps a JSON array of such pairs into a list.
 */
package dk.beldelin.app.model.dto.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortType implements Serializable{
	public int type;
	public String name;
	
	public SortType(int type, String name){
		this.type = type;
		this.name = name;
	}
	
	/**
	 * Reads each element's Type and Name in array order, and an empty array gives an empty list. A
	 * non-object element or a missing key throws JSONException, and no partial list is returned.
	 */
	public static List<SortType> MapFromJsonArray(JSONArray sortTypesArray) throws JSONException{
		
		int length = sortTypesArray.length();
		
		List<SortType> list = new ArrayList<SortType>();
		
		for (int i=0; i<length; i++){
			JSONObject json = sortTypesArray.getJSONObject(i);
			list.add(new SortType(json.getInt("Type"), json.getString("Name")));
		}
		
		return list;
	}
}
