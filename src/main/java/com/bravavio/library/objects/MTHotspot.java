/*
 * Holds a hotspot's position, rotation and scale as three MTVector values and lets Android pass it
 * between components as a Parcelable. writeToParcel and the private parcel constructor must handle
 * the fields in the same order (position, rotation, scale), or values land in the wrong field.
 */
package com.bravavio.library.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class MTHotspot implements Parcelable {

    private MTVector position;
    private MTVector rotation;
    private MTVector scale;

    /**
     * Starts with three fresh vectors so a default hotspot has no null fields.
     */
    public MTHotspot() {
        position = new MTVector();
        rotation = new MTVector();
        scale = new MTVector();
    }

    /**
     * Stores the given vectors themselves, not copies, so later changes to them show through.
     */
    public MTHotspot(MTVector position, MTVector rotation, MTVector scale) {
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
    }

    private MTHotspot(Parcel parcel) {
        // The class loader of MTHotspot is passed so the nested MTVector entries can be recreated.
        position = parcel.readParcelable(getClass().getClassLoader());
        rotation = parcel.readParcelable(getClass().getClassLoader());
        scale = parcel.readParcelable(getClass().getClassLoader());
    }

    public static Creator<MTHotspot> CREATOR
            = new Creator<MTHotspot>() {
        public MTHotspot createFromParcel(Parcel in) {
            return new MTHotspot(in);
        }

        public MTHotspot[] newArray(int size) {
            return new MTHotspot[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(position, flags);
        out.writeParcelable(rotation, flags);
        out.writeParcelable(scale, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Returns the stored instance, so changing it changes this hotspot.
     */
    public MTVector getPosition() {
        return position;
    }

    public void setPosition(MTVector position) {
        this.position = position;
    }

    public MTVector getRotation() {
        return rotation;
    }

    public void setRotation(MTVector rotation) {
        this.rotation = rotation;
    }

    public MTVector getScale() {
        return scale;
    }

    public void setScale(MTVector scale) {
        this.scale = scale;
    }
}
