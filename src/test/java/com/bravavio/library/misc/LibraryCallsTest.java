/*
 * Robolectric tests for the misc helpers, run against the application context: booleans kept in
 * files and in preferences, the colors drawn into a progress bitmap, and the SD card mount point
 * lookup.
 */
package com.bravavio.library.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void booleansKeepInFilesAndPreferences() {
        // Before any write, the file is absent and reading it gives false, so a missing file reads
        // as false.
        assertFalse(FileOperations.checkFileExists(mContext, "downloaded"));
        assertFalse(FileOperations.readBooleanFromFile(mContext, "downloaded"));
        FileOperations.writeBooleanToFile(mContext, "downloaded", true);
        assertTrue(FileOperations.checkFileExists(mContext, "downloaded"));
        assertTrue(FileOperations.readBooleanFromFile(mContext, "downloaded"));
        // Writing false over an earlier true is expected to replace it.
        FileOperations.writeBooleanToFile(mContext, "downloaded", false);
        assertFalse(FileOperations.readBooleanFromFile(mContext, "downloaded"));

        // A preference key that was never written reads as false.
        assertFalse(FileOperations.readBooleanFromPrefs(mContext, "tutorial"));
        FileOperations.writeBooleanToPrefs(mContext, "tutorial", true);
        assertTrue(FileOperations.readBooleanFromPrefs(mContext, "tutorial"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressBitmapFillsItsShareOfTheBar() {
        // A 100×20 bar with share 0.25: x=12 lies inside the first 25 px and is white, while x=60
        // and x=90 lie past it and are the third color, black. No pixel here checks gray.
        Bitmap bar = ImageOperations.ProgressBitmap(Color.WHITE, Color.GRAY, Color.BLACK, 100, 20, 0.25f, 0);

        assertEquals(100, bar.getWidth());
        assertEquals(Color.WHITE, bar.getPixel(12, 10));
        assertEquals(Color.BLACK, bar.getPixel(60, 10));
        assertEquals(Color.BLACK, bar.getPixel(90, 10));
    }

    @Test
    public void noKnownSdCardMountPointMeansNone() {
        // The Robolectric environment has none of the mount points the method looks for, so it is
        // expected to return null.
        assertNull(SDCardMountPoint.getSDCardMountPoint(mContext));
    }
}
