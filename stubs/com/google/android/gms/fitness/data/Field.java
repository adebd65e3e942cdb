// Stand-in for Google Play services, which is not served here and runs in another app on a device.
package com.google.android.gms.fitness.data;

public class Field {
    public static final Field FIELD_STEPS = new Field();
}
