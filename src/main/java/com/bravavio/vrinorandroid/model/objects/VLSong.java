/*
 * Describes one song entry: title, artist, channel and event numbers, live-stream start and end
 * dates, display flags kept as text, three images, a video URL, hits, postdate, weights, a camera
 * count and the integers c1rotx to c8roty. The flag methods turn the text fields into booleans by
 * exact string matches. The URL getters return null for missing images and fall back from the
 * event image to the front-screen image to the channel-featured image. getTimeRemainingForLive
 * parses the live window and renders either a countdown or a localized live or ended label. equals
 * compares every field, while hashCode uses only the title.
 */
package com.bravavio.vrinorandroid.model.objects;

import android.util.Log;

import com.bravavio.vrinorandroid.R;
import com.bravavio.vrinorandroid.VlippApplication;
import com.bravavio.vrinorandroid.model.VLModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class VLSong {

    private final static String TAG = "VLSong";

    /**
     * Minutes per day; getTimeRemainingForLive works in whole minutes throughout.
     */
    private static int kDAY = 1440;
    /**
     * Minutes per hour, used to split countdowns into hours and minutes.
     */
    private static int kHOUR = 60;



    public VLImage channelfeaturedimage = new VLImage();
    public String channelhomefeatured = "";
    /**
     * The sixteen integers c1rotx to c8roty are read only by equals in this class, x values for
     * indexes 1 to 8 before y values.
     */
    public int c1roty;
    public int c1rotx;
    public int c2rotx;
    public int c3roty;
    public int c2roty;
    public int c4roty;
    public int c3rotx;
    public int c5roty;
    public int c5rotx;
    public int c4rotx;
    public int c6roty;
    public int c7roty;
    public int c8rotx;
    public int c6rotx;
    public int c8roty;
    public int c7rotx;
    /**
     * Compared by equals and otherwise not read in this class.
     */
    public int cameracount;
    public int channel;
    public int event;
    public int featuredchannelweight;
    /**
     * Read by isFeaturedFrontScreen through a negated exact-text test, so its empty default counts
     * as featured.
     */
    public String frontscreen = "";
    public VLImage frontscreenimage = new VLImage();
    public int frontscreenweight;
    /**
     * Tested only for the exact text LIVE by isLive; the countdown does not consult it, and uses
     * livedate and livedateend instead.
     */
    public String live = "";
    /**
     * Must match the pattern yyyy-MM-dd HH:mm:ss followed by a zone offset, or
     * getTimeRemainingForLive returns null; both dates must parse.
     */
    public String livedate = "";
    public String livedateend = "";
    public int nid;
    public int postdate;
    public String title = "";
    public String artist = "";
    /**
     * Compared by equals, so two copies of one song with different hit counts are unequal.
     */
    public int hits;
    public String footprint = "";
    public String vodafterlive = "";
    public String videourl = "";

    public boolean isLive() {
        // Only the exact, case-sensitive text LIVE gives true; the empty default gives false.
        return live.equals("LIVE");
    }

    public boolean isFeaturedFrontScreen() {
        // Negated match: any value other than that exact phrase, including an empty string or
        // different casing, counts as featured on the front screen.
        return !frontscreen.equals("Dont show in front page");
    }

    public boolean isFeaturedChannelScreen() {
        // Exact, case-sensitive match; the empty default gives false.
        return channelhomefeatured.equals("Promoted In Channel Home Page");
    }


    public boolean hasVODafterLive() {
        // Exact phrase only; any other text, including the empty default, means no VOD after live.
        return vodafterlive.equals("Has VOD after live");
    }


    public String getChannelFeaturedImageURL() {
        // Null when the channel-featured image has an empty src.
        return channelfeaturedimage.getSrc();
    }

    public String getFrontScreenImageURL() {
        // This checks length greater than one rather than going through getSrc, so both an empty
        // and a one-character src give null.
        return (frontscreenimage.src.length() > 1) ? frontscreenimage.src : null;
    }




    public String getEventImageURL() {
        // Fallback chain. When VLModel finds an event for this song, that event's image URL is
        // returned even if it is null. Otherwise the front-screen image is used when it has a
        // source, and failing that the channel-featured image, which may itself be null.
        VLEvent event = VLModel.sharedSingleton().getEventForSong(this);
        return (event != null) ? event.getEventImageURL() : (getFrontScreenImageURL() != null) ? getFrontScreenImageURL() : getChannelFeaturedImageURL();
    }




    public String getTimeRemainingForLive() {
        // Now is read once, so the start and end deltas measure from the same instant.
        Date dateNow = new Date();

        Date livestreamDate = null;
        Date liveStreamEndDate = null;


        // A new formatter on each call; with this constructor, parsing uses the device's default
        // locale and the zone written in each string.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        try {
            livestreamDate = df.parse(livedate);
            liveStreamEndDate = df.parse(livedateend);
        }
        catch (ParseException e) {
            // When livedate fails, livedateend is never parsed; when only livedateend fails,
            // livestreamDate is set but the method still returns null.
            Log.e(TAG, "Parse date e: " + e.getLocalizedMessage());
        }
        String formattedTime = null;



        if ((livestreamDate != null) && (liveStreamEndDate != null)) {
            // toMinutes truncates toward zero. Starting 59 seconds from now gives 0 and takes the
            // started branch. Ending 59 seconds ago also gives 0, which still reads as live.
            long minutesToLive = TimeUnit.MILLISECONDS.toMinutes(livestreamDate.getTime() - dateNow.getTime());
            long minutesToEnd = TimeUnit.MILLISECONDS.toMinutes(liveStreamEndDate.getTime() - dateNow.getTime());

            if (minutesToLive > 0) {
                // Countdowns over two days, that is 2880 minutes, show days and hours. For example
                // 3000 minutes gives 2 days and (3000 - 2880) / 60 = 2 hours, shown as "2d 2h".
                // Exactly 2880 minutes stays in the hours branch as "48h 0m".
                if (minutesToLive > (kDAY * 2)) {
                    long days = minutesToLive / kDAY;
                    long hours = (minutesToLive - (days * kDAY)) / kHOUR;
                    formattedTime = days + "d " + hours + "h";
                } else {
                    // Example: 150 minutes gives 150 / 60 = 2 hours and 150 - 120 = 30 minutes,
                    // shown as "2h 30m"; leftover seconds are dropped.
                    long hours = minutesToLive / kHOUR;
                    long minutes = minutesToLive - hours * kHOUR;
                    formattedTime = hours + "h " + minutes + "m";
                }
            } else {
                // Start reached: the ended label appears once the end lies at least a whole minute
                // in the past, and the live label appears otherwise, including the minute of the
                // end itself.
                if (minutesToEnd < 0) {
                    formattedTime = VlippApplication.getContext().getString(R.string.vlsong_live_ended);
                }
                else {
                    formattedTime = VlippApplication.getContext().getString(R.string.vlsong_live_live);
                }
            }
        }

        // Null when either date is missing or unparsable; otherwise a countdown or one of the two
        // localized labels.
        return formattedTime;
    }



    public boolean hasFootprint()  {
        // Exact phrase only; the empty default gives false.
        return footprint.equals("Footprint on video");
    }


    @Override
    public int hashCode() {
        // Title alone is hashed. equals needs equal titles, so equal songs hash alike, while songs
        // sharing a title share a hash.
        return title.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Calls equals on each String and VLImage field, so it relies on those fields staying
        // non-null, which their defaults give.
        boolean result = false;
        if (!(o instanceof VLSong)) {
            return false;
        }
        VLSong objectToCheck = (VLSong)o;

        // Checks every field from title through vodafterlive, including hits and postdate. Nested
        // else branches stop at the first mismatch, log it and leave result false.
        if (!title.equals(objectToCheck.title)) {
            Log.i(TAG, "title not same");
        }
        else {
            if (!artist.equals(objectToCheck.artist)) {
                Log.i(TAG, "artist not same");
            } else {
                if (event != objectToCheck.event) {
                    Log.i(TAG, "event not same");
                } else {
                    if (!live.equals(objectToCheck.live)) {
                        Log.i(TAG, "live not same");
                    } else {
                        if (!livedate.equals(objectToCheck.livedate)) {
                            Log.i(TAG, "livedate not same");
                        } else {
                            if (!livedateend.equals(objectToCheck.livedateend)) {
                                Log.i(TAG, "livedateend not same");
                            } else {
                                if (channel != objectToCheck.channel) {
                                    Log.i(TAG, "channel not same");
                                } else {
                                    if (!frontscreen.equals(objectToCheck.frontscreen)) {
                                        Log.i(TAG, "frontscreen not same");
                                    } else {
                                        if (!channelhomefeatured.equals(objectToCheck.channelhomefeatured)) {
                                            Log.i(TAG, "channelhomefeatured not same");
                                        } else {
                                            if (!channelfeaturedimage.equals(objectToCheck.channelfeaturedimage)) {
                                                Log.i(TAG, "channelfeaturedimage not same");
                                            } else {
                                                if (frontscreenweight != objectToCheck.frontscreenweight) {
                                                    Log.i(TAG, "frontscreenweight not same");
                                                } else {
                                                    if (!frontscreenimage.equals(objectToCheck.frontscreenimage)) {
                                                        Log.i(TAG, "frontscreenimage not same");
                                                    } else {

                                                        if (!videourl.equals(objectToCheck.videourl)) {
                                                            Log.i(TAG, "videourl not same");
                                                        } else {
                                                            if (cameracount != objectToCheck.cameracount) {
                                                                Log.i(TAG, "cameracount not same");
                                                            } else {
                                                                // The sixteen c1rotx to c8roty integers are compared
                                                                // in sequence, all x values first and then all y
                                                                // values.
                                                                if (c1rotx != objectToCheck.c1rotx) {
                                                                    Log.i(TAG, "c1rotx not same");
                                                                } else {
                                                                    if (c2rotx != objectToCheck.c2rotx) {
                                                                        Log.i(TAG, "c2rotx not same");
                                                                    } else {
                                                                        if (c3rotx != objectToCheck.c3rotx) {
                                                                            Log.i(TAG, "c3rotx not same");
                                                                        } else {
                                                                            if (c4rotx != objectToCheck.c4rotx) {
                                                                                Log.i(TAG, "c4rotx not same");
                                                                            } else {
                                                                                if (c5rotx != objectToCheck.c5rotx) {
                                                                                    Log.i(TAG, "c5rotx not same");
                                                                                } else {
                                                                                    if (c6rotx != objectToCheck.c6rotx) {
                                                                                        Log.i(TAG, "c6rotx not same");
                                                                                    } else {
                                                                                        if (c7rotx != objectToCheck.c7rotx) {
                                                                                            Log.i(TAG, "c7rotx not same");
                                                                                        } else {
                                                                                            if (c8rotx != objectToCheck.c8rotx) {
                                                                                                Log.i(TAG, "c8rotx not same");
                                                                                            } else {
                                                                                                if (c1roty != objectToCheck.c1roty) {
                                                                                                    Log.i(TAG, "c1roty not same");
                                                                                                } else {
                                                                                                    if (c2roty != objectToCheck.c2roty) {
                                                                                                        Log.i(TAG, "c2roty not same");
                                                                                                    } else {
                                                                                                        if (c3roty != objectToCheck.c3roty) {
                                                                                                            Log.i(TAG, "c3roty not same");
                                                                                                        } else {
                                                                                                            if (c4roty != objectToCheck.c4roty) {
                                                                                                                Log.i(TAG, "c4roty not same");
                                                                                                            } else {
                                                                                                                if (c5roty != objectToCheck.c5roty) {
                                                                                                                    Log.i(TAG, "c5roty not same");
                                                                                                                } else {
                                                                                                                    if (c6roty != objectToCheck.c6roty) {
                                                                                                                        Log.i(TAG, "c6roty not same");
                                                                                                                    } else {
                                                                                                                        if (c7roty != objectToCheck.c7roty) {
                                                                                                                            Log.i(TAG, "c7roty not same");
                                                                                                                        } else {
                                                                                                                            if (c8roty != objectToCheck.c8roty) {
                                                                                                                                Log.i(TAG, "c8roty not same");
                                                                                                                            } else {
                                                                                                                                // Not checked until near the end, so two entries
                                                                                                                                // with the same nid but a different title or artist
                                                                                                                                // are already unequal by then.
                                                                                                                                if (nid != objectToCheck.nid) {
                                                                                                                                    Log.i(TAG, "nid not same");
                                                                                                                                } else {
                                                                                                                                    if (hits != objectToCheck.hits) {
                                                                                                                                        Log.i(TAG, "hits not same");
                                                                                                                                    } else {
                                                                                                                                        if (!footprint.equals(objectToCheck.footprint)) {
                                                                                                                                            Log.i(TAG, "footprint not same");
                                                                                                                                        } else {
                                                                                                                                            if (postdate != objectToCheck.postdate) {
                                                                                                                                                Log.i(TAG, "postdate not same");
                                                                                                                                            } else {
                                                                                                                                                if (featuredchannelweight != objectToCheck.featuredchannelweight) {
                                                                                                                                                    Log.i(TAG, "featuredchannelweight not same");
                                                                                                                                                } else {
                                                                                                                                                    if (!vodafterlive.equals(objectToCheck.vodafterlive)) {
                                                                                                                                                        Log.i(TAG, "vodafterlive not same");
                                                                                                                                                    } else {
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
                            }
                        }
                    }
                }
            }
        }

        return result;

    }


}
