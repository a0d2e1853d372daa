/*
 * A titled URL with value equality over both fields and a hash over the URL.
 */
package com.bravavio.vrinorandroid.model.objects;

import android.util.Log;

public class VLLink {

    private static final String TAG = "VLLink";


    public String title = "";
    public String url = "";

    public String getUrl() {
        // Returns url as stored, the empty default included, unlike VLImage.getSrc, which maps
        // empty to null.
        return url;
    }




    @Override
    public int hashCode() {
        // Only url is hashed; equal links share it, so this agrees with equals.
        return url.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (!(o instanceof VLLink)) {
            return false;
        }
        VLLink objectToCheck = (VLLink)o;

        if (!title.equals(objectToCheck.title)) {
            Log.i(TAG, "title not same");
        }
        else {
            if (!url.equals(objectToCheck.url)) {
                Log.i(TAG, "url not same");
            }
            else {
                result = true;
            }

        }

        return result;

    }


}
