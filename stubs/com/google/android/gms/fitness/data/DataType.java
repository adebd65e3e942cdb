// Stand-in for Google Play services, which is not served here and runs in another app on a device.
package com.google.android.gms.fitness.data;

public class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType();
}
