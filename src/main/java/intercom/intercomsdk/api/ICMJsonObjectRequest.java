/*
 * A Volley JSON-object request with headers chosen per request. The map given to the constructor
 * is stored and returned unchanged from getHeaders when Volley builds the HTTP request.
 */
package intercom.intercomsdk.api;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * A Volley JSON request that sends the headers it is given.
 */
public class ICMJsonObjectRequest extends JsonObjectRequest {
    private final Map<String, String> headers;

    public ICMJsonObjectRequest(int method, String url, JSONObject jsonRequest, Map<String, String> headers,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
