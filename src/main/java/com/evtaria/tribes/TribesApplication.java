package com.evtaria.tribes;

import android.app.Application;

import com.evtaria.tribes.common.GooglePlacesAutocompletePlace;
import com.evtaria.tribes.common.YozioMetaDataCallback;
import com.evtaria.tribes.jobs.filtering.JobSeekerJobListingSearch;
import com.evtaria.tribes.model.Company;
import com.evtaria.tribes.model.JobListing;
import com.evtaria.tribes.model.JobListingPhoto;
import com.evtaria.tribes.model.JobPerk;
import com.evtaria.tribes.model.JobSeekerEducationHistory;
import com.evtaria.tribes.model.JobSeekerLocation;
import com.evtaria.tribes.model.JobSeekerProfile;
import com.evtaria.tribes.model.JobSeekerWorkHistory;
import com.evtaria.tribes.model.VideoIntroduction;
import com.evtaria.tribes.referral.ReferrerConnection;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseObject;
import com.yozio.android.Yozio;

import io.keen.client.java.JavaKeenClientBuilder;
import io.keen.client.java.KeenClient;
import io.keen.client.java.KeenProject;

/**
 * Sets up Parse, Keen and the referral callback from the app's settings (res/values/settings.xml).
 */
public class TribesApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ParseObject.registerSubclass(Company.class);
        ParseObject.registerSubclass(JobListing.class);
        ParseObject.registerSubclass(JobListingPhoto.class);
        ParseObject.registerSubclass(JobPerk.class);
        ParseObject.registerSubclass(JobSeekerEducationHistory.class);
        ParseObject.registerSubclass(JobSeekerWorkHistory.class);
        ParseObject.registerSubclass(JobSeekerLocation.class);
        ParseObject.registerSubclass(JobSeekerProfile.class);
        ParseObject.registerSubclass(VideoIntroduction.class);
        ParseObject.registerSubclass(JobSeekerJobListingSearch.class);
        ParseObject.registerSubclass(ReferrerConnection.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        // Each user's rows are their own.
        ParseACL.setDefaultACL(new ParseACL(), true);

        KeenClient keenClient = new JavaKeenClientBuilder().build();
        keenClient.setBaseUrl(getString(R.string.keen_base_url));
        keenClient.setDefaultProject(new KeenProject(getString(R.string.keen_project_id),
                getString(R.string.keen_write_key), getString(R.string.keen_read_key)));
        KeenClient.initialize(keenClient);

        GooglePlacesAutocompletePlace.placesApiUrl = getString(R.string.places_api_url);
        Yozio.setMetaDataCallback(new YozioMetaDataCallback());
    }
}
