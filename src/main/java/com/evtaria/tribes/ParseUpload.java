package com.evtaria.tribes;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import bolts.Task;

import com.parse.ParseUser;
import com.parse.ProgressCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import org.json.JSONObject;

/**
 * Streams the content at a Uri to the Parse server's files endpoint, so large videos need not be
 * held in memory as a ParseFile would.
 */
public class ParseUpload {
    private final Activity mActivity;
    private final String mFileName;
    private final Uri mUri;
    private final String mMimeType;
    private volatile boolean mCanceled;
    private volatile HttpURLConnection mConnection;

    public ParseUpload(Activity activity, String fileName, Uri uri, String mimeType) {
        mActivity = activity;
        mFileName = fileName;
        mUri = uri;
        mMimeType = mimeType;
    }

    /**
     * Uploads in the background, reporting percent progress on the main thread. The result is the
     * file as a Parse file value: {"__type": "File", "name": ..., "url": ...}. After cancel() the
     * task ends cancelled.
     */
    public Task<JSONObject> upload(final ProgressCallback progressCallback) {
        return Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                try {
                    return send(progressCallback);
                } catch (IOException e) {
                    if (mCanceled) {
                        throw new CancellationException();
                    }
                    throw e;
                } finally {
                    if (mConnection != null) {
                        mConnection.disconnect();
                    }
                }
            }
        });
    }

    public void cancel() {
        mCanceled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private JSONObject send(final ProgressCallback progressCallback) throws Exception {
        if (mCanceled) {
            throw new CancellationException();
        }
        ContentResolver resolver = mActivity.getContentResolver();
        long length = AssetFileDescriptor.UNKNOWN_LENGTH;
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(mUri, "r")) {
            length = fd.getLength();
        } catch (Exception e) {
            // Unknown length: sent chunked.
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(
                mActivity.getString(R.string.parse_server_url) + "files/" + mFileName)
                .openConnection();
        mConnection = connection;
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Parse-Application-Id",
                mActivity.getString(R.string.parse_app_id));
        connection.setRequestProperty("X-Parse-Client-Key",
                mActivity.getString(R.string.parse_client_key));
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null && user.getSessionToken() != null) {
            connection.setRequestProperty("X-Parse-Session-Token", user.getSessionToken());
        }
        connection.setRequestProperty("Content-Type", mMimeType);
        if (length >= 0) {
            connection.setFixedLengthStreamingMode(length);
        } else {
            connection.setChunkedStreamingMode(0);
        }

        try (InputStream in = resolver.openInputStream(mUri);
                OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[16384];
            long sent = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (mCanceled) {
                    throw new CancellationException();
                }
                out.write(buffer, 0, read);
                sent += read;
                if (length > 0) {
                    int percent = (int) (sent * 100 / length);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        reportProgress(progressCallback, percent);
                    }
                }
            }
        }

        int code = connection.getResponseCode();
        InputStream response = code / 100 == 2 ? connection.getInputStream()
                : connection.getErrorStream();
        String body = readString(response);
        if (code / 100 != 2) {
            throw new IOException("Upload failed with HTTP " + code + ": " + body);
        }
        if (length <= 0) {
            reportProgress(progressCallback, 100);
        }
        JSONObject answer = new JSONObject(body);
        return new JSONObject()
                .put("__type", "File")
                .put("name", answer.getString("name"))
                .put("url", answer.getString("url"));
    }

    private void reportProgress(final ProgressCallback progressCallback, final int percent) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressCallback.done(percent);
            }
        });
    }

    private static String readString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
