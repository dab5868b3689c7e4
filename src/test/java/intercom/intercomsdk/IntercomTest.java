/*
 * Runs the messaging SDK's Intercom calls against a local HTTP server and checks what that server
 * recorded in its tokens, users and events lists, which find reads back. Each test gets a fresh
 * Intercom and a random API key, so rows are matched by key, email or id even though the server's
 * lists persist across tests. The listener records the session result in done and error, which the
 * tests poll. The credential store is static, so each test sets its key first before reading it.
 */
package intercom.intercomsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.evtaria.tribes.AppTest;
import com.sun.net.httpserver.HttpServer;

import intercom.intercomsdk.api.ICMEngine;
import intercom.intercomsdk.credentialstore.ICMCredentialStore;
import intercom.intercomsdk.utilities.ICMUtils;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The messaging SDK's calls against the mobile API replacement, stubs/messaging.js. */
public class IntercomTest extends AppTest {
    private static final String API = "http://127.0.0.1:8703/";
    private final Intercom intercom = new Intercom();
    /**
     * A random key per test instance, so find picks out only this test's token row.
     */
    private final String key = "key-" + UUID.randomUUID();
    private Context app;
    private boolean done;
    private String error;
    /**
     * The SDK reports the end of a session start here; a null error means success.
     */
    private final Intercom.IntercomEventListener listener = e -> { error = e; done = true; };

    /** The SDK's one engine is built on the first test's Application, which it reads only then, so tests share it. */
    @Before
    public void setUp() {
        // Set in every test because one test points the static base URL at its own server.
        ICMEngine.baseUrl = API;
        app = RuntimeEnvironment.getApplication();
    }

    private static JSONObject find(String list, String field, String value) throws Exception {
        // Reads the whole list and returns the first row whose field equals value, or null if none
        // matches.
        JSONArray rows = new JSONArray(http("GET", API + list, null));
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(field))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void sessionFetchesTokenOn401ThenUpdatesAndEventsCarryUserId() throws Exception {
        String email = UUID.randomUUID() + "@example.com", event = "applied-" + UUID.randomUUID();
        intercom.setApiKey(key, "app-id", app);
        intercom.beginSessionWithEmail(email, app, listener);
        waitFor("session", () -> done);
        assertNull(error);
        // The server recorded a token request that carried this key and app id, and the store kept
        // the token it returned.
        JSONObject token = find("tokens", "api_key", key);
        assertEquals("app-id", token.getString("app_id"));
        assertEquals(token.getString("access_token"), ICMCredentialStore.getAccessToken());
        String id = find("users", "email", email).getString("id");
        assertEquals(id, ICMCredentialStore.getIntercomUserId());

        Map<String, Object> user = new HashMap<>();
        user.put("name", "Ann Lee");
        intercom.updateUser(user, app);
        intercom.logEvent(event, Collections.singletonMap("job", "j1"), app);
        intercom.logEvent(event + "-plain", app);
        // The user update and both events are sent in the background, so the test polls until all
        // three show up.
        waitFor("update and events", () -> find("users", "id", id).has("name")
                && find("events", "event_name", event) != null && find("events", "event_name", event + "-plain") != null);
        assertEquals("Ann Lee", find("users", "id", id).getString("name"));
        // Events carry the user id the session stored.
        assertEquals(id, find("events", "event_name", event).getString("id"));
        assertEquals("j1", find("events", "event_name", event).getJSONObject("metadata").getString("job"));
        assertEquals(id, find("events", "event_name", event + "-plain").getString("id"));
    }

    /** A server that refuses the session again after a fresh token ends the start with the error. */
    @Test
    public void sessionRefusedAfterFreshTokenReportsError() throws Exception {
        AtomicInteger tokens = new AtomicInteger();
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean token = exchange.getRequestURI().getPath().equals("/auth/tokens");
            // The token path answers 200 with a new token each time, t1, t2 and so on, and every
            // other path answers 401.
            byte[] body = (token ? "{\"access_token\":\"t" + tokens.incrementAndGet() + "\"}" : "{}").getBytes();
            exchange.sendResponseHeaders(token ? 200 : 401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ICMEngine.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            intercom.setApiKey(key, "app-id", app);
            intercom.beginSessionWithEmail("ann@example.com", app, listener);
            waitFor("session", () -> done);
            assertNotNull(error);
            // Exactly one token was fetched, so the second 401 ends the start instead of fetching
            // again.
            assertEquals(1, tokens.get());
        } finally {
            // Stops the server whatever the outcome; the next setUp resets the base URL.
            server.stop(0);
        }
    }

    @Test
    public void invalidKeyKeepsStoredCredentials() {
        intercom.setApiKey(key, "app-id", app);
        // Neither this call nor the next replaces the stored key and app id, and neither turns on
        // secure mode.
        intercom.setApiKey("", "other", app);
        intercom.setApiKey("other", "a:b", "data", "hmac", app);
        assertEquals(key, ICMCredentialStore.getApiKey());
        assertEquals("app-id", ICMCredentialStore.getAppId());
        assertFalse(ICMCredentialStore.isSecureMode());
    }

    @Test
    public void secureModeSendsDataAndHmacWithTokenRequest() throws Exception {
        String userId = UUID.randomUUID().toString();
        // The four-argument form with data and hmac puts the SDK in secure mode.
        intercom.setApiKey(key, "app-id", "data-1", "hmac-1", app);
        intercom.beginSessionWithUserId(userId, app, listener);
        waitFor("session", () -> done);
        assertNull(error);
        JSONObject token = find("tokens", "api_key", key);
        assertEquals("data-1", token.getString("data"));
        assertEquals("hmac-1", token.getString("hmac"));
        assertEquals(find("users", "user_id", userId).getString("id"), ICMCredentialStore.getIntercomUserId());
    }

    @Test
    public void emptyEmailOrUserIdSendsNothing() throws Exception {
        intercom.setApiKey(key, "app-id", app);
        intercom.beginSessionWithEmail("", app, listener);
        intercom.beginSessionWithUserId("", app, listener);
        // Polls until one real second has passed, giving any wrongly sent request time to reach
        // the server.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
        assertFalse(done);
        assertNull(find("tokens", "api_key", key));
    }

    @Test
    public void endSessionClearsAnonymousSessionIdAndToken() throws Exception {
        intercom.setApiKey(key, "app-id", app);
        intercom.beginSessionForAnonymousUser(app, listener);
        waitFor("session", () -> done);
        // An anonymous session identifies the user by the device id as user_id.
        assertEquals(find("users", "user_id", ICMUtils.generateDeviceId(app)).getString("id"),
                ICMCredentialStore.getIntercomUserId());
        intercom.endSession(app);
        assertNull(ICMCredentialStore.getIntercomUserId());
        assertNull(ICMCredentialStore.getAccessToken());
        // Ending the session clears the user id and the token but keeps the API key.
        assertEquals(key, ICMCredentialStore.getApiKey());
    }
}
