package abid.pricereminder.purchase;

import java.io.IOException;

import okhttp3.Request;

/**
 * Posts JSON to the app's server. Paths are relative to the server's base URL.
 */
public interface HttpClient {

    /**
     * Returns the reply body on a 2xx answer ("" when the body is empty) and null on any failure.
     */
    String post(String path, String jsonBody);

    /**
     * Runs a ready-built request and returns the reply body, or null on a non-2xx answer.
     */
    String execute(Request request) throws IOException;
}
