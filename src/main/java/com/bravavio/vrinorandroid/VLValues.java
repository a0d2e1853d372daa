/*
 * Shared constants: local broadcast action names, the extra key for a channel nid, two fixed
 * channel nids and the channel type enum.
 */
package com.bravavio.vrinorandroid;

public class VLValues {
    // NOTIFICATIONS HERE

    public static final String VLNOTIFICATION_CHANNEL_CHANGE = "com.bravavio.vlipp.channel_notification";
    /**
     * Key of the int extra that carries the target channel nid in a channel-change broadcast.
     */
    public static final String VLNOTIFICATION_CHANNEL_CHANGE_MESSAGE_NID = "com.bravavio.vlipp.channel_notification_message_nid";

    public static final String VLNOTIFICATION_MODEL_DATA_CHANGE = "com.bravavio.vlipp.model.datachange";
    public static final String VLNOTIFICATION_USER_DATA_CHANGE = "com.bravavio.vlipp.user.datachange";





    public final static int VLVALUES_HOME_CHANNEL_NID = 143;
    public final static int VLVALUES_FAVORITES_CHANNEL_NID = -100;

    public static enum VLChannelTypes {
        VLCH_UNKNOWN,
        VLCH_EVENT,
        VLCH_CHANNEL,
        VLCH_CATEGORY,
        VL_OTHER,
        VLCH_FAVORITES;
    }

}
