// Stand-in for Google Play services, which is not served here and runs in another app on a device.
package com.google.android.gms.fitness.data;

public class Value {
    private final int mValue;

    public Value(int value) {
        mValue = value;
    }

    public int asInt() {
        return mValue;
    }
}
