/*
 * Opens the help, notice, unlicensed and popup-ad activities under Robolectric and checks what
 * each shows and what its buttons send. shownHtml reads the HTML last passed to a WebView's
 * loadData through the view's shadow, so the checks see the loaded markup rather than a rendering.
 * Button checks pull the started intents from the activity's shadow in the order the clicks
 * produced them. The popup-ad test starts the activity through its static helper, builds it from
 * the captured intent, and follows the dialog's dismissal to the activity finishing.
 */
package com.nordetia.android.ike.full;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The help, notice and popup-ad screens, each opened from its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static String shownHtml(Activity activity, int webViewId) {
        WebView webView = (WebView) activity.findViewById(webViewId);
        // The shadow records the data handed to loadData; the check therefore sees only content
        // loaded that way.
        return shadowOf(webView).getLastLoadData().data;
    }

    @Test
    public void helpShowsItsAsset() {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // contains rather than equals, so only the heading has to appear in the loaded page.
        assertTrue(shownHtml(help, R.id.helpContentWebView).contains("<h2>IKE Keyboard help</h2>"));
    }

    @Test
    public void attentionShowsItsAssetAndItsButtonsSendTheirIntents() {
        Activity attention = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        assertTrue(shownHtml(attention, R.id.attentionContentWebView).contains("<h2>Attention</h2>"));

        attention.findViewById(R.id.getItapKbButton).performClick();
        // Each getNextStartedActivity call consumes one recorded start, so the following call sees
        // the intent from the second button.
        assertEquals("market://details?id=nordetia.aos.itap", shadowOf(attention).getNextStartedActivity().getDataString());
        attention.findViewById(R.id.emailSupportButton).performClick();
        Intent email = shadowOf(attention).getNextStartedActivity();
        // EXTRA_EMAIL holds an array, so assertArrayEquals requires exactly one recipient, the
        // expected address.
        assertArrayEquals(new String[] {"upgrades@vendor.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("iTap Keyboard Upgrade Offer", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void unlicensedShowsItsAssetAndItsButtonsSendTheirIntents() {
        Activity unlicensed = Robolectric.buildActivity(UnlicensedActivity.class).setup().get();
        // This activity uses the same WebView id as the attention screen.
        assertTrue(shownHtml(unlicensed, R.id.attentionContentWebView).contains("<h2>License not found</h2>"));

        unlicensed.findViewById(R.id.btnAction).performClick();
        assertEquals("market://details?id=com.nordetia.android.ike.full", shadowOf(unlicensed).getNextStartedActivity().getDataString());
        unlicensed.findViewById(R.id.emailSupportButton).performClick();
        Intent email = shadowOf(unlicensed).getNextStartedActivity();
        assertArrayEquals(new String[] {"help@vendor.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("iPhone Keyboard Emulator Support", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void popupAdShowsTheBannerAndDismissingItFinishes() {
        // The helper starts the activity from the application; the recorded intent is then used to
        // build the activity so it receives the same extras and flags.
        PopupBackgroundActivity.showPopupAd(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity popup = Robolectric.buildActivity(PopupBackgroundActivity.class, started).setup().get();

        // The latest alert dialog is the one the popup activity opened during setup, and it must
        // contain the ad view.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.adview));
        dialog.dismiss();
        // Idling the main looper runs the work queued by dismiss(), after which the activity must
        // be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isFinishing());
    }
}
