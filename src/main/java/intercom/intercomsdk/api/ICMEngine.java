/*
 * Builds JSON POST requests for the users, auth/tokens and events endpoints under baseUrl and puts
 * them on one Volley request queue. Each request reads the app id, access token and user id from
 * ICMCredentialStore at build time, so order matters. The API key and app id must be stored first.
 * A session start then stores the user id the server returns, which later updates and events send.
 * A session start that gets a 401 fetches a bearer token through requestAccessToken, stores it and
 * repeats the start once. Only session starts report their outcome, through IntercomEventListener.
 */
package intercom.intercomsdk.api;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import intercom.intercomsdk.Intercom;
import intercom.intercomsdk.credentialstore.ICMCredentialStore;
import intercom.intercomsdk.user.ICMDeviceData;
import intercom.intercomsdk.utilities.ICMUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ICMEngine {
	private Context context;

	/**
	 * ICMRequestManager keeps a single engine, so all requests share this one queue, which is
	 * built on the application context.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Not final, and read on every call, so each endpoint URL is this value with a path appended
	 * at that moment.
	 */
	public static String baseUrl = "https://mobileapi-v2.intercom.io/";
	public static final int CANCELLABLE_TAG = 1000;
	/**
	 * Sent in every X-INTERCOM-AGENT header as intercom-android-sdk/ followed by this value.
	 */
	private static final String VERSION_NUMBER = "0.0.13";
	
	public ICMEngine(Context context) {
		this.context = context;
		mRequestQueue = Volley.newRequestQueue(this.context.getApplicationContext());
	}
	
    /**
     * Appends each pair as key=value& in the map's iteration order and inserts values as given.
     * For example, "u" with {a=1} gives "u?a=1&", and an empty map gives "u?".
     */
    private String addParamsToURL(String url, Map<String, String> params) {
    	String retURL = url + "?";
    	
    	Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
    	while(iterator.hasNext())
    	{
    		Map.Entry<String, String> param = iterator.next();
    		String key = param.getKey();
    		String value = param.getValue();
    		retURL += key + "=" + value + "&";
    	}

		return retURL;
    }
    
    /**
     * For example, "app" and "key" give "Basic " plus the Base64 of "app:key"; NO_WRAP keeps the
     * header value on one line.
     */
    private String getBasicAuth(String username, String password) {
		String hash = username + ":" + password;
		return "Basic " + Base64.encodeToString(hash.getBytes(), Base64.NO_WRAP);
    }
    
    public void beginAnonSession(Context ctx, final Intercom.IntercomEventListener intercomEventListener) {
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		// The device id stands in as the user_id, so an anonymous start goes through the same
		// users request as an identified one.
		attributes.put("user_id", ICMUtils.generateDeviceId(ctx));
    	beginSession(attributes, ctx, intercomEventListener);
    }

    public void beginSession(final HashMap<String, Object> attributes, final Context context, final Intercom.IntercomEventListener intercomEventListener) {
    	// Public starts always begin with retried false, so a 401 gets one chance at a new token.
    	beginSession(attributes, context, intercomEventListener, false);
    }

    /**
     * retried is true for the start made again with a fresh token; a 401 to it ends the session
     * start with the error instead of fetching yet another token.
     */
    private void beginSession(final HashMap<String, Object> attributes, final Context context, final Intercom.IntercomEventListener intercomEventListener, final boolean retried) {
    	
    	// patch true adds device data and update_last_request_at, and getConfig true adds
    	// config:true to the body.
    	updateUser(attributes, true, true, new Response.Listener<JSONObject>() {

    		@Override
    		public void onResponse(JSONObject response) {
    			try {
					// The stored id is sent by later updateUser and logEvent calls; a response
					// without an id leaves the earlier value in place.
					ICMCredentialStore.setIntercomUserId(response.getString("id"));
				} catch (JSONException e) {
				}
    			try {
					// Only the presence of is_first_request matters, not its value. The dialog is
					// built on the context the caller passed to Intercom, not on the application
					// context.
					String is_first_request = response.getString("is_first_request");
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					AlertDialog alertDialog = builder.create();
					alertDialog.setTitle("Congratulations");
					alertDialog.setMessage("You’ve successfully installed Intercom in your Android app. Check your email for instructions on how to create your account and finish setting up intercom.");
					alertDialog.show();
				} catch (JSONException e) {
				}
    			if (intercomEventListener != null) {
    				// The listener is called with null whether or not the id or the flag was found
    				// in the response.
    				intercomEventListener.onComplete(null);
    			}
    		}
    	},
    	new Response.ErrorListener() {

    		@Override
    		public void onErrorResponse(VolleyError error) {
    			Log.d("Error.Response", error.toString());
    			// A first 401 fetches a fresh access token, then starts the whole session again with
    			// the same attributes, once.
    			if (!retried && error.networkResponse != null &&
    					error.networkResponse.statusCode == 401)
    			{
    				requestAccessToken(new Response.Listener<JSONObject>() {

    					@Override
    					public void onResponse(JSONObject response) {
    						try {
    							String access_token = response.getString("access_token");
    							ICMCredentialStore.setAccessToken(access_token);
    							// If the token response has no access_token, the exception is
    							// swallowed, and the listener is never called.
    							beginSession(attributes, context, intercomEventListener, true);
    						} catch (JSONException e) {    							
    						}
    					}
    				},

    				new Response.ErrorListener() {

    					@Override
    					public void onErrorResponse(VolleyError error) {
    						Log.d("Error.Response", error.toString());
	    	    			if (intercomEventListener != null) {
	    	    				// A failed token request ends the start and reports that error
	    	    				// instead of the original 401.
	    	    				intercomEventListener.onComplete(error.toString());
	    	    			}
    					}
    				});
    			} else {
	    			// Other errors, including ones with no network response and a 401 to the retried
	    			// start, go straight to the listener.
	    			if (intercomEventListener != null) {
	    				intercomEventListener.onComplete(error.toString());
	    			}
    			}
    		}
    	});
    }
    
    /**
     * Posts {"user": attributes, "app_id": id}, plus "config" when asked. It adds keys to the
     * caller's users_params map in place. With a null map or no stored app id it only logs, and
     * neither listener is called.
     */
    public void updateUser(Map<String, Object> users_params, Boolean patch, Boolean getConfig, Response.Listener<JSONObject> updateSuccessListener, Response.ErrorListener updateErrorListener) {
    	JSONObject device = null;
    	if (patch) {
    		HashMap<String, Object> device_data = ICMDeviceData.generateDeviceData();
    		// A null from generateDeviceData just leaves device_data out of the body.
    		if (device_data != null) {
    			device = new JSONObject(device_data);
    		}
    		users_params.put("update_last_request_at", true);
    	}
    	if (users_params != null && ICMCredentialStore.getAppId() != null) {
    		JSONObject params = new JSONObject();
    		if (ICMCredentialStore.getIntercomUserId() != null) {
    			// The id is added to the map before the JSONObject is made from it, so the stored
    			// user id goes into the user object.
    			users_params.put("id", ICMCredentialStore.getIntercomUserId());
    		}
    		JSONObject user = new JSONObject(users_params);
	    	try {
				if (device != null) {
	    			user.put("device_data", device);
				}
		    	params.put("user", user);
				params.put("app_id", ICMCredentialStore.getAppId());
			} catch (JSONException e) {
			}

			if (getConfig) {
	    		try {
					params.put("config", true);
				} catch (JSONException e) {
					Log.d("Error.Response", e.toString());
				}
			}
			String url = baseUrl + "users";
    		Map<String, String> headers = new HashMap<String, String>();
    		// With no stored token the Authorization header is omitted; beginSession's error path
    		// fetches a token when that gets a 401.
    		String accessToken = ICMCredentialStore.getAccessToken();
    		if (accessToken != null) {
    			headers.put("Authorization", "Bearer " + accessToken);
    		}
    		headers.put("Content-Type", "application/json");
    		headers.put("Accept", "application/vnd.intercom.3C+json");
    		headers.put("X-INTERCOM-AGENT", "intercom-android-sdk/" + VERSION_NUMBER);
    		// Callers such as Intercom.updateUser pass null listeners, so no-op ones are put in
    		// before the request is built.
    		if (updateSuccessListener == null) {
	    		updateSuccessListener = new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
					}
	    		};
    		}
    		if (updateErrorListener == null) {
    			updateErrorListener = new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
    			};
    		}
			ICMJsonObjectRequest jORequest = new ICMJsonObjectRequest(Request.Method.POST,
					   url, params, headers, updateSuccessListener, updateErrorListener);
			// Gives a 20-second timeout and no retry for user posts; token and event requests
			// below allow one retry.
			jORequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
			jORequest.setShouldCache(false);
			mRequestQueue.add(jORequest);
    	} else {
    		Log.d("Error.MissingData", "The attributes bundle, CredentialStore data are null");
    	}
    }

	public void requestAccessToken(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		String appId = ICMCredentialStore.getAppId();
		String apiKey = ICMCredentialStore.getApiKey();
		// Basic auth pairs the app id as user name with the API key as password.
		String auth = getBasicAuth(appId, apiKey);
		JSONObject jobjReq = new JSONObject();
		try {
			// In secure mode the body carries the data and hmac stored by setApiKey; it always
			// asks for response_type token.
			if (ICMCredentialStore.isSecureMode()) {
				jobjReq.put("data", ICMCredentialStore.getSecureModeData());
				jobjReq.put("hmac", ICMCredentialStore.getSecureModeHmac());
			}
			jobjReq.put("response_type", "token");
		} catch (JSONException e) {
		}
		String url = baseUrl + "auth/tokens";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", auth);
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/vnd.intercom.3C+json");
		headers.put("X-INTERCOM-AGENT", "intercom-android-sdk/" + VERSION_NUMBER);
		
		ICMJsonObjectRequest jORequest = new ICMJsonObjectRequest(Request.Method.POST,
				   url, jobjReq, headers, listener, errorListener);
		jORequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		jORequest.setShouldCache(false);
		mRequestQueue.add(jORequest);
	}

	/**
	 * Posts one event for the stored user. The listeners are no-ops, so success and failure are
	 * both dropped silently.
	 */
	public void logEvent(String event_name, Map<String, Object> meta_data) {
		String url = baseUrl + "events";
		JSONObject jobjReq = new JSONObject();
		try {
			// Android's JSONObject.put with a null value removes the key, so with no stored user
			// id the body has no "id".
			jobjReq.put("id", ICMCredentialStore.getIntercomUserId());
			jobjReq.put("event_name", event_name);
			// created is in whole seconds; for example, 1234567 ms gives 1234.
			jobjReq.put("created", System.currentTimeMillis() / 1000L);
			if (meta_data != null) {
				jobjReq.put("metadata", new JSONObject(meta_data));
			}
		} catch (JSONException e) {
		}
		Map<String, String> headers = new HashMap<String, String>();
		String accessToken = ICMCredentialStore.getAccessToken();
		if (accessToken != null) {
			headers.put("Authorization", "Bearer " + accessToken);
		}
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/vnd.intercom.3C+json");
		headers.put("X-INTERCOM-AGENT", "intercom-android-sdk/" + VERSION_NUMBER);
		
		ICMJsonObjectRequest jORequest = new ICMJsonObjectRequest(Request.Method.POST,
				   url, jobjReq, headers, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
					}
		},
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		jORequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		jORequest.setShouldCache(false);
		mRequestQueue.add(jORequest);
	}

	/**
	 * Removes queued requests that carry the given tag from the shared queue.
	 */
	public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * This is the same header set that updateUser and logEvent build inline.
     */
    private Map<String, String> getHeaders() {
    	Map<String, String> headers = new HashMap<String, String>();
    	String accessToken = ICMCredentialStore.getAccessToken();
		if (accessToken != null) {
			headers.put("Authorization", "Bearer " + accessToken);
		}
		headers.put("Accept", "application/vnd.intercom.3C+json");
		headers.put("Content-Type", "application/json");
		headers.put("X-INTERCOM-AGENT", "intercom-android-sdk/" + VERSION_NUMBER);
    	
    	return headers;
    }
    
    private Map<String, String> getConversationsParams() {
    	Map<String, String> params = new HashMap<String, String>();
		params.put("id", ICMCredentialStore.getIntercomUserId());
		params.put("per_page", "10");
		params.put("type", "user");
		params.put("app_id", ICMCredentialStore.getAppId());
		params.put("order", "latest_user_visible_comment_at");
		try {
			// addParamsToURL does not encode values, so this one is encoded up front; for example,
			// the comma becomes %2C, giving involving%2Clast_avatar.
			params.put("display_options", URLEncoder.encode("involving,last_avatar", "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("exclude[]", "email");

		return params;
    }
  
	public void clearCache() {
		// Clears Volley's disk cache for this queue; the requests built here are all posted with
		// caching off.
		mRequestQueue.getCache().clear();
	}
}
