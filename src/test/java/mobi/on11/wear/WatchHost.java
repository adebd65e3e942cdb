package mobi.on11.wear;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.SurfaceHolder;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.time.Duration;

/** Does the Wear system's part for the watch face: a 320x320 screen, its engine made visible. */
class WatchHost {
    static final int SIZE = 320;

    final Bitmap screen = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
    final CanvasWatchFaceService.Engine engine =
            Robolectric.setupService(On11WatchFaceService.class).onCreateEngine();

    WatchHost() {
        engine.onCreate(holderOver(screen));
        engine.onVisibilityChanged(true);
        idle();
    }

    /** A surface holder whose canvas draws into the bitmap. */
    static SurfaceHolder holderOver(Bitmap bitmap) {
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "lockCanvas":
                            return new Canvas(bitmap);
                        case "getSurfaceFrame":
                            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        case "isCreating":
                            return false;
                        default:
                            return null;
                    }
                });
    }

    /** Ends the connections that a test left open, so that the next one starts alone. */
    static void disconnectAll() {
        for (Api api : new Api[] {Wearable.API, Fitness.HISTORY_API}) {
            for (GoogleApiClient client : api.getConnectedClients()) {
                client.disconnect();
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the one-second loop read the steps and draw them: a read shows at the next frame. */
    static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The colour on the ring's centre line, degrees clockwise from 12 o'clock, inset px inward. */
    int ring(double degrees, int inset) {
        double radius = SIZE / 2 - 6 - inset;
        double angle = Math.toRadians(degrees);
        return screen.getPixel((int) Math.round(SIZE / 2 + radius * Math.sin(angle)),
                (int) Math.round(SIZE / 2 - radius * Math.cos(angle)));
    }

    /** How many separate white glyphs stand in these rows: "15:42" has 5, "03:42·" has 6. */
    int glyphs(int top, int bottom) {
        int glyphs = 0;
        boolean inGlyph = false;
        for (int x = 20; x < SIZE - 20; x++) {
            boolean ink = false;
            for (int y = top; y < bottom && !ink; y++) {
                int c = screen.getPixel(x, y);
                ink = Color.red(c) > 128 && Color.green(c) > 128 && Color.blue(c) > 128;
            }
            if (ink && !inGlyph) {
                glyphs++;
            }
            inGlyph = ink;
        }
        return glyphs;
    }
}
