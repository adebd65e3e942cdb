// Stand-in for Google Play services, which is not served here and runs in another app on a device.
// Steps come in only through recordSteps, which tests call; they are kept in a preferences file of
// the app, as the device's fitness store.
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.result.DailyTotalResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class HistoryApi {
    private static final String STORE = "fitness_history";
    /** The status Play services gives a call on a client that isn't connected. */
    private static final int API_NOT_CONNECTED = 17;

    /** Records steps walked now. */
    public void recordSteps(Context context, int steps) {
        SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        String now = String.valueOf(System.currentTimeMillis());
        store.edit().putInt(now, store.getInt(now, 0) + steps).commit();
    }

    /** Today's total of the steps recorded since local midnight. */
    public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
        if (!client.isConnected()) {
            return new PendingResult<>(new DailyTotalResult(new Status(API_NOT_CONNECTED), null));
        }
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        boolean any = false;
        int total = 0;
        Map<String, ?> records = client.getContext()
                .getSharedPreferences(STORE, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> record : records.entrySet()) {
            if (Long.parseLong(record.getKey()) >= midnight.getTimeInMillis()) {
                any = true;
                total += (Integer) record.getValue();
            }
        }
        List<DataPoint> points = new ArrayList<>();
        if (any) {
            points.add(new DataPoint(Field.FIELD_STEPS, new Value(total)));
        }
        return new PendingResult<>(new DailyTotalResult(Status.SUCCESS, new DataSet(points)));
    }
}
