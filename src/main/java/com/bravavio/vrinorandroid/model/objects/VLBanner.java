/*
 * Holds one banner: its image, the channel and event numbers it appears in, a link URL and a
 * weight. Value equality covers every field, and hashCode depends on the link alone.
 */
package com.bravavio.vrinorandroid.model.objects;

import android.util.Log;

public class VLBanner {

    private final static String TAG = "VLBanner";


    public VLImage bannerimage = new VLImage();
    public int channeltoappearin;
    public int eventtoappearin;
    public String linkurl = "";
    public int weight;


    public String getImageURL() {
        // Null when the banner image's src is empty, because VLImage.getSrc maps an empty src to
        // null.
        return bannerimage.getSrc();
    }



    @Override
    public int hashCode() {
        // Hashes only linkurl; banners that are equal share linkurl, so this stays consistent with
        // equals.
        return linkurl.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Fields are checked one by one and only the first mismatch is logged; result turns true
        // only when every check passes.
        boolean result = false;
        if (!(o instanceof VLBanner)) {
            return false;
        }
        VLBanner objectToCheck = (VLBanner)o;

        if (!bannerimage.equals(objectToCheck.bannerimage)) {
            Log.i(TAG, "bannerimage not same");
        }
        else {
            if (channeltoappearin != objectToCheck.channeltoappearin) {
                Log.i(TAG, "channeltoappearin not same");
            }
            else {
                if (eventtoappearin != objectToCheck.eventtoappearin) {
                    Log.i(TAG, "eventtoappearin not same");
                }
                else {
                    if (!linkurl.equals(objectToCheck.linkurl)) {
                        Log.i(TAG, "linkulr not same");
                    }
                    else {
                        if (channeltoappearin != objectToCheck.channeltoappearin) {
                            Log.i(TAG, "channeltoappearin not same");
                        }
                        else {
                            if (weight != objectToCheck.weight) {
                                Log.i(TAG, "weight not same");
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
