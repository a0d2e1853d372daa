/*
 * Loads a recorded camera path for a song from a UTF-16 JSON file and replays it by time, as
 * movement points (position, scale) and camera switches. OK turns true only after both arrays
 * parse, and callers should check it first: both lookup methods read element 0 unconditionally, so
 * an empty list makes them throw. getMovementPointForTime keeps a cursor between calls and is
 * cheapest when times move forward.
 */
package com.bravavio.library.recorderplayback;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;

import com.bravavio.library.song.MTSong;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovementRecorderAndPlayback {
    /**
     * Cursor shared by successive getMovementPointForTime calls; it only moves forward until a
     * smaller time resets it to 0.
     */
    private int mCurrentIndex = 0;
    ArrayList<MovementPoint> movementPoints = new ArrayList<>();
    ArrayList<CameraChange> cameraChanges = new ArrayList<>();
    /**
     * Any IOException or JSONException leaves this false, with the lists holding whatever was
     * added before the failure.
     */
    public boolean OK = false;
    public static final int NEXT_CAMERA_CHANGE = 0;
    public static final int CURRENT_CAMERA_CHANGE = -1;


    public MovementRecorderAndPlayback(Activity context, MTSong song) {
        String json;
        try {
            ContentResolver cr = context.getContentResolver();
            File file = new File(Environment.getExternalStorageDirectory()+"/"+context.getPackageName()+"/"+song.getVideoURL() + ".json");
            InputStream is = cr.openInputStream(Uri.fromFile(file));
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-16");
            JSONObject obj = new JSONObject(json);
            JSONArray pointsArray = obj.getJSONArray("MovesKey");
            for (int i=0;i<pointsArray.length();i++){
                JSONObject point = pointsArray.getJSONObject(i);
                // The JSON y value is passed as the constructor's x argument and x as its y, and
                // the constructor negates both.
                MovementPoint newPoint = new MovementPoint((float)point.getDouble("y"),(float)point.getDouble("x"),(float)point.getDouble("scale"),(float)point.getDouble("time"));
                movementPoints.add(newPoint);
            }
            JSONArray cameraArray = obj.getJSONArray("ChangesKey");
            for (int i=0;i<cameraArray.length();i++){
                JSONObject camera = cameraArray.getJSONObject(i);
                CameraChange change = new CameraChange(camera.getInt("camera"),(float)camera.getDouble("time"));
                cameraChanges.add(change);
            }

            OK = true;
        } catch (IOException | JSONException ex) {

        }


    }

    /**
     * Returns the last point whose time is strictly below timeInSeconds, or the first point. With
     * times 0, 1, 2 and cursor 0, t = 1.5 advances to index 1, and a later t = 0.5 resets and
     * returns index 0. A point exactly at t is skipped, so t = 1 returns index 0.
     */
    public MovementPoint getMovementPointForTime(float timeInSeconds) {
        while (mCurrentIndex + 1 < movementPoints.size() && movementPoints.get(mCurrentIndex + 1).getTime() < timeInSeconds) {
            mCurrentIndex++;
        }
        MovementPoint point = movementPoints.get(mCurrentIndex);
        // Time went backwards: restart the search from the first point
        if (mCurrentIndex > 0 && point.getTime() > timeInSeconds) {
            mCurrentIndex = 0;
            point = getMovementPointForTime(timeInSeconds);
        }
        return point;
    }

    /**
     * With CURRENT_CAMERA_CHANGE it returns the change in force at t; any other offset gives the
     * first change at or after t, else the last. With times 0, 5, 10 and t = 7, CURRENT gives 5
     * and NEXT gives 10. For t at or before the first time, both give change 0.
     */
    public CameraChange getCameraChangeForTime(float timeInSeconds, int offset) {
        int i;
        for (i = 0; cameraChanges.get(i).getTime() < timeInSeconds && i < cameraChanges.size()-1; i++){
            if (offset == CURRENT_CAMERA_CHANGE) {
                if (cameraChanges.get(i+1).getTime() > timeInSeconds) {
                    return cameraChanges.get(i);
                }
            }
        }
        return cameraChanges.get(i);
    }

    public class MovementPoint {
        private float x;
        private float y;
        private float scale;
        private float time;

        public MovementPoint(float x, float y, float scale, float time) {
            // Coordinates are stored negated; scale and time are kept as given.
            this.x = -x;
            this.y = -y;
            this.scale = scale;
            this.time = time;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getScale() {
            return scale;
        }

        public float getTime() {
            return time;
        }
    }

    public class CameraChange {
        private float time;
        private int camera;

        public CameraChange(int camera, float time) {
            this.time = time;
            this.camera = camera;
        }

        public float getTime() {
            return time;
        }

        public int getCamera() {
            return camera;
        }
    }
}
