/*
 * Groups nine fixed image slots and an optional list of event photo images. getImageUrls flattens
 * their non-empty sources into one ordered URL list. equals compares every slot and the list in
 * field order, logging the first difference. hashCode depends on image1 alone.
 */
package com.bravavio.vrinorandroid.model.objects;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VLImagePreload {
    private final static String TAG = "VLImagePreload";


        /**
         * Each slot starts as an empty VLImage, which getImageUrls skips. The code reads src on
         * every slot without a null check, so a slot set to null would throw there and in equals.
         */
        public VLImage image1 = new VLImage();
        public VLImage image2 = new VLImage();
        /**
         * There is no image3 field; this list takes the third position, between image2 and image4,
         * in field order, in getImageUrls and in equals. It has no default and may stay null.
         */
        public List<VLImage> eventphotosimages;
        public VLImage image4 = new VLImage();
        public VLImage image5 = new VLImage();
        public VLImage image6 = new VLImage();
        public VLImage image7 = new VLImage();
        public VLImage image8 = new VLImage();
        public VLImage image9 = new VLImage();
        public VLImage image10 = new VLImage();




        /**
         * Result order: image1, image2, each event photo in list order, then image4 through
         * image10. Empty sources are skipped and duplicates kept. For example, image1 "x", an
         * empty image2, photos "y" and "", image4 "x" and the rest empty give x, y, x.
         */
        public List<String> getImageUrls() {
                ArrayList<String> array = new ArrayList<String>();

                if (image1.src.length() > 0) {
                        array.add(image1.src);
                }
                if (image2.src.length() > 0) {
                        array.add(image2.src);
                }
                // A null or empty list adds nothing, and photo entries with an empty src are
                // dropped like empty slots.
                if (eventphotosimages != null) {
                        for (VLImage anImage : eventphotosimages) {
                                if (anImage.src.length() > 0) {
                                        array.add(anImage.src);
                                }
                        }
                }
                if (image4.src.length() > 0) {
                        array.add(image4.src);
                }
                if (image5.src.length() > 0) {
                        array.add(image5.src);
                }
                if (image6.src.length() > 0) {
                        array.add(image6.src);
                }
                if (image7.src.length() > 0) {
                        array.add(image7.src);
                }
                if (image8.src.length() > 0) {
                        array.add(image8.src);
                }
                if (image9.src.length() > 0) {
                        array.add(image9.src);
                }
                if (image10.src.length() > 0) {
                        array.add(image10.src);
                }


                return array;
        }


        @Override
        public int hashCode() {
                // This is image1's src hash. Equal objects need equal image1, so this agrees with
                // equals, though objects differing only in later slots share a hash.
                return image1.hashCode();
        }

        @Override
        public boolean equals(Object o) {
                boolean result = false;
                if (!(o instanceof VLImagePreload)) {
                        return false;
                }
                VLImagePreload objectToCheck = (VLImagePreload)o;

                // Slots are compared in field order; once one differs it is logged and none of the
                // later ones are checked.
                if (!image1.equals(objectToCheck.image1)) {
                        Log.i(TAG, "image1 not same");
                }
                else {
                        if(!image2.equals(objectToCheck.image2)) {
                                Log.i(TAG, "image2 not same");
                        }
                        else {
                                // Null matches only null; otherwise List.equals compares elements
                                // in order with VLImage.equals, so the same photos in another
                                // order are unequal.
                                if (eventphotosimages == null ? objectToCheck.eventphotosimages != null : !eventphotosimages.equals(objectToCheck.eventphotosimages)) {
                                        Log.i(TAG, "eventphotoimages not same");
                                }
                                else {
                                        if (!image4.equals(objectToCheck.image4)) {
                                                Log.i(TAG, "image4 not same");
                                        }
                                        else {
                                                if (!image5.equals(objectToCheck.image5)) {
                                                        Log.i(TAG, "image5 not same");
                                                }
                                                else {
                                                        if (!image6.equals(objectToCheck.image6)) {
                                                                Log.i(TAG, "image6 not same");
                                                        }
                                                        else {

                                                                if (!image7.equals(objectToCheck.image7)) {
                                                                        Log.i(TAG, "image7 not same");
                                                                }
                                                                else {
                                                                        if (!image8.equals(objectToCheck.image8)) {
                                                                                Log.i(TAG, "image8 not same");
                                                                        }
                                                                        else {
                                                                                if (!image9.equals(objectToCheck.image9)) {
                                                                                        Log.i(TAG, "image9 not same");
                                                                                }
                                                                                else {
                                                                                        if (!image10.equals(objectToCheck.image10)) {
                                                                                                Log.i(TAG, "image10 not same");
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

                                }
                        }
                }

                return result;

        }

}
