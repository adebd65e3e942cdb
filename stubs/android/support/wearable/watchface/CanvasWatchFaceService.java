// Stand-in for the Wear watch-face library, which is not served here: it keeps what the watch-face
// host tells an engine and draws a frame onto the holder's canvas when asked to.
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WallpaperService {

    public class Engine extends WallpaperService.Engine {
        private SurfaceHolder mHolder;
        private boolean mVisible;
        private boolean mAmbient;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mHolder = holder;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mVisible = visible;
        }

        @Override
        public boolean isVisible() {
            return mVisible;
        }

        /** Called by the host when the watch enters or leaves ambient mode. */
        public void onAmbientModeChanged(boolean inAmbientMode) {
            mAmbient = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return mAmbient;
        }

        /** Called by the host once a minute. */
        public void onTimeTick() {
        }

        /** No system UI draws here, so the style is not kept. */
        public void setWatchFaceStyle(WatchFaceStyle style) {
        }

        /** Draws a frame now; with no canvas to draw on, nothing is drawn. */
        public void invalidate() {
            Canvas canvas = mHolder == null ? null : mHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, mHolder.getSurfaceFrame());
            } finally {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }
    }
}
