/*
 * Runs job searches through the app's search screen and checks what the job list shows, how the
 * search is named, what the server records for it and which listings the search filter finds. Each
 * test seeds its own listings with start or save. The search helper then fills in the search
 * screen, waits for it to finish, and passes its result back to the main activity through a Parcel
 * round trip, as it would travel between activities. The checks read titles from the job list
 * fragment on page 0 of the main pager and sort them, so the order of the adapter does not matter.
 */
package com.evtaria.tribes.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evtaria.tribes.AppTest;
import com.evtaria.tribes.MainActivity;
import com.evtaria.tribes.R;
import com.evtaria.tribes.common.GooglePlacesAutocompletePlace;
import com.evtaria.tribes.common.LocationCache;
import com.evtaria.tribes.jobs.JobListFragment;
import com.evtaria.tribes.jobs.filtering.JobListingFilter;
import com.evtaria.tribes.jobs.filtering.JobSearchActivity;
import com.evtaria.tribes.jobs.filtering.JobSeekerJobListingSearch;
import com.evtaria.tribes.jobs.filtering.SearchLocation;
import com.evtaria.tribes.model.JobListing;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTest {
    /**
     * The point used for the seeded jobs near Sydney and for the device location that is
     * simulated.
     */
    private static final ParseGeoPoint SYDNEY = new ParseGeoPoint(-33.8688, 151.2093);

    @Test
    public void keywordsNearASuggestedPlaceShowOnlyMatchingJobsNearIt() throws Exception {
        MainActivity main = start();
        search(main, "Developer", "sydney", null);
        // Of the three seeded jobs, only the one near Sydney whose search words include
        // "developer" matches. The nurse listing lacks the word, and the web developer listing is
        // in Melbourne.
        waitFor("the developer job near Sydney", () -> titles(main).equals(List.of("Senior Developer")));
        assertEquals("Developer near Sydney", main.getTitle().toString());

        String user = ParseUser.getCurrentUser().getObjectId();
        // A URL-encoded where clause that matches the saved search whose user pointer is the
        // current user.
        String where = URLEncoder.encode("{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                + user + "\"}}", "UTF-8");
        // Reads the saved search with the master key and waits until its count shows one search.
        waitFor("the saved search", () -> http("GET", "http://127.0.0.1:1337/parse/classes/JobSeekerJobListingSearch?where="
                + where, null, "X-Parse-Application-Id", "tribes", "X-Parse-Master-Key", "tribes-master-key")
                .contains("\"numberOfSearches\":1"));
        // Polls the analytics event collection for this user's search event. It returns false
        // while no event for the user exists yet, so waitFor keeps polling, and once the event
        // arrives it checks the event's friendly name.
        waitFor("the Keen event", () -> {
            JSONArray events = new JSONArray(http("GET", "http://127.0.0.1:8701/3.0/projects/tribes/events/performed-job-search",
                    null, "Authorization", "tribes-keen-read-key"));
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (user.equals(event.getJSONObject("user").getString("objectId"))) {
                    return event.getJSONObject("search").getString("friendlyName").equals("Developer near Sydney");
                }
            }
            return false;
        });
    }

    @Test
    public void myCurrentLocationNothingFoundAndAllJobs() throws Exception {
        // Clears the static cached location, so the search cannot reuse a location from an earlier
        // run and has to wait for the one simulated after the search button is clicked.
        Field cached = LocationCache.class.getDeclaredField("mostRecentLocation");
        cached.setAccessible(true);
        cached.set(null, null);
        MainActivity main = start();

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(SYDNEY.getLatitude());
        here.setLongitude(SYDNEY.getLongitude());
        search(main, "developer", null, here);
        waitFor("the developer job nearby", () -> titles(main).equals(List.of("Senior Developer")));
        assertEquals("developer nearby", main.getTitle().toString());

        // With no place and no nearby option the search covers every location. No seeded job is a
        // plumber, so the empty-list message names the scope as "anywhere".
        search(main, "plumber", null, null);
        TextView message = (TextView) main.findViewById(R.id.job_list_friendly_no_job_message);
        waitFor("no jobs", () -> titles(main).isEmpty() && message.isShown());
        assertEquals("No matching jobs anywhere", message.getText().toString());

        // Blank keywords show all three jobs with the title "All Jobs". The message text changes
        // to "No jobs" even though the list is not empty.
        search(main, "", null, null);
        waitFor("every job", () -> titles(main).equals(List.of("Nurse", "Senior Developer", "Web Developer")));
        assertEquals("All Jobs", main.getTitle().toString());
        assertEquals("No jobs", message.getText().toString());
    }

    @Test
    public void friendlyTextsParcelAndFilter() throws Exception {
        // Logs in anonymously so that the searches created below get a current user.
        await(ParseAnonymousUtils.logInInBackground());
        GooglePlacesAutocompletePlace place = new GooglePlacesAutocompletePlace("ChIJP3Sa8ziYEmsRUKgyFmh9AQM",
                "Sydney NSW, Australia", "tribes-places-key");
        await(place.getRequiredDetailsAsync());
        // Rows are a named place, a bare point and no location. Columns come in pairs: the
        // friendly name and the no-job ending for the keyword "nurse", then the same two for blank
        // text. For example, row 2 with blank text gives "All Jobs nearby" and "jobs nearby".
        String[][] expected = {
                {"nurse near Sydney", "matching jobs near Sydney", "All Jobs near Sydney", "jobs near Sydney"},
                {"nurse nearby", "matching jobs nearby", "All Jobs nearby", "jobs nearby"},
                {"nurse anywhere", "matching jobs anywhere", "All Jobs", "jobs"}};
        SearchLocation[] locations = {new SearchLocation(place), new SearchLocation(SYDNEY), new SearchLocation()};
        for (int i = 0; i < locations.length; i++) {
            for (int blank = 0; blank < 2; blank++) {
                JobSeekerJobListingSearch search = JobSeekerJobListingSearch.createNewSearch(
                        blank == 0 ? "nurse" : " ", locations[i]).incrementNumberOfSearches();
                Parcel parcel = Parcel.obtain();
                search.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                // Reads the search back from the Parcel, and every field must survive, including
                // the user and a location type equal to the SearchLocation's type.
                JobSeekerJobListingSearch copy = (JobSeekerJobListingSearch) JobSeekerJobListingSearch.CREATOR
                        .createFromParcel(parcel);
                assertEquals(expected[i][2 * blank], copy.getFriendlyName());
                assertEquals(expected[i][1 + 2 * blank], copy.getFriendlyNoJobEndingMessage());
                assertEquals(search.getSearchText(), copy.getSearchText());
                assertEquals(locations[i].getType(), copy.getLocationType());
                assertEquals(locations[i].getDescription(), copy.getSearchTextualLocation());
                assertEquals(ParseUser.getCurrentUser().getObjectId(), copy.getUser().getObjectId());
                assertEquals(1, (int) copy.getNumberOfSearches());
                // A search without a point must come back without a search location. With a point,
                // the latitude and longitude must match exactly.
                if (locations[i].getGeoPoint() == null) {
                    assertNull(copy.getSearchLocation());
                } else {
                    assertEquals(locations[i].getGeoPoint().getLatitude(), copy.getSearchLocation().getLatitude(), 0);
                    assertEquals(locations[i].getGeoPoint().getLongitude(), copy.getSearchLocation().getLongitude(), 0);
                }
            }
        }

        // Listings just inside and just outside the radius north of a point, and one lacking a word.
        double degrees = JobListingFilter.SEARCH_RADIUS_KILOMETERS / 111.195;
        List<JobListing> listings = Arrays.asList(listing("In Both Words", -40 + degrees * 0.98, 150),
                listing("Out Both Words", -40 + degrees * 1.02, 150), listing("In Words", -40, 150));
        save(listings);
        // Upper case and a doubled space in the keywords still match the lower-case search words.
        // The nearby listing lacking "both" is excluded, as is the one outside the radius.
        assertEquals(List.of("In Both Words"), titles(new JobListingFilter("BOTH  words", new ParseGeoPoint(-40, 150))
                .getQuery().find()));
        // With no point, the location is not checked, so both listings holding "both" match.
        assertEquals(List.of("In Both Words", "Out Both Words"), titles(new JobListingFilter("both", null)
                .getQuery().find()));
    }

    /** Starts the app and saves three listings of this user: two near Sydney, one in Melbourne. */
    private static MainActivity start() throws Exception {
        MainActivity main = startApp();
        save(Arrays.asList(listing("Senior Developer", -33.8861, 151.2111),
                listing("Web Developer", -37.8136, 144.9631), listing("Nurse", -33.87, 151.21)));
        // Waits until the main pager has created the job list page, which later checks read from.
        waitFor("the jobs page", () -> jobs(main) != null);
        return main;
    }

    private static void save(List<JobListing> listings) {
        for (JobListing listing : listings) {
            await(listing.saveInBackground());
        }
    }

    /** A listing whose search words are its title's words. */
    private static JobListing listing(String title, double latitude, double longitude) {
        JobListing listing = new JobListing();
        listing.put(JobListing.TITLE_KEY, title);
        listing.put(JobListing.ACTIVE_KEY, true);
        // The search words are the title's words in lower case, split on single spaces.
        listing.put(JobListing.SEARCH_WORDS_KEY, Arrays.asList(title.toLowerCase().split(" ")));
        listing.put(JobListing.PHYSICAL_LOCATION_KEY, new ParseGeoPoint(latitude, longitude));
        return listing;
    }

    private static JobListFragment jobs(MainActivity main) {
        // Finds the first pager page by the tag a FragmentPagerAdapter gives to page 0 of the
        // pager with this id.
        return (JobListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_pager + ":0");
    }

    private static List<String> titles(MainActivity main) {
        ListAdapter adapter = jobs(main).getListAdapter();
        List<JobListing> listings = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            listings.add((JobListing) adapter.getItem(i));
        }
        return titles(listings);
    }

    private static List<String> titles(List<JobListing> listings) {
        List<String> titles = new ArrayList<>();
        for (JobListing listing : listings) {
            titles.add(listing.getTitle());
        }
        // Sorted so that comparisons ignore the order in which the list or the query returned the
        // listings.
        Collections.sort(titles);
        return titles;
    }

    /**
     * Opens the search screen from the action bar, picks the first suggestion for place (if any) or my
     * current location (if here is given: the phone's location service then reports it), runs the search,
     * and hands its result to the launcher through a Parcel, as the phone does.
     */
    private static void search(MainActivity main, String keywords, String place, Location here) {
        // Opening search from the menu starts the search screen for a result. That request is then
        // used to build the screen and later to deliver its result.
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        JobSearchActivity screen = Robolectric.buildActivity(JobSearchActivity.class, request).setup().get();
        ((EditText) screen.findViewById(R.id.search_keywords)).setText(keywords);
        ((CheckBox) screen.findViewById(R.id.search_nearby)).setChecked(here != null);
        if (place != null) {
            AutoCompleteTextView location = (AutoCompleteTextView) screen.findViewById(R.id.search_location);
            location.setText(place);
            // Waits for the place suggestions to arrive, opens the dropdown, and completes the
            // field with the first suggestion.
            waitFor("suggestions", () -> location.getAdapter().getCount() > 0);
            location.showDropDown();
            shadowOf(Looper.getMainLooper()).idle();
            location.setListSelection(0);
            location.performCompletion();
        }
        screen.findViewById(R.id.search_button).performClick();
        // The location is simulated only after the click, so the screen has to wait for a fix
        // before it can finish.
        if (here != null) {
            shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(here);
        }
        // The search screen counts as done once it calls finish.
        waitFor("the search", screen::isFinishing);

        Parcel parcel = Parcel.obtain();
        shadowOf(screen).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent result = Intent.CREATOR.createFromParcel(parcel);
        // The Intent read back from the Parcel needs this class loader to unmarshal the search
        // object in its extras.
        result.setExtrasClassLoader(JobSeekerJobListingSearch.class.getClassLoader());
        // Hands the copied result to the main activity with the screen's own result code, as the
        // answer to the original request.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), result);
    }
}
