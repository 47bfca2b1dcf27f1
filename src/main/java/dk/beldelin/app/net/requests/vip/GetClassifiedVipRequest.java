/*
 * Fetches one classified ad for a site and builds a ClassifiedVip from the reply. The constructor
 * uses a static record of the last id to decide whether this request asks for a view count.
 * executeRequest sends the id and that flag as query parameters. parseResponse reads the
 * subscription flag, share URL and banner interval from Data, and builds a Classified from Data's
 * nested Classified object. A missing key makes an org.json getter throw JSONException, so parsing
 * fails as a whole instead of returning a partly filled object.
 */
package dk.beldelin.app.net.requests.vip;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.Category;
import dk.beldelin.app.model.dto.vip.Classified;
import dk.beldelin.app.model.dto.vip.ClassifiedState;
import dk.beldelin.app.model.dto.vip.ClassifiedVip;
import dk.beldelin.app.model.dto.vip.Comment;
import dk.beldelin.app.model.dto.vip.Picture;
import dk.beldelin.app.model.dto.vip.ProcessedClassifiedField;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClassifiedVipRequest extends BeldelinRequest {

	public int mClassifiedId;
	public int mSiteId;
	/**
	 * Shared by every instance of this class and overwritten by each constructor. It holds the id
	 * of the most recently constructed request and starts at 0.
	 */
	public static int LastItemId;
	public boolean mUpdateViewCount;
	
	public GetClassifiedVipRequest(int classifiedId, int siteId, Account account)
	{
		super(account);
		
		this.mClassifiedId = classifiedId;
		this.mSiteId = siteId;
		// True unless the previous construction used the same id, so opening ad 12 twice in a row
		// requests a view count only the first time.
		this.mUpdateViewCount = LastItemId != classifiedId;
		LastItemId = this.mClassifiedId;
	}
	
	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
		return ((WebClient)mWebClient).executeGetRequest(String.format("classified/getvipv2?classifiedId=%d&updateViewCount=%b", this.mClassifiedId, this.mUpdateViewCount), mSiteId, 0);
	}

	@Override
	public int getTag()
	{
		return 0;
	}

	@Override
	public Object parseResponse(JSONObject json) throws JSONException {
		JSONObject data = json.getJSONObject("Data");
		
		boolean isSubscribed = data.getBoolean("IsSubscribed");
		
		// json is reused for the nested Classified object, while data stays on the outer object
		// for the share URL and banner interval read later.
		json = data.getJSONObject("Classified");
		
		int id = json.getInt("Id");
		List<Comment> comments = Comment.MapFromJsonArray(json.getJSONArray("Comments"));
    	List<Picture> pictures = Picture.MapFromJsonArray(json.getJSONArray("Pictures"));
    	User owner = User.MapFromJson(json.getJSONObject("Owner"));
    	int salesType = json.getInt("SalesType");
    	String headLine = json.getString("HeadLine");
    	String description = json.getString("Description");
    	long createdDate = json.getLong("CreatedDate");
    	String location = json.getString("Location");
    	String classifiedTypeText = json.getString("ClassifiedTypeText");
    	int zipCode = json.getInt("ZipCode");
    	String phone = json.getString("Phone");
    	int shownCount = json.getInt("ShownCount");
    	Category category = Category.MapFromJson(json.getJSONObject("Category"));
    	int price = json.getInt("Price");
    	boolean allowComments = json.getBoolean("AllowComments");
    	// State arrives as a plain integer and is wrapped in ClassifiedState.
    	ClassifiedState state = new ClassifiedState(json.getInt("State"));
    	int expiresIn = json.getInt("ExpiresIn");
    	
		JSONArray jsonFields = json.getJSONArray("Fields");
		
		int fieldsLength = jsonFields.length();
		
		ArrayList<ProcessedClassifiedField> fields = new ArrayList<ProcessedClassifiedField>();
		
		// Builds one ProcessedClassifiedField per element, in array order. An empty Fields array
		// yields an empty list rather than null.
		for(int i = 0; i< fieldsLength; i++){
			
			JSONObject field = jsonFields.getJSONObject(i);
			
			fields.add(new ProcessedClassifiedField(field));
		}
    	
    	// Arguments are positional, so their order must match the Classified constructor. Several
    	// adjacent ones share a type, so a swap would still compile.
    	Classified c = new Classified(id, comments, pictures, owner, salesType,
    			headLine, description, createdDate, location, classifiedTypeText, zipCode,
    			phone, shownCount, category, price, allowComments, state, expiresIn, fields);
    
    	String shareUrl = data.getString("ShareUrl");
    	int intervalCount = data.getInt("CommentBannerInterval");
    	
		return new ClassifiedVip(isSubscribed, c, shareUrl, intervalCount );
	}

}
