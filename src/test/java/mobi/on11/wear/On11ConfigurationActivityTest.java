/*
 * Drives the phone's settings screen under Robolectric and checks what it shows, stores and sends
 * to watches. Each test opens the activity through one shared controller, then calls
 * WatchHost.idle, because the Play services stub reports connection results only when the main
 * looper runs. Watches are extra data-layer clients made by watch() that collect every
 * MessageEvent they receive. A connection failure is forced by calling
 * GoogleApiClient.failNextConnection just before a click. After each test, disconnectAll empties
 * the static lists of connected clients, so that one test's clients are not counted in the next.
 */
package mobi.on11.wear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class On11ConfigurationActivityTest {

    /**
     * One controller per test instance; recreate() reuses it, and the activity it then returns
     * replaces the first one.
     */
    private final ActivityController<On11ConfigurationActivity> controller =
            Robolectric.buildActivity(On11ConfigurationActivity.class);

    @After
    public void disconnectAll() {
        WatchHost.disconnectAll();
    }

    private On11ConfigurationActivity open() {
        // setup() runs create, start and resume, and the idle after it delivers any connection
        // those steps posted.
        On11ConfigurationActivity activity = controller.setup().get();
        WatchHost.idle();
        return activity;
    }

    private static Switch hourSwitch(Activity activity) {
        return activity.findViewById(R.id.hourSwitch);
    }

    private static ConnectionResult signInRequired() {
        Context context = RuntimeEnvironment.getApplication();
        // The stub needs only a non-null PendingIntent for hasResolution() to be true, so that
        // startResolutionForResult goes through startIntentSenderForResult, which ShadowActivity
        // records.
        return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, PendingIntent.getActivity(
                context, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE));
    }

    /** A watch on the data layer that keeps the messages it receives. */
    private static List<MessageEvent> watch() {
        List<MessageEvent> received = new ArrayList<>();
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Wearable.API).build();
        // Idling runs the posted connect, so this client is connected before its listener is
        // added.
        client.connect();
        WatchHost.idle();
        Wearable.MessageApi.addListener(client, received::add);
        return received;
    }

    @Test
    public void opensWithItsViewsAndTheStoredHourFormatWithoutSendingIt() {
        On11ConfigurationActivity activity = open();
        assertNotNull(activity.findViewById(R.id.fitImageButton));
        assertNotNull(activity.findViewById(R.id.authenticateButton));
        assertFalse(hourSwitch(activity).isChecked());

        // The watch listens before the stored value changes, so the empty list at the end shows
        // that opening with a stored 24-hour setting sends nothing, and not merely that no watch
        // was listening.
        List<MessageEvent> received = watch();
        activity.getSharedPreferences("On11forWearPrefs", Context.MODE_PRIVATE)
                .edit().putBoolean("24-Hour", true).commit();
        // A second activity is opened because the checked state is expected to come from the
        // stored value at startup.
        assertTrue(hourSwitch(Robolectric.setupActivity(On11ConfigurationActivity.class)).isChecked());
        WatchHost.idle();
        assertTrue(received.isEmpty());
    }

    @Test
    public void eitherButtonAuthenticatesWithGoogleFit() {
        On11ConfigurationActivity activity = open();
        activity.findViewById(R.id.authenticateButton).performClick();
        WatchHost.idle();
        assertEquals("Authenticated!", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.fitImageButton).performClick();
        // This count is checked without idling, so the second toast must appear on the click
        // itself, with the Fit client already connected by the first click.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aFailureWithAResolutionStartsItOnceAndRetriesOnSuccess() {
        On11ConfigurationActivity activity = open();
        // The stub uses up the failure at the next connect of any client, so it is set right
        // before each click.
        GoogleApiClient.failNextConnection(signInRequired());
        activity.findViewById(R.id.fitImageButton).performClick();
        WatchHost.idle();
        ShadowActivity.IntentSenderRequest resolution = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(1, resolution.requestCode);

        GoogleApiClient.failNextConnection(signInRequired());
        activity.findViewById(R.id.authenticateButton).performClick();
        WatchHost.idle();
        // assertSame shows that a second failure, while the first resolution is pending, starts no
        // new one: the last request is still the object from before.
        assertSame(resolution, shadowOf(activity).getLastIntentSenderRequest());

        // After recreate, the test expects the new activity to know a resolution is pending, so a
        // further failure starts nothing and shows no toast.
        activity = controller.recreate().get();
        WatchHost.idle();
        GoogleApiClient.failNextConnection(signInRequired());
        activity.findViewById(R.id.authenticateButton).performClick();
        WatchHost.idle();
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Request code 1 with RESULT_OK is the completed sign-in; no failure is set, so the
        // retried connection succeeds in the stub and the toast appears.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        WatchHost.idle();
        assertEquals("Authenticated!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailureWithoutAResolutionShowsTheErrorDialog() {
        On11ConfigurationActivity activity = open();
        // A null resolution makes hasResolution() false, which is the case that falls through to
        // the error dialog.
        GoogleApiClient.failNextConnection(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
        activity.findViewById(R.id.authenticateButton).performClick();
        WatchHost.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void flippingTheSwitchStoresAndSendsTheHourFormatToEveryWatch() {
        // Both watches connect before the activity opens, so both are present when the switch is
        // flipped.
        List<MessageEvent> first = watch();
        List<MessageEvent> second = watch();
        On11ConfigurationActivity activity = open();
        hourSwitch(activity).performClick();
        WatchHost.idle();
        assertTrue(activity.getSharedPreferences("On11forWearPrefs", Context.MODE_PRIVATE)
                .getBoolean("24-Hour", false));
        for (List<MessageEvent> received : List.of(first, second)) {
            assertEquals(1, received.size());
            assertEquals("/configure", received.get(0).getPath());
            // The payload is one byte: 1 for the 24-hour format, and 0 after the second flip.
            assertArrayEquals(new byte[] {1}, received.get(0).getData());
        }

        hourSwitch(activity).performClick();
        WatchHost.idle();
        assertArrayEquals(new byte[] {0}, first.get(1).getData());
    }

    @Test
    public void closingDisconnectsBothClients() {
        // The click connects the Fit client before closing, so an empty Fitness list afterwards
        // shows that destroy disconnected it, not that it never connected.
        open().findViewById(R.id.authenticateButton).performClick();
        WatchHost.idle();
        controller.pause().stop().destroy();
        assertTrue(Fitness.HISTORY_API.getConnectedClients().isEmpty());
        assertTrue(Wearable.API.getConnectedClients().isEmpty());
    }
}
