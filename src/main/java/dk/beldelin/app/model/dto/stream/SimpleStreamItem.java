/*
 * Models one item in a content stream or result list, with its owner, like and comment counts,
 * classified-ad data and location. MapFromJsonArray walks a JSON array and hands each object to
 * MapFromJson. MapFromJson reads every field by a fixed capitalized key and builds the nested User
 * and the ClassifiedState and StreamPresentationType wrappers. The JSON Timestamp value ends up in
 * the created field.
 */
package dk.beldelin.app.model.dto.stream;

import dk.beldelin.app.model.dto.vip.ClassifiedState;
import dk.beldelin.app.model.dto.vip.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleStreamItem {
	public int id;
	public String headline;
	public String description;
	public String picturePath;
	public StreamPresentationType type;
	public long created;
	public User owner;
	public int price;
	public int classifiedType;
	public String location;
	public boolean alreadyLiked;
	public boolean accepted;
	public int likeCount;
	public int commentCount;
	public String categoryName;
	public ClassifiedState classifiedState;
	public String city;
	public int zipCode;
	public boolean sponsored;
	
	/**
	 * Assigns fields straight from the arguments without checks. Several neighbouring parameters
	 * share the int or String type, so the argument order in MapFromJson must match this list
	 * exactly, because a swap would still compile.
	 */
	public SimpleStreamItem(int id, String headline, String description, String picturePath, StreamPresentationType type, long created, User owner, int price, int categoryId, int classifiedType, String location, boolean alreadyLiked, boolean accepted, int likeCount, int commentCount, String categoryName, ClassifiedState classifiedState, String city, int zipCode, boolean sponsored){
		this.id = id;
		this.headline = headline;
		this.description = description;
		this.picturePath = picturePath;
		this.type = type;
		this.created = created;
		this.owner = owner;
		this.price = price;
		this.classifiedType = classifiedType;
		this.location = location;
		this.alreadyLiked = alreadyLiked;
		this.accepted = accepted;
		this.likeCount = likeCount;
		this.commentCount = commentCount;
		this.categoryName = categoryName;
		this.classifiedState = classifiedState;
		this.city = city;
		this.zipCode = zipCode;
		this.sponsored = sponsored;
	}
	
	/**
	 * Every key is required, and a missing or mistyped value throws JSONException. Owner must be a
	 * JSON object, which User.MapFromJson maps. Each "\n" in Description becomes a space, so
	 * "a\nb" is stored as "a b".
	 */
	public static SimpleStreamItem MapFromJson(JSONObject json) throws JSONException{
		return new SimpleStreamItem(json.getInt("Id"), 
				json.getString("Headline"), 
				json.getString("Description").replace("\n", " "), 
				json.getString("PicturePath"), 
				new StreamPresentationType(json.getInt("Type")), 
				json.getLong("Timestamp"), 
				User.MapFromJson(json.getJSONObject("Owner")), 
				json.getInt("Price"), 
				json.getInt("CategoryId"), 
				json.getInt("ClassifiedType"), 
				json.getString("Location"), 
				json.getBoolean("AlreadyLiked"), 
				json.getBoolean("Accepted"), 
				json.getInt("LikeCount"), 
				json.getInt("CommentCount"),
				json.getString("CategoryName"),
				new ClassifiedState(json.getInt("ClassifiedState")),
				json.getString("City"),
				json.getInt("ZipCode"),
				json.getBoolean("Sponsored"));
	}
	
	/**
	 * Keeps the array order, and an empty array gives an empty list. The first bad element throws,
	 * and no partial list is returned.
	 */
	public static List<SimpleStreamItem> MapFromJsonArray(JSONArray jsonStreamItems) throws JSONException{
		int length = jsonStreamItems.length();
		
		List<SimpleStreamItem> streamItemList = new ArrayList<SimpleStreamItem>();
		
		for (int i=0; i<length; i++){
			JSONObject streamItemJson = jsonStreamItems.getJSONObject(i);
			SimpleStreamItem streamItem = MapFromJson(streamItemJson);
		
			streamItemList.add(streamItem);
		}		
		
		return streamItemList;
	}
}
