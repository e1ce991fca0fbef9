package com.renbevia.renbevia.core.utilities;

import android.app.IntentService;
import android.content.Intent;
import android.util.Pair;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.renbevia.renbevia.core.Constants;
import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.web.RenbeviaVolleyRequest;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

import cz.msebera.android.httpclient.Header;

/**
 * Runs this class as a service to upload any pending log files to Renbevia's servers.
 */
public class LogUploader extends IntentService {

    private static final String TAG = "FileLogging";

    private static final String EXTRA_FILEPATH = "filePath";
    private static final String EXTRA_AUTH_TOKEN = "authToken";
    /**
     * One client is shared by every upload, so its headers are set again for each file.
     */
    private static SyncHttpClient mUploadClient = new SyncHttpClient();
    /**
     * Last token the server rejected with 401. Uploads carrying it are skipped until a different
     * token arrives, and it is shared across intents.
     */
    private static String badAuthToken;

    public LogUploader() { super("LogUploader"); }

    /**
     * Static method to upload a file to the logging server
     * @param filePath The file to upload
     * @param authToken The current authentication token
     */
    public static void uploadFile(final String filePath, final String authToken) {
        // Each call queues one intent, and IntentService handles them one at a time on a worker
        // thread.
        final Intent intent = new Intent(TraveCation.getApplication(), LogUploader.class);
        intent.putExtra(EXTRA_FILEPATH, filePath);
        intent.putExtra(EXTRA_AUTH_TOKEN, authToken);

        TraveCation.getApplication().startService(intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String logFilePath = intent.getStringExtra(EXTRA_FILEPATH);
            final String authToken = intent.getStringExtra(EXTRA_AUTH_TOKEN);

            //Skip missing tokens and tokens the server already rejected
            if(authToken == null || authToken.equals(badAuthToken)) {
                TraveLog.d(TAG, "Auth token is bad" + (authToken == null ? ": null" : "."));
                return;
            }
            final File logFile = new File(logFilePath);
            // A missing file means an earlier intent already uploaded and deleted it.
            if (logFile == null || !logFile.exists()) {
                TraveLog.d(TAG, "File doesn't exist. Likely already uploaded.");
                return;
            }

            //Empty files have nothing to upload
            if (logFile.length() == 0) {
                TraveLog.d(TAG, "File was empty, deleting.");
                logFile.delete();
                return;
            }

            try {
                final Pair<Integer, String> reply = uploadLogFile(logFile, authToken);
                // Only a 200 deletes the file; any other outcome leaves it on disk for a later
                // attempt.
                if (reply.first == HttpURLConnection.HTTP_OK) {
                    TraveLog.d(TAG, "Uploaded " + logFile.getName());
                    logFile.delete();
                } else if(reply.first == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Remembered so that later intents carrying the same token skip the upload.
                    badAuthToken = authToken;
                } else {
                    TraveLog.d(TAG, "Failed to upload " + logFile.getName() +
                            ", Status: " + reply.first);

                    //Only failures that carry a status are reported
                    if(reply.first != 0)
                        TraveLog.reportException(new LogUploadException(reply.first + ":" + reply.second));
                }
            } catch (IOException e) {
                TraveLog.d(TAG, "Failed to upload " + logFile.getName() +
                        ", IO - " + e.getLocalizedMessage());
            } catch (final Throwable ex) {
                TraveLog.d(TAG, "Failed to upload " + logFile.getName() +
                        ", " + ex.getLocalizedMessage());
                TraveLog.reportException(ex);
            }
        }
    }

    /**
     * Performs the actual upload to the logging server
     * @param file File to upload
     * @param authToken Renbevia auth token
     * @return A stringified reply from the server and the status code in a tuple.
     * @throws Throwable The failure reported by the upload client
     */
    private Pair<Integer,String> uploadLogFile(final File file, final String authToken)
            throws Throwable {
        //make sure to wipe everything each time, and set the headers we need
        RequestParams param = new RequestParams();
        param.put("logfile", file);
        mUploadClient.removeAllHeaders();
        mUploadClient.addHeader("X-AUTH", authToken);
        mUploadClient.addHeader("User-Agent", RenbeviaVolleyRequest.getUserAgent());
        mUploadClient.addHeader("RENBEVIA-CLIENT-PLATFORM-ID", "com.renbevia.android");
        mUploadClient.addHeader("RENBEVIA-CLIENT-PLATFORM-BUILD-ID", Integer.toString(14));

        // These are read right after the call, so they only hold a result if the callback has
        // already run by then.
        final AtomicInteger status = new AtomicInteger();
        final StringBuilder response = new StringBuilder();
        final FinalContainer<Throwable> ex = new FinalContainer<>();//holds the error reported by the callback

        mUploadClient.post((Constants.getBaseUrl() + "rest-api/log/multiline"),param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final Header[] headers, final byte[] responseBytes) {
                status.set(statusCode);
                response.append(new String(responseBytes));
            }

            @Override
            public void onFailure(int statusCode, final Header[] headers, final byte[] responseBytes, final Throwable error) {
                status.set(statusCode);
                if(responseBytes != null && responseBytes.length > 0) {
                    response.append(new String(responseBytes));
                }
                ex.object = error;
            }
        });

        // A failure without a status (no answer) is rethrown to onHandleIntent; one with a status
        // is returned, as a success is.
        if(ex.object != null && status.get() == 0)
            throw ex.object;

        // Status stays 0 if no callback ran, and the caller then skips the report.
        return new Pair<>(status.get(), response.toString());
    }

    public static class LogUploadException extends RuntimeException {
        public LogUploadException(String detailMessage) {
            super(detailMessage);
        }
    }
}
