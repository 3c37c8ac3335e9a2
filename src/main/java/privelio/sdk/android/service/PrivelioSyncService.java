package privelio.sdk.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PrivelioSyncService extends IntentService {

    public PrivelioSyncService() {
        super("PintrocketSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The returned preferences are discarded, so handling an intent changes no state here.
        PreferenceManager.getDefaultSharedPreferences(getApplication());
    }
}
