/*
 * Gives apps one entry point into the SDK, and every call first stores the application context in
 * a static field shared by all instances and hands it to ICMCredentialStore. setApiKey must run
 * before a session starts, because the engine's updateUser sends nothing while no app id is
 * stored. Session starts clear the stored session credentials, then ask the single ICMEngine from
 * ICMRequestManager to post the user. updateUser and logEvent reuse whatever session state is
 * already stored, and endSession only clears credentials locally.
 */
package intercom.intercomsdk;

import android.content.Context;

import intercom.intercomsdk.api.ICMRequestManager;
import intercom.intercomsdk.credentialstore.ICMCredentialStore;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"UnusedDeclaration"})
public class Intercom
{
	// onComplete gets null when a session start succeeds, and the error's string form when it
	// fails.
	public interface IntercomEventListener extends EventListener {
    	void onComplete(String potentialError);
	}
	
    // Static, so the last context stored by any Intercom instance wins; setAppContext stores the
    // application context here, not an activity.
    public static Context appContext;
    
    public Intercom() { }
   
    public void setApiKey(String token, String company_id, Context ctx)
    {
    	setAppContext(ctx.getApplicationContext());
    	// Creates the engine on first use, so later calls can reach it through either getInstance
    	// form.
    	ICMRequestManager.getInstance(ctx);
    	// This runs after setAppContext, so the credential store ends up holding ctx itself rather
    	// than its application context.
    	ICMCredentialStore.setContext(ctx);
    	// The key and app id are stored only when validation passes; otherwise the earlier values
    	// stay and nothing is reported to the caller.
    	if (ICMCredentialStore.validateApiKey(token, company_id)) {
    		ICMCredentialStore.setApiKey(token);
    		ICMCredentialStore.setAppId(company_id);
    	}
    }

    public void setApiKey(String token, String company_id, String data, String hmac, Context ctx)
    {
    	setAppContext(ctx.getApplicationContext());
    	ICMRequestManager.getInstance(ctx);
    	ICMCredentialStore.setContext(ctx);
    	if (ICMCredentialStore.validateApiKey(token, company_id)) {
    		ICMCredentialStore.setApiKey(token);
    		ICMCredentialStore.setAppId(company_id);
    		// The data and hmac stored here are later put in the body of the access-token request.
    		ICMCredentialStore.enableSecureMode(data, hmac);
    	}
    }

    private void setAppContext(Context ctx) {
    	appContext = ctx;
    	ICMCredentialStore.setContext(appContext);
    }
    
    public void beginSessionWithEmail(String email, Context ctx, final IntercomEventListener intercomEventListener) {
    	setAppContext(ctx.getApplicationContext());
    	ICMCredentialStore.clearSessionCredentials();
    	ICMRequestManager icmRequestManager = ICMRequestManager.getInstance(appContext);
    	// With an empty email the credentials are still cleared, but no request is sent and the
    	// listener is never called.
    	if (!email.isEmpty()) {
    		HashMap<String, Object> attributes = new HashMap<String, Object>();
    		attributes.put("email", email);
    		icmRequestManager.doRequest().beginSession(attributes, ctx, intercomEventListener);
    	}
    }

    public void beginSessionForAnonymousUser(Context ctx, final IntercomEventListener intercomEventListener) {
    	setAppContext(ctx.getApplicationContext());
    	ICMCredentialStore.clearSessionCredentials();
    	ICMRequestManager icmRequestManager = ICMRequestManager.getInstance(appContext);
    	// The engine uses a generated device id as the user_id for this session.
    	icmRequestManager.doRequest().beginAnonSession(ctx, intercomEventListener);
    }

    public void beginSessionWithUserId(String user_id, Context ctx, final IntercomEventListener intercomEventListener) {
    	setAppContext(ctx.getApplicationContext());
    	ICMCredentialStore.clearSessionCredentials();
    	ICMRequestManager icmRequestManager = ICMRequestManager.getInstance(appContext);
    	if (!user_id.isEmpty()) {
    		HashMap<String, Object> attributes = new HashMap<String, Object>();
    		attributes.put("user_id", user_id);
    		icmRequestManager.doRequest().beginSession(attributes, ctx, intercomEventListener);
    	}
    }
    
    public void endSession(Context ctx) {
    	setAppContext(ctx.getApplicationContext());
    	// No request goes to the server; only the locally stored session credentials are cleared.
    	ICMCredentialStore.clearSessionCredentials();
    }
    
    public void updateUser(Map<String, Object> attributes, Context ctx) {
    	setAppContext(ctx.getApplicationContext());
    	ICMRequestManager icmRequestManager = ICMRequestManager.getInstance(appContext);
    	// With patch and getConfig both false, no device data and no config flag are added, and
    	// the engine swaps the null listeners for no-op ones.
    	icmRequestManager.doRequest().updateUser(attributes, false, false, null, null);
    }

    public void logEvent(String event_name, Context ctx) {
    	setAppContext(ctx.getApplicationContext());
    	ICMRequestManager icmRequestManager = ICMRequestManager.getInstance(appContext);
    	icmRequestManager.doRequest().logEvent(event_name, null);
    }

    public void logEvent(String event_name, Map<String, Object> meta_data, Context ctx) {
    	setAppContext(ctx.getApplicationContext());
    	ICMRequestManager icmRequestManager = ICMRequestManager.getInstance(appContext);
    	icmRequestManager.doRequest().logEvent(event_name, meta_data);
    }
}
