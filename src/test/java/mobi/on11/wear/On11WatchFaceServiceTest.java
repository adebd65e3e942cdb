/*
 * Runs the watch face on a WatchHost, a 320x320 bitmap that the engine draws into, and checks the
 * result by sampling pixels: ring colours at chosen angles, and counts of white glyphs in the time
 * rows (125 to 195) and the step rows (230 to 265). The local hour is steered by replacing the
 * default time zone, and steps come from the HistoryApi stub's recordSteps. WatchHost.tick
 * advances the main looper two seconds, so the once-a-second step read completes and is drawn;
 * idle alone delivers only what is already posted. After each test the original zone is restored
 * and every Play services client is disconnected.
 */
package mobi.on11.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class On11WatchFaceServiceTest {
    private static final int BLACK = Color.BLACK;
    /**
     * The tests expect orange-red on the ring up to a point that grows with the steps, and green
     * beyond it: 2500 steps give orange-red at 45° and green at 100°, and 5000 give orange-red at
     * 135° and green at 200°.
     */
    private static final int GREEN = Color.rgb(0x99, 0xCC, 0);
    private static final int ORANGE_RED = Color.rgb(255, 0x3D, 0);

    /**
     * Read when each test instance is built, before any test changes the zone, so that restore()
     * can put it back.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        TimeZone.setDefault(mZone);
        WatchHost.disconnectAll();
    }

    /** Makes the default time zone one where it is now that hour of the day. */
    private static void setHourOfDay(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is the wanted hour minus the current UTC hour, in milliseconds. At 10:xx UTC,
        // hour 15 gives +5 h, or 18000000 ms; at 20:xx UTC, hour 9 gives -11 h.
        TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600000, "test"));
    }

    private void walk(int steps) {
        // Steps go into the stub's store under the current millisecond; the tests show them on the
        // watch only after a tick.
        Fitness.HistoryApi.recordSteps(mContext, steps);
    }

    /** Sends the hour format to every watch, as the phone does, without storing it. */
    private static void sendHourFormat(final byte format) {
        final GoogleApiClient phone = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Wearable.API).build();
        phone.connect();
        WatchHost.idle();
        // The first idle completed the connect; this callback is posted, so the second idle runs
        // it and the sends. The phone activity shares this application's preferences file, so
        // sending directly, without the activity, leaves any stored value to the watch alone.
        Wearable.NodeApi.getConnectedNodes(phone).setResultCallback(
                (NodeApi.GetConnectedNodesResult result) -> {
                    for (Node node : result.getNodes()) {
                        Wearable.MessageApi.sendMessage(phone, node.getId(), "/configure",
                                new byte[] {format});
                    }
                });
        WatchHost.idle();
    }

    private boolean watchStored24Hour() {
        return mContext.getSharedPreferences("On11forWearPrefs", Context.MODE_PRIVATE)
                .getBoolean("24-Hour", false);
    }

    @Test
    public void drawsTheRingTheProgressTheTimeAndTheSteps() {
        // At hour 15 the 12-hour time shows six glyphs, and 2500 steps show four glyphs in the
        // step rows; pixel (1, 1) checks the black background.
        setHourOfDay(15);
        walk(2500);
        WatchHost watch = new WatchHost();
        WatchHost.tick();
        assertEquals(BLACK, watch.screen.getPixel(1, 1));
        assertEquals(ORANGE_RED, watch.ring(45, 0));
        assertEquals(GREEN, watch.ring(100, 0));
        assertEquals(GREEN, watch.ring(180, 0));
        assertEquals(6, watch.glyphs(125, 195));
        assertEquals(4, watch.glyphs(230, 265));
    }

    @Test
    public void stepsRefreshOnceASecond() {
        // With no steps recorded, the step rows hold one glyph and the ring is green at 45°.
        WatchHost watch = new WatchHost();
        assertEquals(1, watch.glyphs(230, 265));
        assertEquals(GREEN, watch.ring(45, 0));

        walk(2500);
        WatchHost.tick();
        assertEquals(ORANGE_RED, watch.ring(45, 0));

        // After the first connected Fit client is dropped, the 5000 steps now recorded are not
        // shown: 135° stays green and the ring keeps its 2500-step arc.
        Fitness.HISTORY_API.getConnectedClients().get(0).disconnect();
        walk(2500);
        WatchHost.tick();
        assertEquals(ORANGE_RED, watch.ring(45, 0));
        assertEquals(GREEN, watch.ring(135, 0));
    }

    @Test
    public void ambientModeDrawsPlainlyAndPausesTheStepsUntilItEnds() {
        walk(2500);
        WatchHost watch = new WatchHost();
        watch.engine.onAmbientModeChanged(true);
        // Every pixel is scanned, because ambient drawing is expected to use only black and white.
        // The arc at 45° is white but thin, black four pixels in, where the interactive ring is
        // orange-red.
        for (int x = 0; x < WatchHost.SIZE; x++) {
            for (int y = 0; y < WatchHost.SIZE; y++) {
                int pixel = watch.screen.getPixel(x, y);
                assertTrue(pixel == Color.BLACK || pixel == Color.WHITE);
            }
        }
        assertEquals(BLACK, watch.ring(180, 0));
        assertEquals(Color.WHITE, watch.ring(45, 0));
        assertEquals(BLACK, watch.ring(45, 4));

        walk(2500);
        WatchHost.tick();
        // The red fill is redrawn by onTimeTick alone. The black at 135° shows that steps walked
        // during ambient are not read until it ends.
        watch.screen.eraseColor(Color.RED);
        watch.engine.onTimeTick();
        assertEquals(BLACK, watch.screen.getPixel(1, 1));
        assertEquals(BLACK, watch.ring(135, 0));

        // Leaving ambient and ticking reads the steps again: 5000 reach 135° in orange-red, and
        // 200° is still green.
        watch.engine.onAmbientModeChanged(false);
        WatchHost.tick();
        assertEquals(GREEN, watch.ring(200, 0));
        assertEquals(ORANGE_RED, watch.ring(135, 0));
        assertEquals(ORANGE_RED, watch.ring(45, 4));
    }

    @Test
    public void appliesAndStoresTheHourFormatReceivedWhileVisible() {
        setHourOfDay(15);
        WatchHost watch = new WatchHost();
        // A format sent while hidden is expected to be ignored: after the face is shown again and
        // ticks, 15:xx still draws six glyphs and nothing is stored.
        watch.engine.onVisibilityChanged(false);
        sendHourFormat((byte) 1);
        watch.engine.onVisibilityChanged(true);
        WatchHost.tick();
        assertEquals(6, watch.glyphs(125, 195));
        assertFalse(watchStored24Hour());

        // Sent while visible, the same byte gives five glyphs and is stored, so a new WatchHost
        // also starts in 24-hour.
        sendHourFormat((byte) 1);
        WatchHost.tick();
        assertEquals(5, watch.glyphs(125, 195));
        assertTrue(watchStored24Hour());
        assertEquals(5, new WatchHost().glyphs(125, 195));
    }

    private int timeZoneReceivers() {
        // Counts the receivers registered for the time-zone broadcast, using Robolectric's shadow
        // of the application.
        return shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(Intent.ACTION_TIMEZONE_CHANGED)).size();
    }

    @Test
    public void followsTheTimeZoneWhileVisibleAndLetsAllGoWhenDestroyed() {
        setHourOfDay(9);
        WatchHost watch = new WatchHost();
        watch.engine.onVisibilityChanged(true);
        assertEquals(1, timeZoneReceivers());

        // After the zone moves to hour 15 and the broadcast is sent, the screen must match, pixel
        // for pixel, a watch started fresh in the new zone; this shows the receiver applied it.
        setHourOfDay(15);
        mContext.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        WatchHost.tick();
        WatchHost startedThere = new WatchHost();
        assertTrue(watch.screen.sameAs(startedThere.screen));
        // The second watch is destroyed at once, so that its registrations and clients are not
        // counted in the checks below.
        startedThere.engine.onDestroy();

        // Hiding unregisters the receiver, and destroy while visible must unregister it too. The
        // red fill that survives a tick shows that no frame is drawn after destroy.
        watch.engine.onVisibilityChanged(false);
        assertEquals(0, timeZoneReceivers());
        watch.engine.onVisibilityChanged(true);
        watch.engine.onDestroy();
        assertEquals(0, timeZoneReceivers());
        watch.screen.eraseColor(Color.RED);
        WatchHost.tick();
        assertEquals(Color.RED, watch.screen.getPixel(1, 1));
        assertTrue(Wearable.API.getConnectedClients().isEmpty());
        assertTrue(Fitness.HISTORY_API.getConnectedClients().isEmpty());
    }

    @Test
    public void flippingThePhoneSwitchMakesTheWatchDraw24HourTime() {
        setHourOfDay(15);
        WatchHost watch = new WatchHost();
        assertEquals(6, watch.glyphs(125, 195));
        // Activity and watch face run in one process here, so the switch click reaches the watch
        // through the Wearable stub, and after a tick 15:xx draws five glyphs.
        Robolectric.setupActivity(On11ConfigurationActivity.class)
                .findViewById(R.id.hourSwitch).performClick();
        WatchHost.tick();
        assertEquals(5, watch.glyphs(125, 195));
    }
}
