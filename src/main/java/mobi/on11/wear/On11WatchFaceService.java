/*
 * Draws a digital watch face with the time centred on screen, today's step count below it, and a
 * ring whose arc fills in proportion to steps against a fixed goal. While the face is visible and
 * interactive, a handler message repeats once per second. Each time, it asks the fitness history
 * service for the daily step total and redraws. The total arrives asynchronously and is stored in
 * a field that the next draw reads. In ambient mode the loop stops, the paints lose anti-aliasing
 * and change color, and redraws come only from the framework's time ticks; a paired device can
 * switch 12- or 24-hour display by message, and the choice is saved in shared preferences.
 */
package mobi.on11.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;
import android.view.SurfaceHolder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Digital watch face showing the time and today's step count, with a ring tracking progress
 * towards the step goal. In ambient mode, drawing is done without anti-aliasing.
 */
public class On11WatchFaceService extends CanvasWatchFaceService {
    private static final String TAG = "On11WatchFaceService";
    private static final boolean D = false;

    private static final String PREFS_NAME = "On11forWearPrefs";

    /**
     * Update rate in milliseconds for interactive mode. We update once a second to refresh the
     * step count.
     */
    private static final long TIMER_UPDATE_RATE_MS = TimeUnit.SECONDS.toMillis(1);

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * Owns both API clients, the paints and the update handler. It implements the message listener
     * so it can receive configuration messages while the face is visible.
     */
    private class Engine extends CanvasWatchFaceService.Engine
            implements MessageApi.MessageListener {
        private static final String PATH_CONFIGURE = "/configure";

        private static final int MSG_UPDATE_TIME = 0;

        /**
         * The ring's sweep is steps divided by this goal times 360 degrees, so 2500 steps gives a
         * 90 degree arc and 10000 a full ring.
         */
        private static final int STEP_GOAL = 10000;

        /**
         * Used for the ring stroke and as an inset. The arc rectangle shrinks by half the stroke
         * on each side, so the stroke, which is centred on the path, stays within the drawing
         * area.
         */
        private static final float STROKE_WIDTH = 12f;

        private GoogleApiClient mWearableClient = new GoogleApiClient.Builder(
                On11WatchFaceService.this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                    }
                })
                .build();

        /**
         * Reads activity history under the default account, which readDailyTotal in
         * updateStepCount needs. It is connected in onCreate and disconnected in onDestroy.
         */
        private GoogleApiClient mFitnessClient = new GoogleApiClient.Builder(
                On11WatchFaceService.this)
                .addApi(Fitness.HISTORY_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .useDefaultAccount()
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                    }
                })
                .build();

        /**
         * Latest daily step total. The asynchronous result callback in updateStepCount writes it
         * and onDraw reads it; it keeps its last value when a read fails.
         */
        private int mStep = 0;

        private Calendar mCalendar = null;
        private SimpleDateFormat mDateFormat12 = null;
        private SimpleDateFormat mDateFormat24 = null;
        /**
         * Display format, loaded from preferences in onCreate and changed by configuration
         * messages.
         */
        private boolean mIs24 = false;

        private Paint mProgressCirclePaint = null;
        private Paint mStepCirclePaint = null;
        private Paint mTimeTextPaint = null;
        private Paint mStepTextPaint = null;
        private Paint mBackgroundPaint = null;

        /**
         * Tracks whether the time zone receiver is registered, so onVisibilityChanged and
         * onDestroy register and unregister it only once.
         */
        private boolean mTimeZoneReceiverRegistered = false;

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            // Messages reach this listener only while the face is visible, since
            // onVisibilityChanged adds and removes it.
            if (messageEvent.getPath().equals(PATH_CONFIGURE)) {
                byte[] data = messageEvent.getData();
                if (data != null) {
                    // A first byte of 1 selects 24-hour display and any other value selects
                    // 12-hour; the change shows at the next draw.
                    mIs24 = (data[0] == 1);
                    SharedPreferences prefs = On11WatchFaceService.this.getSharedPreferences(
                            PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Saved under the same key that onCreate reads, so the choice survives the
                    // engine being recreated.
                    editor.putBoolean("24-Hour", mIs24);
                    editor.apply();
                }
            }
        }

        private void updateStepCount() {
            // The read is asynchronous, so this method returns at once and mStep changes only when
            // the callback runs. The redraw the handler queues right after this call therefore
            // still shows the previous total.
            Fitness.HistoryApi.readDailyTotal(
                    mFitnessClient, DataType.TYPE_STEP_COUNT_DELTA).setResultCallback(
                    new ResultCallback<DailyTotalResult>() {
                        @Override
                        public void onResult(DailyTotalResult dailyTotalResult) {
                            if (dailyTotalResult.getStatus().isSuccess()) {
                                DataSet totalSet = dailyTotalResult.getTotal();
                                // An empty total set means no steps are recorded for today, so the
                                // count is reset to 0 rather than kept from an earlier read.
                                if (!totalSet.isEmpty()) {
                                    mStep = totalSet.getDataPoints().get(0)
                                            .getValue(Field.FIELD_STEPS).asInt();
                                } else {
                                    mStep = 0;
                                }
                            }
                        }
                    });
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            setWatchFaceStyle(new WatchFaceStyle.Builder(On11WatchFaceService.this)
                    .setAmbientPeekMode(0)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                    .setShowSystemUiTime(false)
                    .setShowUnreadCountIndicator(true)
                    .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .build());

            // Paints are created once here and changed in place by onAmbientModeChanged, so colors
            // and widths set here must match its interactive branch.
            mBackgroundPaint = new Paint();
            mBackgroundPaint.setARGB(255, 0, 0, 0);
            mBackgroundPaint.setAntiAlias(true);

            mProgressCirclePaint = new Paint();
            mProgressCirclePaint.setARGB(255, 255, 0x3D, 0);
            mProgressCirclePaint.setAntiAlias(true);
            mProgressCirclePaint.setStrokeWidth(STROKE_WIDTH);
            mProgressCirclePaint.setStyle(Paint.Style.STROKE);
            mProgressCirclePaint.setStrokeCap(Paint.Cap.ROUND);

            mStepCirclePaint = new Paint();
            mStepCirclePaint.setARGB(255, 0x99, 0xCC, 0);
            mStepCirclePaint.setAntiAlias(true);
            mStepCirclePaint.setStrokeWidth(STROKE_WIDTH);
            mStepCirclePaint.setStyle(Paint.Style.STROKE);
            mStepCirclePaint.setStrokeCap(Paint.Cap.ROUND);

            mTimeTextPaint = new Paint();
            mTimeTextPaint.setARGB(255, 255, 255, 255);
            mTimeTextPaint.setAntiAlias(true);
            mTimeTextPaint.setTextSize(64);
            mTimeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

            mStepTextPaint = new Paint();
            mStepTextPaint.setARGB(255, 255, 255, 255);
            mStepTextPaint.setAntiAlias(true);
            mStepTextPaint.setTextSize(28);
            mStepTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

            mCalendar = Calendar.getInstance();
            mDateFormat12 = new SimpleDateFormat("hh:mm");
            mDateFormat24 = new SimpleDateFormat("HH:mm");

            SharedPreferences prefs = On11WatchFaceService.this.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            // Defaults to 12-hour when no configuration message has been saved.
            mIs24 = prefs.getBoolean("24-Hour", false);

            // Both clients start connecting here; onVisibilityChanged adds the message listener
            // later.
            mWearableClient.connect();
            mFitnessClient.connect();
        }

        @Override
        public void onDestroy() {
            // Pending ticks are dropped first, so no queued message runs updateStepCount or
            // invalidate after the clients disconnect.
            mUpdateHandler.removeMessages(MSG_UPDATE_TIME);
            if (mTimeZoneReceiverRegistered) {
                mTimeZoneReceiverRegistered = false;
                unregisterReceiver(mTimeZoneReceiver);
            }
            Wearable.MessageApi.removeListener(mWearableClient, this);
            if (mWearableClient.isConnected() || mWearableClient.isConnecting()) {
                mWearableClient.disconnect();
            }
            if (mFitnessClient.isConnected() || mFitnessClient.isConnecting()) {
                mFitnessClient.disconnect();
            }
            super.onDestroy();
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In ambient mode the per-second handler is stopped, so this tick is what keeps the
            // displayed time current.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            if (inAmbientMode) {
                mBackgroundPaint.setAntiAlias(false);
                mProgressCirclePaint.setAntiAlias(false);
                mStepCirclePaint.setAntiAlias(false);
                mTimeTextPaint.setAntiAlias(false);
                mStepTextPaint.setAntiAlias(false);

                // The step ring takes the same opaque black as the background paint, leaving only
                // the progress arc visible, drawn at half stroke width (6 pixels).
                mProgressCirclePaint.setARGB(255, 255, 255, 255);
                mStepCirclePaint.setARGB(255, 0, 0, 0);
                mProgressCirclePaint.setStrokeWidth(STROKE_WIDTH / 2);

                mUpdateHandler.removeMessages(MSG_UPDATE_TIME);
                invalidate();
            } else {
                mBackgroundPaint.setAntiAlias(true);
                mProgressCirclePaint.setAntiAlias(true);
                mStepCirclePaint.setAntiAlias(true);
                mTimeTextPaint.setAntiAlias(true);
                mStepTextPaint.setAntiAlias(true);

                mProgressCirclePaint.setARGB(255, 255, 0x3D, 0);
                mStepCirclePaint.setARGB(255, 0x99, 0xCC, 0);
                mProgressCirclePaint.setStrokeWidth(STROKE_WIDTH);

                // Restarts the per-second loop that was stopped on entering ambient mode.
                mUpdateHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                if (!mTimeZoneReceiverRegistered) {
                    mTimeZoneReceiverRegistered = true;
                    IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
                    registerReceiver(mTimeZoneReceiver, filter);
                }
                // A fresh calendar is taken because time may have moved on while the face was
                // hidden.
                mCalendar = Calendar.getInstance();
                // Starts the loop at once. The handler reschedules itself only while visible and
                // interactive, so hiding the face or the removeMessages call below ends it.
                mUpdateHandler.sendEmptyMessage(MSG_UPDATE_TIME);
                Wearable.MessageApi.addListener(mWearableClient, this);
            } else {
                if (mTimeZoneReceiverRegistered) {
                    mTimeZoneReceiverRegistered = false;
                    unregisterReceiver(mTimeZoneReceiver);
                }
                mUpdateHandler.removeMessages(MSG_UPDATE_TIME);
                Wearable.MessageApi.removeListener(mWearableClient, this);
            }
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            mCalendar = Calendar.getInstance();
            // The formats keep the time zone they were made in, so they take the calendar's.
            mDateFormat12.setTimeZone(mCalendar.getTimeZone());
            mDateFormat24.setTimeZone(mCalendar.getTimeZone());

            int width = bounds.width();
            int height = bounds.height();

            int shortestSide = (width < height) ? width : height;
            // On a square canvas the difference is 0 and the ring spans the whole shortest side.
            // For a 320 by 290 canvas and bounds, the difference is 30, minBound is 30 and
            // maxBound is 260. With the 6 pixel half-stroke inset, the arc rectangle then runs
            // from 36 to 254 on both axes.
            int difference = Math.abs(canvas.getWidth() - canvas.getHeight());
            int minBound = difference;
            int maxBound = shortestSide - difference;

            // Draw the background.
            canvas.drawRect(0, 0, bounds.width(), bounds.height(), mBackgroundPaint);

            RectF rect = new RectF(
                    minBound + STROKE_WIDTH / 2, minBound + STROKE_WIDTH / 2,
                    maxBound - STROKE_WIDTH / 2, maxBound - STROKE_WIDTH / 2);
            // The full background ring is drawn first, then the progress arc over it. The arc
            // starts at the top (-90 degrees) and sweeps clockwise; 5000 steps give 180 degrees.
            canvas.drawArc(rect, -90, 360, false, mStepCirclePaint);
            canvas.drawArc(rect, -90, 360f * mStep / STEP_GOAL, false, mProgressCirclePaint);

            Rect timeBounds = new Rect();
            String text = mIs24 ? mDateFormat24.format(mCalendar.getTime())
                    : mDateFormat12.format(mCalendar.getTime());
            // Bounds are measured before the PM marker is appended, so centering uses the digits
            // only and the marker extends to the right.
            mTimeTextPaint.getTextBounds(text, 0, text.length(), timeBounds);
            // Hours 12 to 23 count as PM; in 24-hour mode no marker is added.
            boolean isPM = !mIs24 && mCalendar.get(Calendar.HOUR_OF_DAY) > 11;
            if (isPM) {
                text = text + "\u00b7";
            }
            // Adding the text height to the canvas height before halving places the baseline so
            // the measured glyph box is vertically centred.
            canvas.drawText(text, (width - timeBounds.width()) / 2f, (height + timeBounds.height()) / 2f, mTimeTextPaint);

            Rect stepBounds = new Rect();
            text = String.valueOf(mStep);
            mStepTextPaint.getTextBounds(text, 0, text.length(), stepBounds);
            // The baseline comes from the canvas height, the difference and both text heights. For
            // example, with height 320, difference 0, time text 46 pixels high and step text 20
            // pixels high, it is 0 + 240 + 11.5 - 6 + 10 = 255.5, below the time baseline at 183.
            canvas.drawText(text, (width - stepBounds.width()) / 2f, -0.5f * difference + 0.75f * height + 0.25f * timeBounds.height() - STROKE_WIDTH / 2 + 0.5f * stepBounds.height(), mStepTextPaint);
        }

        /**
         * Handle updating the step count and redrawing periodically in interactive mode.
         */
        final Handler mUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        updateStepCount();
                        invalidate();
                        // The loop reschedules only while visible and interactive; otherwise it
                        // ends after this redraw, until onVisibilityChanged or
                        // onAmbientModeChanged restarts it.
                        if (isVisible() && !isInAmbientMode()) {
                            long timeMs = System.currentTimeMillis();
                            // Aligns the next tick to the next whole second: at 12345678 ms the
                            // remainder is 678, so the delay is 322 ms.
                            long delayMs = TIMER_UPDATE_RATE_MS
                                    - (timeMs % TIMER_UPDATE_RATE_MS);
                            mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        private final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Replacing the calendar picks up the new default time zone. onDraw also fetches a
                // new calendar on every frame and passes its zone to both formats.
                mCalendar = Calendar.getInstance();
            }
        };
    }
}
