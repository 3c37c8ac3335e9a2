/*
 * Inflates the candidates layout into a bare activity, fixes its size at 480 by 60 pixels and
 * drives the scroll and buy buttons. setUp, layOut and touch share the host and strip fields, and
 * every touch is followed by a new layout pass so the strip's state is settled before the next
 * check. The second test turns banner ads on through a remote property delivered by the stub and
 * then runs setUp again, so a fresh strip is inflated under the new setting.
 */
package com.nordetia.android.ike.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.nordetia.android.ike.nexus.ApNexus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import privelio.sdk.android.Configuration;
import privelio.sdk.android.Privelio;
import privelio.stub.TestStub;

/**
 * The candidate strip of the candidates layout, in a window as the keyboard shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class CandidateStripTest {

    private Activity host;
    private CandidateViewContainer strip;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        strip = (CandidateViewContainer) LayoutInflater.from(host).inflate(R.layout.candidates, null);
        host.setContentView(strip);
        strip.initViews();
        layOut();
    }

    private void layOut() {
        // EXACTLY specs force 480 by 60 pixels whatever the content wants, so the candidates view
        // has a fixed width that long suggestion lists overflow.
        strip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 480, 60);
    }

    private boolean shown(int id) {
        return strip.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void touch(int id) {
        // Only a down event is sent, at point (1, 1) inside the view; the buttons' handlers must
        // react to it without a matching up event.
        strip.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        layOut();
    }

    @Test
    public void scrollButtonsShowTheWayTheStripCanScrollAndScrollIt() {
        CandidateView candidates = (CandidateView) strip.findViewById(R.id.candidates);
        List<CharSequence> words = new ArrayList<CharSequence>();
        // Sixty words are far wider than 480 pixels, so the strip starts at the left end: the left
        // button hidden and the right one shown.
        for (int i = 0; i < 60; i++) {
            words.add("suggestion" + i);
        }
        candidates.setSuggestions(words);
        layOut();
        assertFalse(shown(R.id.candidate_left_parent));
        assertTrue(shown(R.id.candidate_right_parent));

        int visibleWidth = candidates.getWidth();
        touch(R.id.candidate_right);
        // One right touch must scroll by exactly one visible width; if the candidates view gets
        // 400 of the 480 pixels, scrollX becomes 400.
        assertEquals(visibleWidth, candidates.getScrollX());
        assertTrue(shown(R.id.candidate_left_parent));

        touch(R.id.candidate_left);
        // A left touch from that offset moves back but need not reach 0; the second one must land
        // exactly on 0, where the left button hides again.
        assertTrue(candidates.getScrollX() < visibleWidth);
        touch(R.id.candidate_left);
        assertEquals(0, candidates.getScrollX());
        assertFalse(shown(R.id.candidate_left_parent));
    }

    @Test
    public void buyButtonFollowsBannerAdsAndOpensTheSettings() throws Exception {
        // With the initial configuration banner ads are off, so the buy button starts hidden.
        assertFalse(shown(R.id.candidate_buyfull));

        // The stub is given a properties block for this app's key; requestSync fetches it and
        // await waits until Configuration reads adViewEnabled as true, so checkAds runs against
        // the synced value.
        TestStub.putProperties(Privelio.getConfig().getAppApiKey(), "adViewEnabled=true\n");
        Privelio.requestSync(host);
        TestStub.await("the synced config", () -> Configuration.getProperty(host, "adViewEnabled", false));
        ApNexus.checkAds(host);
        ApNexus.setBannerAdsEnabled(true);
        // The strip inflated before the flag changed is replaced by a new one built under it.
        setUp();
        assertTrue(shown(R.id.candidate_buyfull));

        strip.findViewById(R.id.candidate_buyfull).performClick();
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(IPhoneIMESettings.class.getName(), settings.getComponent().getClassName());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Both calls pass false, yet the first shows the popup and the second hides it, so the
        // argument does not choose between showing and hiding.
        strip.toggleAdPopup(false);
        PopupWindow popup = shadowOf(host.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Pixels times 160 over densityDpi converts the width to dp, so the popup must be 320 dp
        // wide; for example 480 pixels at 240 dpi gives 320.
        assertEquals(320, popup.getWidth() * 160 / host.getResources().getDisplayMetrics().densityDpi);
        strip.toggleAdPopup(false);
        assertFalse(popup.isShowing());
    }
}
