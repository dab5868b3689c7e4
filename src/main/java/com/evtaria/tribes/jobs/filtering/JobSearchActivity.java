package com.evtaria.tribes.jobs.filtering;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.evtaria.tribes.R;
import com.evtaria.tribes.common.AutoCompleteLoadingTextView;
import com.evtaria.tribes.common.GooglePlacesAutocompletePlace;
import com.evtaria.tribes.common.LocationCache;
import com.parse.ParseGeoPoint;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The search screen: keywords, and a suggested place, my current location or (location left empty)
 * all locations. Hands back the new search as the Parcelable extra EXTRA_SEARCH.
 */
public class JobSearchActivity extends Activity {
    public static final String EXTRA_SEARCH = "search";

    private final OkHttpClient client = new OkHttpClient();
    private String mApiKey;
    private EditText mKeywords;
    private AutoCompleteLoadingTextView mLocation;
    private CheckBox mNearby;
    private GooglePlacesAutocompletePlace mPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_search);
        mApiKey = getString(R.string.places_api_key);
        mKeywords = (EditText) findViewById(R.id.search_keywords);
        mNearby = (CheckBox) findViewById(R.id.search_nearby);
        mLocation = (AutoCompleteLoadingTextView) findViewById(R.id.search_location);
        mLocation.setLoadingIndicator((ProgressBar) findViewById(R.id.search_location_progress));
        final ArrayAdapter<GooglePlacesAutocompletePlace> adapter = new ArrayAdapter<GooglePlacesAutocompletePlace>(
                this, android.R.layout.simple_dropdown_item_1line) {
            @Override
            public Filter getFilter() {
                return new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        FilterResults results = new FilterResults();
                        results.values = constraint == null ? new ArrayList<GooglePlacesAutocompletePlace>()
                                : getSuggestions(constraint.toString());
                        return results;
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        clear();
                        addAll((List<GooglePlacesAutocompletePlace>) results.values);
                    }
                };
            }
        };
        mLocation.setAdapter(adapter);
        mLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPlace = adapter.getItem(position);
            }
        });
    }

    /** The Places autocomplete predictions for the input; none when the service can't be reached. */
    private List<GooglePlacesAutocompletePlace> getSuggestions(String input) {
        List<GooglePlacesAutocompletePlace> places = new ArrayList<GooglePlacesAutocompletePlace>();
        try {
            String url = GooglePlacesAutocompletePlace.placesApiUrl + "autocomplete/json?input="
                    + URLEncoder.encode(input, "UTF-8") + "&key=" + mApiKey;
            JSONArray predictions = new JSONObject(client.newCall(new Request.Builder().url(url).build())
                    .execute().body().string()).optJSONArray("predictions");
            for (int i = 0; predictions != null && i < predictions.length(); i++) {
                JSONObject prediction = predictions.getJSONObject(i);
                places.add(new GooglePlacesAutocompletePlace(prediction.getString("place_id"),
                        prediction.getString("description"), mApiKey));
            }
        } catch (Exception e) {
            Log.w("JobSearchActivity", "Places autocomplete failed", e);
        }
        return places;
    }

    public void onSearch(View view) {
        Task<SearchLocation> location;
        if (mNearby.isChecked()) {
            location = LocationCache.getCurrentLocationAsync().onSuccess(new Continuation<ParseGeoPoint, SearchLocation>() {
                @Override
                public SearchLocation then(Task<ParseGeoPoint> task) {
                    return new SearchLocation(task.getResult());
                }
            });
        } else if (mLocation.getText().toString().trim().isEmpty()) {
            location = Task.forResult(new SearchLocation());
        } else if (mPlace != null && mPlace.toString().equals(mLocation.getText().toString())) {
            location = mPlace.getRequiredDetailsAsync().onSuccess(new Continuation<Boolean, SearchLocation>() {
                @Override
                public SearchLocation then(Task<Boolean> task) {
                    return new SearchLocation(mPlace);
                }
            });
        } else {
            mLocation.setError("Pick a suggested place");
            return;
        }
        location.continueWith(new Continuation<SearchLocation, Void>() {
            @Override
            public Void then(Task<SearchLocation> task) {
                if (task.isFaulted()) {
                    Toast.makeText(JobSearchActivity.this, "Couldn't find that location", Toast.LENGTH_SHORT).show();
                    return null;
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_SEARCH,
                        JobSeekerJobListingSearch.createNewSearch(mKeywords.getText().toString(), task.getResult())));
                finish();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
