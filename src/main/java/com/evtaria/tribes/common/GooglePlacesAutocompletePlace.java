/*
 * Holds one autocomplete suggestion (place id, description, API key) and can fetch its details
 * from the Google Places details endpoint to fill in a short name and coordinates. It is
 * Parcelable: writeToParcel and the private Parcel constructor must use the same field order, with
 * a flag byte marking whether the optional geo point follows. getRequiredDetailsAsync sends an
 * asynchronous HTTP request and completes a Bolts task with true once the result is parsed, or
 * with the error. Callers should read getShortName and getGeoPoint only after that task succeeds.
 */
package com.evtaria.tribes.common;

import android.os.Parcel;
import android.os.Parcelable;

import bolts.Task;

import com.parse.ParseGeoPoint;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

public class GooglePlacesAutocompletePlace implements Parcelable {
    /**
     * The base URL; getRequiredDetailsAsync appends the details path and query string to it.
     */
    public static String placesApiUrl = "https://maps.googleapis.com/maps/api/place/";

    /**
     * Android uses this to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public GooglePlacesAutocompletePlace createFromParcel(Parcel in) {
            return new GooglePlacesAutocompletePlace(in);
        }

        public GooglePlacesAutocompletePlace[] newArray(int size) {
            return new GooglePlacesAutocompletePlace[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getPlaceId());
        parcel.writeString(getDescription());
        parcel.writeString(getShortName());
        // Writes flag byte 1 followed by latitude and then longitude, or 0 with no doubles, so the
        // reader knows whether to read two more values.
        if (getGeoPoint() != null) {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(getGeoPoint().getLatitude());
            parcel.writeDouble(getGeoPoint().getLongitude());
        } else {
            parcel.writeByte((byte) 0);
        }
        // The key is written last and must be read last.
        parcel.writeString(getApiKey());
    }

    /**
     * The client belongs to each instance and is not parcelled, so an instance rebuilt from a
     * Parcel creates its own.
     */
    private final OkHttpClient client = new OkHttpClient();

    private GooglePlacesAutocompletePlace(Parcel in) {
        setPlaceId(in.readString());
        setDescription(in.readString());
        setShortName(in.readString());
        // Java evaluates constructor arguments left to right, so the first double read becomes the
        // latitude, matching the write order.
        if (in.readByte() != 0) {
            setGeoPoint(new ParseGeoPoint(in.readDouble(), in.readDouble()));
        }
        setApiKey(in.readString());
    }

    /**
     * The short name and geo point stay null until getRequiredDetailsAsync succeeds.
     */
    public GooglePlacesAutocompletePlace(String placeId, String description, String apiKey) {
        setPlaceId(placeId);
        setDescription(description);
        setApiKey(apiKey);
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    private GooglePlacesAutocompletePlace setPlaceId(String value) {
        mPlaceId = value;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    private GooglePlacesAutocompletePlace setDescription(String value) {
        mDescription = value;
        return this;
    }

    public String getShortName() {
        return mShortName;
    }

    private GooglePlacesAutocompletePlace setShortName(String value) {
        mShortName = value;
        return this;
    }

    public ParseGeoPoint getGeoPoint() {
        return mGeoPoint;
    }

    private GooglePlacesAutocompletePlace setGeoPoint(ParseGeoPoint value) {
        mGeoPoint = value;
        return this;
    }

    private String getApiKey() {
        return mApiKey;
    }

    private GooglePlacesAutocompletePlace setApiKey(String value) {
        mApiKey = value;
        return this;
    }

    @Override
    public String toString() {
        // Adapters that render items with toString will show the description.
        return getDescription();
    }

    public Task<Boolean> getRequiredDetailsAsync() {
        // Completed once from the OkHttp callback, on OkHttp's worker thread; the returned task
        // stays pending until then.
        final Task<Boolean>.TaskCompletionSource tcs = Task.create();

        // The place id and key are joined into the query string without URL encoding.
        final String url = placesApiUrl + "details/json?placeid=" + getPlaceId() + "&key=" + getApiKey();
        final Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue runs the call off the caller's thread, so the setters in the callback also run
        // there.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                tcs.setError(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Any non-successful HTTP status fails the task; its body is closed unread.
                    response.body().close();
                    tcs.setError(new IOException("Unexpected code " + response));
                } else {
                    final Headers responseHeaders = response.headers();
                    for (int i = 0; i < responseHeaders.size(); i++) {
                        System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                    }
                    try {
                        // Reads result.geometry.location.lat and lng, and result.name. Any JSON
                        // error, such as a missing key, is caught below and fails the task; this
                        // can happen after the geo point has already been set.
                        final JSONObject jsonResult = new JSONObject(response.body().string()).getJSONObject("result");
                        JSONObject geometry = jsonResult.getJSONObject("geometry");
                        if (geometry != null) {
                            JSONObject location = geometry.getJSONObject("location");
                            if (location != null) {
                                Double lat = location.getDouble("lat");
                                Double lng = location.getDouble("lng");
                                setGeoPoint(new ParseGeoPoint(lat, lng));
                            }
                        }
                        setShortName(jsonResult.getString("name"));

                        tcs.setResult(true);
                    } catch (Exception e) {
                        tcs.setError(e);
                    }
                }
            }
        });
        return tcs.getTask();
    }

    private String mPlaceId;
    private String mDescription;
    private ParseGeoPoint mGeoPoint;
    private String mShortName;
    private String mApiKey;
}
