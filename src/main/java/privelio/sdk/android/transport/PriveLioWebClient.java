/*
 * Sends config, feedback and crash-report requests to the server and hands typed responses to
 * optional callbacks, running all network work on one static single-thread executor. Each request
 * method builds its form parameters on the caller's thread, then queues a task that builds the URL
 * with createExecutionPath, posts through the inherited httpPost and turns the result into a
 * BaseResponse subclass with convertResponse. convertResponse parses 200 replies with Gson and
 * otherwise builds Error or Failed responses by reflection. Parsed or built responses pass through
 * checkResponseAction, which updates throttle and disable settings through ConfigUtil from the
 * HTTP status or the server's action. The instance and the executor are static, so they are shared
 * across the process.
 */
package privelio.sdk.android.transport;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;

import privelio.sdk.android.Hint;
import privelio.sdk.android.entities.BaseResponse;
import privelio.sdk.android.entities.FeedbackResponse;
import privelio.sdk.android.entities.SnapshotRequest;
import privelio.sdk.android.entities.SnapshotResponse;
import privelio.sdk.android.entities.StringBlockResponse;
import privelio.sdk.android.util.ConfigUtil;

/**
 * For communicating with the privelio application servers
 *
 */


public class PriveLioWebClient extends WsTransport
{
    private static final String TAG = "PrivelioClient";

    /**
     * Called on the executor's thread, not on the thread that made the request.
     */
    public interface PrivelioCallback<T extends BaseResponse> {
        void onWebClientReceivedResponse(T response);
    }

    private static PriveLioWebClient instance;

    /**
     * This is a reusable executor that will keep our asyncrhonous calls running
     * in an orderly fashion.
     */
    private static ExecutorService executePool = Executors.newSingleThreadExecutor();

    private Application application;
    private String accountKey;
    private String appApiKey;

    /**
     * Only the first call creates the instance; later calls return it and ignore their arguments.
     */
    public static PriveLioWebClient get(Application application, String accountKey, String appApiKey) {
        if (instance == null) {
            instance = new PriveLioWebClient(application, accountKey, appApiKey);
        }
        return instance;
    }

    public PriveLioWebClient(Application application, String accountKey, String appApiKey) {
        this.application = application;
        this.accountKey = accountKey;
        this.appApiKey = appApiKey;
    }

    SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * Attempts to wait for the webClient to finish processing all requests.
     * @param secondsToWait The length of time to wait before giving up
     * @return true if the webClient finished in time, false if it timed out
     */
    public boolean shutdown(int secondsToWait) throws InterruptedException {
        // The executor is static, so this stops work for every instance: queued tasks still run,
        // but the executor rejects any task submitted afterwards.
        executePool.shutdown();
        return executePool.awaitTermination(secondsToWait, TimeUnit.SECONDS);
    }
    
    private void logResponse(WsHttpResponse wsresp) {
        if (isLogEnabled()) {
            Log.d(TAG, "===================================");
            Log.d(TAG, "Status: " + (wsresp.status != null ? wsresp.status.toString() : "null"));
            Log.d(TAG, "Content: " + (wsresp.content != null ? wsresp.content : "null"));
            Log.d(TAG, "===================================");
        }
    }

    /**
     * Prints the given URL to standard output.
     */
    protected void println(String finalUrl) {
        System.out.println(finalUrl);
    }

    private <T extends BaseResponse> T convertResponse(WsHttpResponse response, Class<T> clazz) {
        T convertedResponse = null;

        // A 200 reply is parsed as JSON into the requested class; any other status, or a null
        // response, goes to the else branch.
        if (response != null && response.status.getStatusCode() == HttpStatus.SC_OK) {
            logResponse(response);
            Gson gson = new Gson();

            convertedResponse = gson.fromJson(response.content,clazz);
            // Gson returns null for empty content; in that case nothing is attached, and the null
            // passes through checkResponseAction unchanged.
            if (convertedResponse != null) convertedResponse.setHttpResponse(response);
            checkResponseAction(convertedResponse);
        }
        else
        {
            // The Error response is built by reflection through a (ResponseStatus, String,
            // WsHttpResponse) constructor. If the class lacks that constructor or it throws, the
            // stack trace is printed and control falls through to the Failed response below.
            if (response != null && response.status.getStatusCode() != HttpStatus.SC_OK){
                if (isLogEnabled())
                    Log.e(TAG, "HTTP Error: " + response.status.toString());

                try {
                    return checkResponseAction(clazz.getConstructor(ResponseStatus.class, String.class, WsHttpResponse.class).newInstance(ResponseStatus.Error, response.status.getReasonPhrase(), response));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Reached for a null response, or when the Error response could not be built. If this
            // construction also fails, the method returns null.
            try {
                convertedResponse = checkResponseAction(clazz.getConstructor(
                        ResponseStatus.class, String.class, WsHttpResponse.class)
                        .newInstance(ResponseStatus.Failed,
                                "Unable to process the servers response.", response));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertedResponse;
    }

    <T extends BaseResponse> T checkResponseAction(T response) {
        // The preferences are only checked for presence; the settings themselves are changed
        // through ConfigUtil.
        SharedPreferences prefs = getPreferences();

        // Responses without an attached http response pass through with no effect on
        // configuration.
        if (prefs != null && response != null && response.getHttpResponse() != null)
        {
            WsHttpResponse  httpResponse = response.getHttpResponse();
            StatusLine httpStatus = httpResponse.status;

            // Only 404 (start the throttle) and 410 or 301 (disable) change configuration; other
            // error statuses are ignored.
            if (httpStatus.getStatusCode() != HttpStatus.SC_OK) {
                switch(httpStatus.getStatusCode()) {

                    case HttpStatus.SC_NOT_FOUND:
                        ConfigUtil.startHttpStatusThrottle(application);
                        break;

                    case HttpStatus.SC_GONE:
                    case HttpStatus.SC_MOVED_PERMANENTLY:
                        ConfigUtil.setDisabled(application);
                        break;
                }
            }
            else {
                // A 200 reply clears any throttle that an earlier 404 started, before the server's
                // action is applied.
                ConfigUtil.stopHttpStatusThrottle(application);

                switch(response.getAction())
                {
                    case DISABLE_VERSION:
                        ConfigUtil.setDisabled(application);
                        // a disabled version also throttles crash reports
                    case THROTTLE_CRASH:
                        ConfigUtil.setThrottleCrashes(application);
                        break;

                    default:
                        break;
                }
            }
        }

        return response;
    }

    /**
     * Example: PATH_CONFIG_LOAD with accountKey "acme" and appApiKey "k1" becomes
     * "/v2/config/load/acme/k1"; with a null appApiKey it becomes "/v2/config/load/acme". The
     * result is then passed to getFinalUrl. accountKey must be non-null, since String.replace
     * rejects a null replacement.
     */
    protected String createExecutionPath(String path) {
        return getFinalUrl(path.replace("{accountKey}", accountKey).replace("{appApiKey}",
                appApiKey != null ? "/" + appApiKey : ""));
    }

    /**
     * Returns a new mutable list on each call, so the request methods can add their own pairs.
     */
    protected List<NameValuePair> getDefaultParams() {
        return new ArrayList<NameValuePair>();
    }

    public void loadRemoteConfig(final String requesterEmail, final String installId, final PrivelioCallback<StringBlockResponse> callback) {
        final List<NameValuePair> params = getDefaultParams();
        // Null values are left out rather than sent as empty parameters.
        if (requesterEmail != null) params.add(new NVPair("requester", requesterEmail));
        if (installId != null) params.add(new NVPair("install", installId));

        // The single-thread executor runs this after every request queued earlier, one at a time.
        executePool.execute(new Runnable() {
            @Override
            public void run() {
                String finalUrl = createExecutionPath(PATH_CONFIG_LOAD);
                WsHttpResponse httpresp = httpPost(finalUrl, params);
                StringBlockResponse resp = convertResponse(httpresp, StringBlockResponse.class);
                // Exceptions thrown by the callback are caught so they do not escape the executor
                // task.
                if (callback != null) {
                    try {
                        callback.onWebClientReceivedResponse(resp);
                    } catch (Exception e)
                    {}
                }
            }
        });
    }

    public void getRemoteVersion(final PrivelioCallback<StringBlockResponse> callback){
        executePool.execute(new Runnable() {
            @Override
            public void run() {
                // Bypasses createExecutionPath and convertResponse: no keys are substituted,
                // checkResponseAction is not called, and Success is reported with whatever text
                // httpGetText returned.
                String resp = httpGetText(getFinalUrl(PATH_WATCHDOG_VERSION), null);
                if (callback != null) {
                    try {
                        callback.onWebClientReceivedResponse(new StringBlockResponse(ResponseStatus.Success, "Found privelio version", resp));
                    } catch (Exception e) {
                    }
                }
            }
            });
    }

    public void sendFeedback(final String requesterEmail, final String subject, final String description, final Hint hint, final SnapshotRequest snapshotRequest, final PrivelioCallback<FeedbackResponse> callback) {
        final List<NameValuePair> params = getDefaultParams();
        // Unlike loadRemoteConfig, these values are added even when null. hint must be non-null
        // because name() is called on it.
        params.add(new NVPair("requester", requesterEmail));
        params.add(new NVPair("subject", subject));
        params.add(new NVPair("description", description));
        params.add(new NVPair("hint", hint.name()));

        if (snapshotRequest != null)
        {
            Gson gson = new Gson();
            // The snapshot is serialized once, on the caller's thread, before the task is queued.
            params.add(new NVPair("snapshot", gson.toJson(snapshotRequest)));
        }

        executePool.execute(new Runnable() {
            @Override
            public void run() {
                String finalUrl = createExecutionPath(PATH_FEEDBACK);
                WsHttpResponse httpresp = httpPost(finalUrl, params);
                FeedbackResponse resp = convertResponse(httpresp, FeedbackResponse.class);
                if (callback != null) {
                    try {
                        callback.onWebClientReceivedResponse(resp);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Asynchronously uploads a crash snapshot and reports back status to the
     * callback.
     */
    public void sendCrashReport(SnapshotRequest snapshot, final PrivelioCallback<SnapshotResponse> callback) {
        Gson gson = new Gson();

        final List<NameValuePair> params = getDefaultParams();
        // The snapshot is serialized here, before queuing, so changes made to it after this call
        // are not sent.
        params.add(new NVPair("data", gson.toJson(snapshot)));

        executePool.execute(new Runnable() {
            @Override
            public void run() {
                String finalUrl = createExecutionPath(PATH_CRASH_REPORT);
                // println is protected, so a subclass can redirect or suppress this output of the
                // URL.
                println(finalUrl);

                WsHttpResponse httpresp = httpPost(finalUrl, params);
                SnapshotResponse resp = convertResponse(httpresp, SnapshotResponse.class);
                if (callback != null) {
                    try {
                        callback.onWebClientReceivedResponse(resp);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

}
