/*
 * Describes one event: title, description, category, a main image, an optional list of photo
 * images, its nid and the number of its parent channel. getEventPhotoURLs flattens the photo list
 * into source strings. Equality covers every field and tolerates a null photo list, while hashCode
 * uses the title alone.
 */
package com.bravavio.vrinorandroid.model.objects;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VLEvent {

    private final static String TAG = "VLEvent";


    public String category = "";
    public String eventdescription = "";
    public VLImage eventimage = new VLImage();
    /**
     * Has no default and stays null until set; getEventPhotoURLs and equals both accept null.
     */
    public List<VLImage> eventphotoimages;
    public int nid;
    public int parentchannel;
    public String title = "";


    public String getEventImageURL() {
        return eventimage.getSrc();
    }



    /**
     * Returns a new list, which is empty when eventphotoimages is null. Raw src values are copied
     * rather than passed through getSrc, so an image with an empty src adds an empty string:
     * sources "a", "", "b" give three entries.
     */
    public ArrayList<String> getEventPhotoURLs() {
        ArrayList<String> array = new ArrayList<String>();
        if (eventphotoimages != null) {
            for (VLImage imageURL : eventphotoimages) {
                array.add(imageURL.src);
            }
        }
        return array;
    }



    @Override
    public int hashCode() {
        // Title only, which equals checks first, so equal events hash alike.
        return title.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (!(o instanceof VLEvent)) {
            return false;
        }
        VLEvent objectToCheck = (VLEvent)o;

        if (!title.equals(objectToCheck.title)) {
            Log.i(TAG, "title not same");
        }
        else {
            if (parentchannel != objectToCheck.parentchannel) {
                Log.i(TAG, "parentchannel not same");
            }
            else {
                if (!category.equals(objectToCheck.category)) {
                    Log.i(TAG, "category not same");
                }
                else {
                    if (!eventimage.equals(objectToCheck.eventimage)) {
                        Log.i(TAG, "eventimage not same");
                    }
                    else {
                        if (!eventdescription.equals(objectToCheck.eventdescription)) {
                            Log.i(TAG, "eventdescription not same");
                        }
                        else {
                            // A null list matches only null, so null and an empty list differ;
                            // otherwise List.equals compares the images in order with
                            // VLImage.equals.
                            if (eventphotoimages == null ? objectToCheck.eventphotoimages != null : !eventphotoimages.equals(objectToCheck.eventphotoimages)) {
                                Log.i(TAG, "eventphotoimages not same");
                            }
                            else {
                                if (nid != objectToCheck.nid) {
                                    Log.i(TAG, "nid not same");
                                }
                                else {
                                    result = true;
                                }
                            }

                        }
                    }

                }
            }
        }

        return result;

    }
}
