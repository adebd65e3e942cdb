// Stand-in for the Wear watch-face library, which is not served here: the style a watch face asks
// of the system UI, kept as the values that the builder was given.
package android.support.wearable.watchface;

import android.app.Service;
import android.os.Bundle;

public class WatchFaceStyle {
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int PEEK_MODE_SHORT = 1;
    public static final int PEEK_OPACITY_MODE_TRANSLUCENT = 1;

    private final Bundle mValues;

    private WatchFaceStyle(Bundle values) {
        mValues = values;
    }

    public static class Builder {
        private final Bundle mValues = new Bundle();

        public Builder(Service service) {
        }

        private Builder put(String key, int value) {
            mValues.putInt(key, value);
            return this;
        }

        public Builder setAmbientPeekMode(int mode) {
            return put("ambientPeekMode", mode);
        }

        public Builder setBackgroundVisibility(int visibility) {
            return put("backgroundVisibility", visibility);
        }

        public Builder setCardPeekMode(int mode) {
            return put("cardPeekMode", mode);
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            return put("hotwordIndicatorGravity", gravity);
        }

        public Builder setPeekOpacityMode(int mode) {
            return put("peekOpacityMode", mode);
        }

        public Builder setShowSystemUiTime(boolean show) {
            return put("showSystemUiTime", show ? 1 : 0);
        }

        public Builder setShowUnreadCountIndicator(boolean show) {
            return put("showUnreadCountIndicator", show ? 1 : 0);
        }

        public Builder setStatusBarGravity(int gravity) {
            return put("statusBarGravity", gravity);
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(new Bundle(mValues));
        }
    }
}
