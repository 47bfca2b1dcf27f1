/*
 * Uploads one image, read from a content Uri, as a raw file attached to a parent item, and returns
 * the uploaded picture's data. executeRequest builds a path from the image type and parent id. It
 * then hands the Uri, a ContentResolver and this request to WebClient.executePostFileRequest.
 * parseResponse maps the response's "Data" object with UploadPicture.MapFromJson.
 */
package dk.beldelin.app.net.requests;

import android.content.ContentResolver;
import android.net.Uri;

import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.model.dto.addedit.ImageType;
import dk.beldelin.app.model.dto.addedit.UploadPicture;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostUploadImageRequest extends BeldelinRequest {
	public Uri mImagePath;
	public int parentId;
	public ImageType imageType;
	public int siteId;
	/**
	 * The caller chooses this tag and getTag returns it, so several uploads can carry distinct
	 * tags.
	 */
	public int tag;
	
	public PostUploadImageRequest(Uri pImagePath, int pParentId, ImageType pImageType, int pSiteId, Account pAccount, int pTag) {
		super(pAccount);
		mImagePath = pImagePath;
		parentId = pParentId;
		imageType = pImageType;
		siteId = pSiteId;
		tag = pTag;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
		// The resolver comes from the application singleton, so BeldelinApplication.instance must
		// be set before this runs.
		ContentResolver contentResolver = BeldelinApplication.instance.getContentResolver();
		// For example, image type 2 and parent 15 give "upload/uploadfileraw/2/15"; both values
		// travel in the path, and no JSON body is built.
		String lUrlString = String.format("upload/uploadfileraw/%d/%d", imageType.type, parentId);
		return ((WebClient) mWebClient).executePostFileRequest(lUrlString, mImagePath, contentResolver, siteId, getTag(), this);
	}

	@Override
	public int getTag() {
		return tag;
	}

	@Override
	public Object parseResponse(JSONObject pResult) throws JSONException {
		JSONObject lData = pResult.getJSONObject("Data");
		UploadPicture lUploadedPicture = UploadPicture.MapFromJson(lData);
		return lUploadedPicture;
	}
	
}
