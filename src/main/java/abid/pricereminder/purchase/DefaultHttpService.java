package abid.pricereminder.purchase;

import abid.pricereminder.R;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp client for the app's server. The base URL is the "server_url" default preference, else
 * the server_url string resource. The constructor only keeps the context, so it may be built
 * before an activity is attached.
 */
public class DefaultHttpService implements HttpClient {

    private static final String TAG = "DefaultHttpService";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    // One client for every instance; a sync run builds several services.
    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;

    public DefaultHttpService(Context context) {
        this.context = context;
    }

    @Override
    public String post(String path, String jsonBody) {
        // Read on every call, so a changed server_url applies to the next request.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_url", context.getString(R.string.server_url));
        try {
            // A malformed base URL makes url() throw IllegalArgumentException, which is caught
            // below.
            Request request = new Request.Builder().url(baseUrl + path)
                    .post(RequestBody.create(JSON, jsonBody)).build();
            return execute(request);
        } catch (Exception e) {
            Log.e(TAG, "Failed to post to " + path, e);
            return null;
        }
    }

    @Override
    public String execute(Request request) throws IOException {
        // try-with-resources closes the response and frees its connection; a non-2xx status
        // returns null.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        }
    }
}
