// Stand-in for Google Play services, which is not served here and runs in another app on a device.
package com.google.android.gms.fitness.data;

/** One reading of one field. */
public class DataPoint {
    private final Field mField;
    private final Value mValue;

    public DataPoint(Field field, Value value) {
        mField = field;
        mValue = value;
    }

    public Value getValue(Field field) {
        if (field != mField) {
            throw new IllegalArgumentException("This data point has no such field");
        }
        return mValue;
    }
}
