/*
 * Uploads a video file to video/uploadvideoraw/{videoId} for one site, reading the file through
 * the application's ContentResolver at send time. The reply's Data object supplies the server's
 * video id and file extension, which are packed into a VideoUploadInfo.
 */
package dk.beldelin.app.net.requests.add;

import android.content.ContentResolver;
import android.net.Uri;

import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.model.dto.addedit.VideoUploadInfo;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostUploadVideoRequest extends BeldelinRequest {
	/**
	 * URI of the file to upload. It is read through the ContentResolver only when executeRequest
	 * runs.
	 */
	public Uri mFilePath;
	public int siteId;
	public int videoId;

	public PostUploadVideoRequest(Account account, Uri filePath, int siteId, int videoId) {
		super(account);
		
		mFilePath = filePath;
		this.siteId = siteId;
		this.videoId = videoId;
	}

	@Override
	public Object parseResponse(JSONObject jsonObject) throws JSONException {
		jsonObject = jsonObject.getJSONObject("Data");
		// Both VideoId and FileExtension must be present in Data, since getInt and getString throw
		// JSONException when a key is absent.
		return new VideoUploadInfo(jsonObject.getInt("VideoId"), jsonObject.getString("FileExtension"));
	}

	@Override
	public int getTag() {
		return 0;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException,
			JSONException {
		ContentResolver contentResolver = BeldelinApplication.instance.getContentResolver();
		
		// With videoId 15 the path is video/uploadvideoraw/15. The request passes itself as the
		// last argument, and the resolver requires BeldelinApplication.instance to be set.
		return ((WebClient)mWebClient).executePostFileRequest(String.format("video/uploadvideoraw/%d", videoId), mFilePath, contentResolver, siteId, 0, this);
	}

}
