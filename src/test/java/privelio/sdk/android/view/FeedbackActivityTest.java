package privelio.sdk.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.RadioButton;

import com.nordetia.android.ike.full.IPhoneIMESettings;
import com.nordetia.android.ike.full.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import privelio.sdk.android.Privelio;
import privelio.stub.PrivelioStubServer;
import privelio.stub.TestStub;

/**
 * Get support from the settings screen: the feedback activity sends to the stub server and its
 * result comes back to the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private PrivelioStubServer stub;
    private IPhoneIMESettings settings;

    @Before
    public void setUp() throws Exception {
        stub = TestStub.get();
        settings = Robolectric.buildActivity(IPhoneIMESettings.class).setup().get();
    }

    /** Taps get support and opens the feedback activity the settings screen asked for. */
    private PrivelioFeedbackActivity openFeedback() {
        Preference support = settings.findPreference("get_support_preferencescreen");
        support.getOnPreferenceClickListener().onPreferenceClick(support);
        Intent started = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals(PrivelioFeedbackActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PrivelioFeedbackActivity.class, started).setup().get();
    }

    private static void fill(Activity form, String email, String subject, String details) {
        ((EditText) form.findViewById(R.id.feedbackEmailAddress)).setText(email);
        ((EditText) form.findViewById(R.id.feedbackSubject)).setText(subject);
        ((EditText) form.findViewById(R.id.feedbackDetails)).setText(details);
    }

    /** Hands the finished feedback activity's result back to the settings screen. */
    private void returnResult(Activity form) {
        assertTrue(form.isFinishing());
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** Waits for the dialog that follows the progress dialog of a send. */
    private static void awaitAnswer() throws InterruptedException {
        TestStub.await("the answer", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    }

    private static void clickDone(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void sentFeedbackShowsItsCodeOnTheSettingsScreen() throws Exception {
        PrivelioFeedbackActivity form = openFeedback();
        fill(form, "user@example.com", "", "The suggestions strip should learn my words");
        ((RadioButton) form.findViewById(R.id.feedbackHintIdea)).performClick();
        form.findViewById(R.id.feedbackSendButton).performClick();

        awaitAnswer();
        Map<String, String> sent = stub.getFeedbacks().get(stub.getFeedbacks().size() - 1);
        assertEquals("Idea", sent.get("hint"));
        assertEquals("The suggestions strip should", sent.get("subject"));
        assertTrue(sent.get("snapshot").contains("\"packageId\":\"com.nordetia.android.ike.full\""));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[1] Thank you for your feedback.", message(done));
        clickDone(done);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        returnResult(form);
        assertEquals("[1] Thank you for your feedback.", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("[1] Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidEmailOrMissingDetailsShowAPopupAndSendNothing() throws Exception {
        int sentBefore = stub.getFeedbacks().size();
        PrivelioFeedbackActivity form = openFeedback();
        fill(form, "not an address", "Subject", "Details");
        form.findViewById(R.id.feedbackSendButton).performClick();
        assertEquals("Please enter a valid e-mail address.", message(ShadowAlertDialog.getLatestAlertDialog()));

        fill(form, "user@example.com", "Subject", "");
        form.findViewById(R.id.feedbackSendButton).performClick();
        assertEquals("Please enter some details.", message(ShadowAlertDialog.getLatestAlertDialog()));

        Thread.sleep(300);
        assertEquals(sentBefore, stub.getFeedbacks().size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void unreachableServerReturnsTheErrorToTheSettingsScreen() throws Exception {
        String basePath = Privelio.getTransport().getBasePath();
        Privelio.getTransport().setBasePath("http://127.0.0.1:1");
        try {
            PrivelioFeedbackActivity form = openFeedback();
            fill(form, "user@example.com", "Crash", "It closed");
            form.findViewById(R.id.feedbackSendButton).performClick();
            awaitAnswer();
            clickDone(ShadowAlertDialog.getLatestAlertDialog());

            assertEquals(PrivelioFeedbackActivity.RESULT_ERROR, shadowOf(form).getResultCode());
            returnResult(form);
            assertEquals("Unable to process the servers response.", message(ShadowAlertDialog.getLatestAlertDialog()));
            assertEquals("Unable to process the servers response.", ShadowToast.getTextOfLatestToast());
        } finally {
            Privelio.getTransport().setBasePath(basePath);
        }
    }

    @Test
    public void cancelTellsTheSettingsScreen() {
        PrivelioFeedbackActivity form = openFeedback();
        form.findViewById(R.id.feedbackCancelButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        returnResult(form);
        assertEquals("Feedback Cancelled", ShadowToast.getTextOfLatestToast());
    }
}
