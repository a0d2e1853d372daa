/*
 * An image reference with source and alt text. Both default to an empty string and have package
 * access, so the other model classes in this package read src directly.
 */
package com.bravavio.vrinorandroid.model.objects;

import android.util.Log;

public class VLImage {

    String src = "";

    String alt = "";

    private final static String TAG = "VLImage";

    public String getSrc() {
        // An empty src is reported as null, so callers test for a missing image with one null
        // check.
        return (src.length() > 0) ? src : null;
    }

    @Override
    public int hashCode() {
        return src.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (!(o instanceof VLImage)) {
            return false;
        }
        VLImage objectToCheck = (VLImage)o;

        // Both src and alt must match; hashCode uses src alone, which equal images share.
        if (!src.equals(objectToCheck.src)) {
            Log.i(TAG, "src not same");
        }
        else {
            if(!alt.equals(objectToCheck.alt)) {
                Log.i(TAG, "alt not same");
            }
            else {
                result = true;
            }
        }

        return result;

    }
}
