/*
 * Sends HTTP calls to the API server and returns the reply body as text. Each execute method
 * builds a URL with getUrl, sets shared headers and authorization in PrepareConnection, writes its
 * body (none, JSON, a raw file or multipart form data) and reads the reply through getResponse.
 * File content is copied in 4 KB chunks, and the raw file upload reports percent progress to the
 * listener held by the calling BeldelinRequest.
 */
package dk.beldelin.app.net;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Base64;

import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.common.Account;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebClient implements IWebClient {
    public Account account;

    public WebClient(Account account) {
        this.account = account;
    }

    /**
     * Must run before any output is requested, since HttpURLConnection refuses new request
     * properties once it has connected.
     */
    public final void PrepareConnection(HttpURLConnection httpConnection, String method, int siteId, int tagId) throws ProtocolException {
        httpConnection.setRequestMethod(method);
        httpConnection.setRequestProperty("Connection", "Keep-Alive");
        httpConnection.setRequestProperty("accept", "application/json");
        httpConnection.setRequestProperty("User-Agent", String.format("BeldelinAndroid-[%s (%d)]", "1.43", 143));
        httpConnection.setRequestProperty("b-SiteId", String.valueOf(siteId));
        httpConnection.setRequestProperty("b-Tag", String.valueOf(tagId));
        httpConnection.setRequestProperty("b-ScreenWidth", String.valueOf(BeldelinApplication.instance.getResources().getDisplayMetrics().widthPixels));
        String charset = "utf-8";
        httpConnection.setRequestProperty("charset", charset);
        httpConnection.setUseCaches(false);
        // Redirects are not followed, so a 3xx reply reaches getResponse as a non-200 code.
        httpConnection.setInstanceFollowRedirects(false);

        if (account != null) {
            String token = account.token;
            // The token is Base64 encoded without line breaks and with the URL-safe alphabet (-
            // and _ in place of + and /); getBytes uses the platform default charset.
            httpConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP|Base64.URL_SAFE));
        }
    }

    public BeldelinWebClientResponse executeGetRequest(String method,int siteId, int tagId) throws IOException {
        HttpURLConnection httpConnection = (HttpURLConnection) getUrl(method).openConnection();

        PrepareConnection(httpConnection, "GET", siteId, tagId);
        try {
            return this.getResponse(httpConnection);
        }
        finally {
            // Disconnect runs only after getResponse has read the whole body, whether it returned
            // or threw.
            httpConnection.disconnect();
        }
    }

    public BeldelinWebClientResponse executePostFileRequest(String method, Uri fileUri, ContentResolver contentResolver, int siteId, int tagId, OutputStreamWithProgressListener listener) throws IOException {
        HttpURLConnection httpConnection = (HttpURLConnection) getUrl(method).openConnection();

        PrepareConnection(httpConnection,"POST", siteId, tagId);
        InputStream inputStream = contentResolver.openInputStream(fileUri);
        // This size sets both the fixed streaming length and the base of the percent figure.
        int fileSize = (int) Helper.getFileSize(fileUri, contentResolver);
        httpConnection.setDoOutput(true);
        httpConnection.setRequestProperty("Content-Type", "binary/octet-stream");
        // Sent as it is read, with its known length, so a large file is not held in memory and the
        // progress follows the upload.
        if (fileSize >= 0)
            httpConnection.setFixedLengthStreamingMode(fileSize);
        OutputStream outputStream = new BufferedOutputStream(httpConnection.getOutputStream());
        try {
            byte[] buffer = new byte[4 * 1024];
            int readCount = inputStream.read(buffer);
            int lastPercent = 0;
            int curPercent = 0;
            int bytesIn = 0;

            while (readCount!=-1)
            {
                outputStream.write(buffer, 0, readCount);
                bytesIn += readCount;

                readCount = inputStream.read(buffer);
                // Percent of the bytes written so far, truncated; for a 10000-byte file the passes
                // give 4096 -> 40, 8192 -> 81 and 10000 -> 100.
                curPercent = (int)(((double)bytesIn / (double)fileSize) * 100);
                // Only a change of whole percent triggers a callback, so a 3000-byte file read in
                // one pass reports a single 100.
                if (curPercent!=lastPercent) {
                    // The listener is the request that reports progress to its own callback
                    BeldelinRequest<?> r = (BeldelinRequest<?>) listener;
                    if (r.listener != null) {
                        BeldelinRequest.PostProgressListener cb = r.listener.get();
                        if (cb != null) {
                            cb.onProgressChanged(curPercent, r.getTag());
                        }
                    }
                    lastPercent = curPercent;
                }
            }
            // Flushing the buffer before getResponse makes sure every byte is sent before the
            // reply is read.
            outputStream.flush();

            return this.getResponse(httpConnection);
        }
        finally {
            // Closes the output, then the file input, then the connection, whether the upload
            // returned or threw.
            outputStream.close();

            inputStream.close();

            httpConnection.disconnect();
        }

    }

    public BeldelinWebClientResponse executePostMultipart(String method, JSONObject parameters, Uri fileImage, ContentResolver contentResolver, int siteId, int tagId, OutputStreamWithProgressListener listener) throws IOException, JSONException {
        HttpURLConnection httpConnection = (HttpURLConnection) getUrl(method).openConnection();

        PrepareConnection(httpConnection,"POST", siteId, tagId);

        // The boundary is the current time in milliseconds between five asterisks on each side,
        // which makes it unlikely to appear inside the posted content.
        String boundary =  "*****" + Long.toString(System.currentTimeMillis()) + "*****";
        httpConnection.setDoOutput(true);
        httpConnection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
        // No fixed length or chunked mode is set, so the connection buffers the whole multipart
        // body before sending it.
        DataOutputStream request = new DataOutputStream(httpConnection.getOutputStream());

		try {
            // The image part comes first, then one text/plain part per JSON key; each part is a
            // boundary line, headers, a blank line, the content and a CRLF.
            if (fileImage!=null) {
                String attachmentName = "Picture";
                String attachmentFileName = "picture";
                request.writeBytes("--" + boundary + "\r\n");
                request.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\"; filename=\"" + attachmentFileName + "\"" + "\r\n");
                request.writeBytes("Content-Type: " + "image/jpeg" + "\r\n");
                request.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");

                request.writeBytes("\r\n");

                // No listener is passed, so the image copy reports no progress.
                writeContentToOutputStream(request, contentResolver, fileImage, null);

                request.writeBytes("\r\n");
            }

            for(Iterator iter = parameters.keys(); iter.hasNext(); ) {
                String parameter = (String) iter.next();

                request.writeBytes("--" + boundary + "\r\n");
                request.writeBytes("Content-Disposition: form-data; name=\"" + parameter + "\"" + "\r\n");
                request.writeBytes("Content-Type: " + "text/plain" + "\r\n");

                request.writeBytes("\r\n");

                // Values are written as UTF-8 bytes, while headers go through writeBytes, which
                // writes only the low byte of each char.
                String parameterValue = parameters.get(parameter).toString();
                byte[] parameterBytes = parameterValue.getBytes("UTF-8");
                request.write(parameterBytes);

                request.writeBytes("\r\n");
		    }

            // The closing boundary ends with two extra dashes, telling the server that no parts
            // follow.
            request.writeBytes("--" + boundary + "--" + "\r\n");

            return this.getResponse(httpConnection);
        } finally {
            request.close();
        }
    }

    public BeldelinWebClientResponse executePostRequest(String method, JSONObject data, int siteId, int tagId) throws IOException {
        HttpURLConnection httpConnection = (HttpURLConnection) getUrl(method).openConnection();

        this.PrepareConnection(httpConnection, "POST", siteId, tagId);
        byte[] body =  data.toString().getBytes("UTF-8");

        httpConnection.setDoOutput(true);
        // The fixed length is the UTF-8 byte count, not the character count; "é" is one char but
        // two bytes.
        httpConnection.setFixedLengthStreamingMode(body.length);
        httpConnection.setRequestProperty("Content-Type", "application/json");
        OutputStream os = new BufferedOutputStream(httpConnection.getOutputStream());
        try {
            os.write(body);
            os.flush();
            return this.getResponse(httpConnection);
        }
        finally {
            os.close();
            httpConnection.disconnect();
        }
    }





    public final BeldelinWebClientResponse getResponse(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if it has not gone yet and waits for the status line.
        int RCode = connection.getResponseCode();
        BufferedInputStream inputStream = null;
        try {
            // Only 200 reads the normal stream; any other code, including other 2xx codes such as
            // 201, reads the error stream.
            if (RCode == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(connection.getInputStream());
            } else {
                inputStream = new BufferedInputStream(connection.getErrorStream());
            }

            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
            StringBuilder total = new StringBuilder(inputStream.available());
            String line;
            // readLine strips line breaks, so a multiline body is joined without them, which JSON
            // tolerates because whitespace between tokens carries no meaning.
            while ((line = r.readLine()) != null) {
                total.append(line);
            }

            String body = total.toString();
            return new BeldelinWebClientResponse(body, connection.getResponseCode());

        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public final URL getUrl(String method) throws MalformedURLException {
        // The system property beldelin.api points the app at another server, such as a local one.
        String baseUrl = System.getProperty("beldelin.api", "https://api.sample-host.example/api/");
        // The method is appended as is, so a base ending in /api/ plus a method of users gives
        // .../api/users.
        return new URL(baseUrl + method);
    }

    /**
     * Copies in 4 KB chunks. The listener may be null; when present it must be a BeldelinRequest.
     */
    public final void writeContentToOutputStream(OutputStream out, ContentResolver contentResolver, Uri fileUri, OutputStreamWithProgressListener listener) throws IOException {
        InputStream in = null;
        int lastPercent = 0;
        int curPercent = 0;
        int bytesIn = 0;

        try {
            in = contentResolver.openInputStream(fileUri);
            // The size is only the percent base; the same truncation as the raw upload applies, so
            // 6000 bytes give 68 and then 100.
            int fileSize = (int) Helper.getFileSize(fileUri, contentResolver);

            // Transfer bytes from in to out
            byte[] buffer = new byte[4 * 1024];
            int readCount = in.read(buffer);
            while (readCount != -1) {
                out.write(buffer, 0, readCount);
                bytesIn += readCount;

                readCount = in.read(buffer);
                curPercent = (int)(((double)bytesIn / (double)fileSize) * 100);
                // The null check lets the multipart path copy without progress; otherwise the
                // listener is cast to BeldelinRequest as in executePostFileRequest.
                if (listener != null && curPercent!=lastPercent) {
                    BeldelinRequest<?> r = (BeldelinRequest<?>) listener;
                    if (r.listener != null) {
                        BeldelinRequest.PostProgressListener cb = r.listener.get();
                        if (cb != null) {
                            cb.onProgressChanged(curPercent, r.getTag() );
                        }
                    }
                    lastPercent = curPercent;
                }

            }
        } finally {
            // Only the input opened here is closed; the output stream belongs to the caller and
            // stays open for the rest of the multipart body.
            if (in != null) in.close();
        }
    }
}
