/*
 * Describes a channel: title, description, nid, weight and two images, its own and a background.
 * The URL getters return null for an image whose src is empty. Equality needs every field to
 * match, and hashCode uses the title alone.
 */
package com.bravavio.vrinorandroid.model.objects;

import android.util.Log;

public class VLChannel {

    private final static String TAG = "VLChannel";


    public VLImage channelbackgroundimage = new VLImage();
    public String channeldesription = "";
    public int nid;
    public String title = "";
    public VLImage channelimage = new VLImage();
    public int weight;


    /**
     * Returns null for an empty src, per VLImage.getSrc.
     */
    public String getChannelImageUrl() {
        return channelimage.getSrc();
    }

    public String getChannelBackgroundImageURL() {
        return channelbackgroundimage.getSrc();
    }

    @Override
    public int hashCode() {
        // Title alone is hashed; equals needs equal titles, so equal channels hash alike.
        return title.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (!(o instanceof VLChannel)) {
            return false;
        }
        VLChannel objectToCheck = (VLChannel)o;

        // Order of checks: title, channelimage, weight, nid, background image, description. The
        // first difference is logged and ends the comparison with false.
        if (!title.equals(objectToCheck.title)) {
            Log.i(TAG, "title not same");
        }
        else {
            if (!channelimage.equals(objectToCheck.channelimage)) {
                Log.i(TAG, "channelimage not same");
            }
            else {
                if (weight != objectToCheck.weight) {
                    Log.i(TAG, "weight not same");
                }
                else {
                    if (nid != objectToCheck.nid) {
                        Log.i(TAG, "nid not same");
                    }
                    else {
                        if (!channelbackgroundimage.equals(objectToCheck.channelbackgroundimage)) {
                            Log.i(TAG, "channelbackgroundimage not same");
                        }
                        else {
                            if (!channeldesription.equals(objectToCheck.channeldesription)) {
                                Log.i(TAG, "channeldescription");
                            }
                            else {
                                result = true;
                            }
                        }
                    }

                }
            }
        }

        return result;

    }

}
