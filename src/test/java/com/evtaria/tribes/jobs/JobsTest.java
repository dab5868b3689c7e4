/*
 * Drives the jobs, details, applications and referral features end to end, against the Parse
 * server and the analytics endpoint on this machine. Tests start the launcher through AppTest,
 * seed listings on the server, and pull pages to refresh. They then inspect views, started
 * intents, and what the services stored, read back over plain HTTP. State outlives each test on
 * the servers and in static singletons, so the referral tracker is cleared after every test, and
 * AppTest resets Parse.
 */
package com.evtaria.tribes.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtaria.tribes.AppTest;
import com.evtaria.tribes.MainActivity;
import com.evtaria.tribes.R;
import com.evtaria.tribes.model.Company;
import com.evtaria.tribes.model.JobListing;
import com.evtaria.tribes.model.JobListingPhoto;
import com.evtaria.tribes.model.JobPerk;
import com.evtaria.tribes.model.VideoIntroduction;
import com.evtaria.tribes.referral.ReferralTracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseReset;
import com.parse.ParseUser;
import com.yozio.android.Yozio;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The jobs that start on the jobs page, through the launcher, against the services. */
public class JobsTest extends AppTest {
    /**
     * Base of the Parse REST class endpoints; appending a class name gives that class's collection
     * URL.
     */
    private static final String PARSE = "http://127.0.0.1:1337/parse/classes/";

    @After
    public void forgetReferral() {
        // The tracker is a shared instance, so a referrer or job id set by one test would
        // otherwise carry into the next.
        ReferralTracker.getSharedInstance().setReferrerId(null).setReferrerdJobListingId(null);
    }

    @Test
    public void feed() {
        MainActivity app = startApp();
        // The feed must be empty before anything is saved, so the three listings below are the
        // only ones the next refresh can find.
        refresh(app.findViewById(R.id.job_list_progress), 0);
        listing("Baker", null, null, true);
        listing("Closed", null, null, false);
        listing("Cook", null, null, true);
        // Only the two active listings appear, newest first. Cook, saved last, heads the list, and
        // the inactive Closed is left out.
        ListView list = refresh(app.findViewById(R.id.job_list_progress), 2);
        View card = list.getAdapter().getView(0, null, list);
        assertEquals("Cook", text(card, R.id.title));
        assertEquals("Acme", text(card, R.id.company));
        assertEquals("Baker", text(list.getAdapter().getView(1, null, list), R.id.title));
    }

    @Test
    public void details() {
        // Location permissions are granted before the app starts so the details screen can use the
        // simulated fix below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity app = startApp();
        JobListing listing = listing("Baker", null, null, true);
        // The first card is tapped and its detail activity is built from the intent it started.
        // Every detail widget is then looked up under that window's decor view.
        final View d = open(app, refresh(app.findViewById(R.id.job_list_progress), 1), 0).get()
                .getWindow().getDecorView();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1);
        here.setLongitude(3);
        // Here is latitude 1, longitude 3, one degree east of the listing's point at (1, 2). Near
        // the equator one degree of longitude is about 111 km, which the distance field must show.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        final ViewGroup perks = (ViewGroup) d.findViewById(R.id.com_evtaria_jobdetails_perks);
        // Distance, photo pager and perks fill in asynchronously. The test waits until the
        // distance is no longer the dash placeholder, the pager reads page 1 of the 2 photos, and
        // the single perk row exists.
        waitFor("details", () -> !text(d, R.id.com_evtaria_jobdetails_detail_distance).equals("-")
                && text(d, R.id.com_evtaria_jobdetails_images_page).equals("1 of 2") && perks.getChildCount() == 1);
        assertEquals("Baker at Acme", text(d, R.id.com_evtaria_jobdetails_job_title));
        assertEquals("Kneads dough", text(d, R.id.com_evtaria_jobdetails_job_description));
        ViewGroup tags = (ViewGroup) d.findViewById(R.id.com_evtaria_jobdetails_tags);
        assertEquals("Java SQL", ((TextView) tags.getChildAt(0)).getText() + " " + ((TextView) tags.getChildAt(1)).getText());
        // The date field holds the day of month and short month name of the listing's creation;
        // its label shows the relative days in capitals.
        assertEquals(String.format("%1$te %1$tb", listing.getCreatedAt()), text(d, R.id.com_evtaria_jobdetails_detail_date));
        assertEquals("0 DAYS AGO", text(d, R.id.com_evtaria_jobdetails_label_date));
        // Team size 20 sits in the Medium band, shown here in capitals.
        assertEquals("20", text(d, R.id.com_evtaria_jobdetails_detail_teamsize));
        assertEquals("MEDIUM", text(d, R.id.com_evtaria_jobdetails_label_teamsize));
        assertEquals("Part-Time", text(d, R.id.com_evtaria_jobdetails_job_type));
        assertEquals("111km", text(d, R.id.com_evtaria_jobdetails_detail_distance));
        // The distance label shows the listing's textual location in capitals.
        assertEquals("LISBON", text(d, R.id.com_evtaria_jobdetails_label_distance));
        GoogleMap map = ((MapView) d.findViewById(R.id.com_evtaria_jobdetails_map)).getMap();
        // The map is centered on the listing's point (1, 2) at zoom 13, with one marker placed on
        // that same point.
        assertEquals("1.0 2.0 13.0 1.0 2.0", map.getTarget().latitude + " " + map.getTarget().longitude + " "
                + map.getZoom() + " " + map.getMarkers().get(0).getPosition().latitude + " "
                + map.getMarkers().get(0).getPosition().longitude);
        // In each perk row, the perk's name is the second child.
        assertEquals("Free lunch", ((TextView) ((ViewGroup) perks.getChildAt(0)).getChildAt(1)).getText());
    }

    @Test
    public void share() throws Exception {
        MainActivity app = startApp();
        // A 42500 annual salary is given so the shared analytics event can be checked to carry it.
        JobListing listing = listing("Baker", 42500, null, true);
        JobDetailActivity detail = open(app, refresh(app.findViewById(R.id.job_list_progress), 1), 0).get();
        // The share menu item starts a chooser wrapping a send intent. The text links to the
        // listing and adds the current user's object id as the r parameter.
        shadowOf(detail).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Check out this job I found: www.jobshare.example/jobs/" + listing.getObjectId() + "?r="
                + ParseUser.getCurrentUser().getObjectId(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The share is also reported as a shared-a-job event carrying the listing's id and salary.
        JSONObject shared = keenEvent("shared-a-job").getJSONObject("jobListing");
        assertEquals(listing.getObjectId() + " 42500", shared.getString("objectId") + " " + shared.getInt("annualSalary"));
    }

    @Test
    public void applications() throws Exception {
        MainActivity app = startApp();
        JobListing listing = listing("Baker", null, null, true);
        VideoIntroduction mine = new VideoIntroduction();
        mine.setJobListing(listing);
        await(mine.saveInBackground());
        // A second application for the same listing is created with the master key, readable only
        // by another user id. The current user's refresh must therefore still list one row.
        http("POST", PARSE + "VideoIntroduction", "{\"jobListing\":{\"__type\":\"Pointer\",\"className\":\"JobListing\","
                + "\"objectId\":\"" + listing.getObjectId() + "\"},\"ACL\":{\"someoneElse\":{\"read\":true}}}",
                "X-Parse-Application-Id", "tribes", "X-Parse-Master-Key", "tribes-master-key");
        ListView list = refresh(app.findViewById(R.id.com_evtaria_applications_progress), 1);
        final View row = list.getAdapter().getView(0, null, list);
        assertEquals("Baker", text(row, R.id.com_evtaria_application_role));
        assertEquals("Acme", text(row, R.id.com_evtaria_application_company));
        // The row's date is the day, full month name and year of this user's application.
        assertEquals(String.format("Applied %1$te %1$tB %1$tY", mine.getCreatedAt()), text(row, R.id.com_evtaria_application_date));
        final View image = row.findViewById(R.id.com_evtaria_application_image);
        // The photo loads asynchronously and the image view gets its URL as tag. The URL ends in
        // _p0.png, the display-order-0 photo, even though that photo was saved second.
        waitFor("photo", () -> image.getTag() != null);
        assertTrue(((String) image.getTag()).endsWith("_p0.png"));

        // A refresh that fails (server down, nothing cached) ends, and the next one loads.
        ParseQuery.clearAllCachedResults();
        ParseReset.setServer("http://127.0.0.1:9/parse/", 10);
        // The failing refresh must still end, leaving the one loaded row listed.
        refresh(app.findViewById(R.id.com_evtaria_applications_progress), 1);
        ParseReset.setServer("http://127.0.0.1:1337/parse/", 1000);
        VideoIntroduction again = new VideoIntroduction();
        again.setJobListing(listing);
        await(again.saveInBackground());
        // With the server restored, the refresh also finds the new application, giving two rows.
        refresh(app.findViewById(R.id.com_evtaria_applications_progress), 2);
    }

    @Test
    public void analytics() throws Exception {
        MainActivity app = startApp();
        listing("Baker", null, null, true);
        ActivityController<JobDetailActivity> controller = open(app, refresh(app.findViewById(R.id.job_list_progress), 1), 0);
        final ViewPager images = (ViewPager) controller.get().findViewById(R.id.com_evtaria_jobdetails_images);
        // The pager's adapter counts 2 once both photos are in. Moving to page 1 must send
        // viewed-next-photo for the photo with display order 1.
        waitFor("photos", () -> images.getAdapter().getCount() == 2);
        images.setCurrentItem(1);
        assertEquals(1, keenEvent("viewed-next-photo").getJSONObject("jobListingPhoto").getInt("displayOrder"));
        // A scroll far past the end clamps to the bottom, so 100 percent is expected. The
        // one-second sleep makes the reported time spent at least 1 and, on a normal run, under
        // 60.
        controller.get().findViewById(R.id.job_detail_scroll_view).scrollTo(0, 100000);
        Thread.sleep(1000);
        // The viewed-job-details event is read only after the screen is paused and stopped.
        controller.pause().stop();
        JSONObject viewed = keenEvent("viewed-job-details");
        assertEquals(100, viewed.getDouble("percentageScrolled"), 0);
        assertTrue(viewed.getDouble("timeSpent") >= 1 && viewed.getDouble("timeSpent") < 60);
        // A listing without pay is sent without either pay field.
        JSONObject listed = viewed.getJSONObject("jobListing");
        assertFalse(listed.has("annualSalary") || listed.has("hourlyRate"));
    }

    @Test
    public void referral() throws Exception {
        HashMap<String, Object> metaData = new HashMap<String, Object>();
        metaData.put("referrer", "referrer01");
        metaData.put("job", "job01");
        // Referral metadata is handed to Yozio's delivery hook before the app starts. The sign-in
        // that follows must leave one ReferrerConnection naming referrer01 and job01.
        Yozio.deliverMetaData(RuntimeEnvironment.getApplication(), null, metaData);
        startApp();
        JSONObject connection = referrals().getJSONObject(0);
        assertEquals("referrer01", connection.getJSONObject("referringUser").getString("objectId"));
        assertEquals("job01", connection.getJSONObject("jobListing").getString("objectId"));
        // With the tracker cleared and the user logged out, the next start signs in again, and
        // that current user must have no connections.
        forgetReferral();
        ParseUser.logOut();
        startApp();
        assertEquals(0, referrals().length());
    }

    /** A listing that can't be fetched leaves its details empty instead of crashing. */
    @Test
    public void detailsOfAListingThatCannotBeFetched() {
        // A bare Activity hosts the fragment, and the id given matches no listing, so its fetch
        // fails.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JobDetailFragment fragment = new JobDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString(JobDetailFragment.ARG_ITEM_ID, "missing");
        fragment.setArguments(arguments);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The failed fetch gives no signal to wait on. The looper just runs for two seconds, then
        // the title must still be empty and nothing may have thrown.
        long end = System.currentTimeMillis() + 2000;
        waitFor("the fetch", () -> System.currentTimeMillis() > end);
        assertEquals("", text(fragment.getView(), R.id.com_evtaria_jobdetails_job_title));
    }

    /** No pay, an hourly rate only, and both, on the feed card and the details screen. */
    @Test
    public void pay() {
        MainActivity app = startApp();
        listing("None", null, null, true);
        listing("Hourly", null, 25, true);
        listing("Both", 85000, 30, true);
        ListView list = refresh(app.findViewById(R.id.job_list_progress), 3);
        // Rows come newest first: Both, Hourly, None. Each expected string is the card's salary
        // text, then the details' pay description. With both pay fields the salary wins as $85k.
        // With neither, the card says Competitive and its salary view is gone.
        String[] expected = {"$85k Salary", "$25/hr Rate", "Competitive Rate"};
        for (int i = 0; i < 3; i++) {
            View card = list.getAdapter().getView(i, null, list);
            // Each card is opened in turn, building a new detail activity each time.
            View d = open(app, list, i).get().getWindow().getDecorView();
            assertEquals(expected[i], text(card, R.id.salary) + " " + text(d, R.id.com_evtaria_jobdetails_pay_description));
            // The detail rate field holds just the first word, such as $85k or $25/hr.
            assertEquals(expected[i].split(" ")[0], text(d, R.id.com_evtaria_jobdetails_detail_rate));
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, card.findViewById(R.id.salary).getVisibility());
        }
    }

    /** Saves a listing of Acme with two photos (files p0 and p1 by display order), a perk, skills and a place. */
    private static JobListing listing(String title, Integer salary, Integer rate, boolean active) {
        Company company = new Company();
        company.put(Company.NAME_KEY, "Acme");
        JobListingPhoto[] photos = {new JobListingPhoto(), new JobListingPhoto()};
        for (int i = 0; i < 2; i++) {
            // Photo 0 gets display order 1 and file p1, and photo 1 gets order 0 and file p0. This
            // lets tests tell display order apart from save order.
            photos[i].put(JobListingPhoto.DISPLAY_ORDER_KEY, 1 - i);
            photos[i].put(JobListingPhoto.RESIZED_PHOTO_KEY, new ParseFile("p" + (1 - i) + ".png", new byte[] {1}));
        }
        JobPerk perk = new JobPerk();
        perk.put(JobPerk.NAME_KEY, "Free lunch");
        perk.put(JobPerk.ICON_KEY, new ParseFile("icon.png", new byte[] {1}));
        // The company, photos and perk are each saved and awaited, one by one, before the listing
        // that points to them is saved.
        for (ParseObject part : new ParseObject[] {company, photos[0], photos[1], perk}) {
            await(part.saveInBackground());
        }
        JobListing listing = new JobListing();
        listing.put(JobListing.TITLE_KEY, title);
        listing.put(JobListing.ROLE_DESCRIPTION_KEY, "Kneads dough");
        listing.put(JobListing.SKILLS_KEY, Arrays.asList("Java", "SQL"));
        listing.put(JobListing.COMPANY_KEY, company);
        listing.put(JobListing.USES_COMPANY_NAME_KEY, true);
        listing.put(JobListing.TEAM_SIZE_KEY, 20);
        listing.put(JobListing.TYPE_KEY, 1);
        listing.put(JobListing.PHYSICAL_LOCATION_KEY, new ParseGeoPoint(1, 2));
        listing.put(JobListing.TEXTUAL_LOCATION_KEY, "Lisbon");
        listing.put(JobListing.ACTIVE_KEY, active);
        // Pay fields are put only when given, so a null leaves the key absent rather than stored.
        if (salary != null) {
            listing.put(JobListing.ANNUAL_SALARY_KEY, salary);
        }
        if (rate != null) {
            listing.put(JobListing.HOURLY_RATE_KEY, rate);
        }
        listing.getPhotos().add(photos[0]);
        listing.getPhotos().add(photos[1]);
        listing.getPerks().add(perk);
        await(listing.saveInBackground());
        return listing;
    }

    /** Pulls a page (found by its progress view) to refresh and checks it then lists n rows. */
    private static ListView refresh(final View progress, int n) {
        // Waits until the page's first load has hidden its progress view, so the count checked
        // below comes from the pull itself.
        waitFor("first load", () -> progress.getVisibility() == View.GONE);
        // The progress view's grandparent must be the page's SwipeRefreshLayout, or this cast
        // fails.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) progress.getParent().getParent();
        swipe.setRefreshing(true);
        // No swipe gesture is simulated. The spinner is turned on, then the layout's private
        // mListener is read by reflection and called.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The page ends a refresh by clearing the refreshing flag; a refresh that never clears it
        // times the test out.
        waitFor("refresh", () -> !swipe.isRefreshing());
        ListView list = (ListView) swipe.findViewById(android.R.id.list);
        assertEquals(n, list.getAdapter().getCount());
        return list;
    }

    /** Taps a card and opens the screen the launcher asks for. */
    private static ActivityController<JobDetailActivity> open(MainActivity app, ListView list, int position) {
        // The click reaches the list's item listener. The launcher then starts the detail screen
        // by intent, which Robolectric records without running, so the activity is built here from
        // that recorded intent.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(JobDetailActivity.class, intent).setup();
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** This user's first event of a collection at the Keen replacement, once it arrives. */
    private static JSONObject keenEvent(String collection) throws Exception {
        final String url = "http://127.0.0.1:8701/3.0/projects/tribes/events/" + collection;
        final String me = ParseUser.getCurrentUser().getObjectId();
        // A one-element array lets the lambda pass its result out, since captured locals must be
        // effectively final.
        final JSONObject[] found = new JSONObject[1];
        // Polls the collection until an event's user objectId matches the current user, skipping
        // other users' events from earlier tests. When several match, the last one in the array is
        // kept.
        waitFor(collection, () -> {
            JSONArray events = new JSONArray(http("GET", url, null, "Authorization", "tribes-keen-read-key"));
            for (int i = 0; i < events.length(); i++) {
                JSONObject user = events.getJSONObject(i).optJSONObject("user");
                if (user != null && me.equals(user.optString("objectId"))) {
                    found[0] = events.getJSONObject(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The ReferrerConnections the server holds for the current user. */
    private static JSONArray referrals() throws Exception {
        // A where clause matching a pointer to the current user, URL-encoded into the query. The
        // master key lets the read ignore the objects' access rules.
        String where = "{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                + ParseUser.getCurrentUser().getObjectId() + "\"}}";
        return new JSONObject(http("GET", PARSE + "ReferrerConnection?where=" + URLEncoder.encode(where, "UTF-8"), null,
                "X-Parse-Application-Id", "tribes", "X-Parse-Master-Key", "tribes-master-key")).getJSONArray("results");
    }
}
