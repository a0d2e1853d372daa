/*
 * Holds three float components that the activity uses as view angles in degrees, and can be sent
 * between Android components as a Parcelable.
 */
package com.bravavio.library.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class MTVector implements Parcelable {

    public float x;
    public float y;
    public float z;

    public MTVector() {
    }

    public MTVector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * @param inRadians the components are given in radians and are kept in degrees
     */
    public MTVector(float x, float y, float z, boolean inRadians) {
        this(x, y, z);
        // The conversion runs after the plain constructor has stored the values; for example, an x
        // of π/2 becomes about 90.
        if (inRadians) {
            this.x = (float) Math.toDegrees(x);
            this.y = (float) Math.toDegrees(y);
            this.z = (float) Math.toDegrees(z);
        }
    }

    /**
     * Reads the components in the order x, y, z, the same order writeToParcel writes them;
     * changing one order without the other swaps the components.
     */
    private MTVector(Parcel in) {
        this(in.readFloat(), in.readFloat(), in.readFloat());
    }

    public static Creator<MTVector> CREATOR = new Creator<MTVector>() {
        public MTVector createFromParcel(Parcel in) {
            return new MTVector(in);
        }

        public MTVector[] newArray(int size) {
            return new MTVector[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(x);
        out.writeFloat(y);
        out.writeFloat(z);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
