/*
 * Keeps the SDK's app id, API key, user id, access token and secure-mode data as string entries in
 * one private SharedPreferences file. Every read and write goes through the static context, so
 * setContext must run before any other call. Getters return null for absent entries. Writes use
 * apply, so they are visible in memory at once and reach disk later. clearSessionCredentials drops
 * only the user id and token, leaving the app id, key and secure-mode entries in place.
 */
package intercom.intercomsdk.credentialstore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's credentials and session, kept in the context's SharedPreferences.
 */
public class ICMCredentialStore {
    private static final String PREFS = "ICMCredentialStore";
    private static Context context;

    public static void setContext(Context ctx) {
        // Keeping the application context rather than the caller's stops a short-lived activity
        // from being held by this static field.
        context = ctx.getApplicationContext();
    }

    /**
     * Both values are required; the app id is the user name of the Basic credentials sent for a
     * token, which cannot hold a colon.
     */
    public static boolean validateApiKey(String apiKey, String appId) {
        return apiKey != null && !apiKey.isEmpty()
                && appId != null && !appId.isEmpty() && !appId.contains(":");
    }

    public static String getApiKey() { return get("api_key"); }
    public static void setApiKey(String apiKey) { put("api_key", apiKey); }
    public static String getAppId() { return get("app_id"); }
    public static void setAppId(String appId) { put("app_id", appId); }
    public static String getIntercomUserId() { return get("user_id"); }
    public static void setIntercomUserId(String userId) { put("user_id", userId); }
    public static String getAccessToken() { return get("access_token"); }
    public static void setAccessToken(String accessToken) { put("access_token", accessToken); }
    public static String getSecureModeData() { return get("secure_data"); }
    public static String getSecureModeHmac() { return get("secure_hmac"); }

    public static boolean isSecureMode() {
        return prefs().getBoolean("secure_mode", false);
    }

    public static void enableSecureMode(String data, String hmac) {
        // The data, the hmac and the flag share one edit, so they are applied together.
        prefs().edit().putString("secure_data", data).putString("secure_hmac", hmac)
                .putBoolean("secure_mode", true).apply();
    }

    public static void clearSessionCredentials() {
        prefs().edit().remove("user_id").remove("access_token").apply();
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return prefs().getString(key, null);
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
