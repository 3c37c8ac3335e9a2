package privelio.sdk.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.nordetia.android.ike.full.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import privelio.stub.PrivelioStubServer;
import privelio.stub.TestStub;

/**
 * The feedback dialog fragment in a host activity of the SDK's caller.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogFragmentTest {

    public static class Host extends FragmentActivity implements PrivelioFeedbackCallback {
        String sent;
        String error;

        @Override
        public void onPrivelioFeedbackSent(String code, String message) {
            sent = "[" + code + "] " + message;
        }

        @Override
        public void onPrivelioFeedbackError(String message) {
            error = message;
        }

        @Override
        public void onPrivelioFeedbackCancelled() {
        }
    }

    @Test
    public void storedEmailIsUsedAndTheHostIsToldOfTheSend() throws Exception {
        PrivelioStubServer stub = TestStub.get();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(host).edit().putString("privelio_user_email", "me@example.com").commit();
        PrivelioFeedbackDialogFragment dialog = PrivelioFeedbackDialogFragment.get(1);
        dialog.show(host.getSupportFragmentManager(), "feedback");
        host.getSupportFragmentManager().executePendingTransactions();

        View form = dialog.getView();
        EditText email = (EditText) form.findViewById(R.id.feedbackEmailAddress);
        assertEquals(View.GONE, email.getVisibility());
        email.setText("a b(c)@example.com");
        assertEquals("abc@example.com", email.getText().toString());
        email.setText("me@example.com");

        ((EditText) form.findViewById(R.id.feedbackSubject)).setText("Thanks");
        ((EditText) form.findViewById(R.id.feedbackDetails)).setText("Works well");
        ((RadioButton) form.findViewById(R.id.feedbackHintPraise)).performClick();
        form.findViewById(R.id.feedbackSendButton).performClick();

        TestStub.await("the host's callback", () -> host.sent != null);
        assertEquals("[1] Thank you for your feedback.", host.sent);
        assertNull(host.error);
        Map<String, String> received = stub.getFeedbacks().get(0);
        assertEquals("me@example.com", received.get("requester"));
        assertEquals("Praise", received.get("hint"));
    }
}
