/*
 * Runs one API call on a background task and turns the JSON reply into an ApiResponse. execute
 * builds a BeldelinNetTask from this request and the delegate, subclasses send the HTTP call in
 * executeRequest, and performRequest checks the Error object, parses the result and can write the
 * raw body to a private cache file. WebClient casts the request back from
 * OutputStreamWithProgressListener to report upload progress.
 */
package dk.beldelin.app.net;

import android.content.Context;
import android.os.AsyncTask;

import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.exceptions.BeldelinNetException;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.ApiError;
import dk.beldelin.app.model.dto.common.ApiResponse;
import dk.beldelin.app.tasks.BeldelinNetTask;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BeldelinRequest<T> implements OutputStreamWithProgressListener {
    public IWebClient mWebClient;
    public BeldelinNetTask<T> mTask;
    public Account mAccount;
    /**
     * Held weakly so a pending upload does not keep the listener alive; WebClient checks both the
     * reference and its target for null before calling it.
     */
    public WeakReference<PostProgressListener> listener;
    /**
     * When true, performRequest writes the raw body to a private file named by mCacheFileName
     * after a successful parse; an empty name skips the write.
     */
    public boolean mCacheable;
    public String mCacheFileName;

    public BeldelinRequest(Account account) {
        mAccount = account;
        mWebClient = new WebClient(account);
    }

    public BeldelinRequest() {
        mWebClient = new WebClient(mAccount);
    }

    public BeldelinNetTask<T> execute(BeldelinNetTaskDelegate<T> delegate) {
        mTask = new BeldelinNetTask<T>(this, delegate);
        // The thread-pool executor lets several requests run at once instead of queuing on the
        // default serial executor.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return mTask;
    }

    public abstract BeldelinWebClientResponse executeRequest() throws IOException, JSONException;

    public ApiResponse<T> performRequest() throws IOException, JSONException, BeldelinNetException {
        BeldelinWebClientResponse response = this.executeRequest();
        JSONObject rawObject = new JSONObject(response.mResponseBody);
        // The body must hold an Error object even on success; a missing key throws JSONException.
        JSONObject errorObject = rawObject.getJSONObject("Error");
        ApiError apiError = new ApiError(
                errorObject.getInt("ErrorType"),
                errorObject.getInt("SubErrorType"),
                errorObject.getString("Description"),
                errorObject.getString("LocalizedDescription"),
                errorObject.getBoolean("ShowErrorDescription")
        );
        // Any nonzero ErrorType is a failure, so parsing and caching are skipped and the ApiError
        // travels in the exception.
        if (apiError.errorType != 0) {
            throw new BeldelinNetException(apiError.description, apiError);
        }

        ApiResponse<T> retValue = new ApiResponse<T>(
                rawObject.getInt("Tag"),
                this.parseResponse(rawObject),
                apiError
        );

        if (mCacheable) {
            if (mCacheFileName.isEmpty()) {
                // A file name is required for caching
            } else {
                saveCache(mCacheFileName, response.mResponseBody);
            }
        }


        return retValue;
    }

    private void saveCache(String fileName, String data) {
        Context c = BeldelinApplication.instance;
        // Any exception while opening or writing is caught and dropped, so a cache failure never
        // fails the request.
        try (FileOutputStream outputStream = c.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            OutputStream out = new BufferedOutputStream(outputStream);
            byte[] bytes = data.getBytes("UTF-8");
            out.write(bytes,0,bytes.length);
            out.flush();
            out.close();
        } catch (Exception e) {
        }
    }

    /* Abstracts: */
    public abstract int getTag();

    public abstract T parseResponse(JSONObject rawResponse) throws JSONException;

    public interface PostProgressListener {
        /**
         * progress is a whole percent of the bytes written, and tag is the request's getTag value.
         */
        void onProgressChanged(int progress, int tag);
    }



}
