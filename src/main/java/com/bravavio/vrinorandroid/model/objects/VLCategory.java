/*
 * A named category with an image, compared by both and hashed by name.
 */
package com.bravavio.vrinorandroid.model.objects;

import android.util.Log;

public class VLCategory {
    private static String TAG = "VLCategory";

    public String name = "";
    public VLImage categoryimage = new VLImage();


    public String getCategoryImageURL() {
        return categoryimage.getSrc();
    }

    @Override
    public int hashCode() {
        // Hashing only name agrees with equals, which needs equal names first.
        return name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (!(o instanceof VLCategory)) {
            return false;
        }
        VLCategory objectToCheck = (VLCategory)o;

        // Only the first difference is logged; the image is not compared when the names differ.
        if (!name.equals(objectToCheck.name)) {
            Log.i(TAG, "name not same");
        }
        else {
            if (!categoryimage.equals(objectToCheck.categoryimage)) {
                Log.i(TAG, "category image not same");
            }
            else {
                result = true;
            }
        }

        return result;

    }
}
