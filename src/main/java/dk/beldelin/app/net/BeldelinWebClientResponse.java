/*
 * Carries the reply text from WebClient to BeldelinRequest, which parses it as JSON.
 */
package dk.beldelin.app.net;

public class BeldelinWebClientResponse {
    public String mResponseBody;

    public BeldelinWebClientResponse(String responseBody, int statusCode) {
        mResponseBody = responseBody;
    }
}
