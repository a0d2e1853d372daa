/*
 * These Robolectric tests write files of chosen sizes into the folder MTSong stores songs in on
 * external storage. They then check how a song judges those files: valid only when each file
 * exists with its expected size. They also check the local URI lookup for a camera, deletion of
 * stored files, and the download sizes summed from the song's sizes and its download status.
 */
package com.bravavio.library.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.bravavio.library.objects.MTVector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalSongTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Built from MTSong's own prefix and suffix around the package name, so the test files land
     * where the song looks for them.
     */
    private final File mFolder = new File(Environment.getExternalStorageDirectory() + MTSong.FOLDER_TO_SAVE_TO_PREFIX
            + mContext.getPackageName() + MTSong.FOLDER_TO_SAVE_TO_SUFIX);

    /**
     * The three sizes are added in order, and the tests pair them with _C0.mp3, _C1.mp4 and
     * _C2.mp4: 10, 20 and 30 bytes.
     */
    private MTSong song() {
        MTSong song = new MTSong("song601", "Local", "", new ArrayList<MTVector>(), 2, false);
        song.addSizeSD(10);
        song.addSizeSD(20);
        song.addSizeSD(30);
        return song;
    }

    private void store(String name, int size) throws Exception {
        mFolder.mkdirs();
        // A zero-filled array of the given length gives a file of exactly that many bytes.
        Files.write(new File(mFolder, name).toPath(), new byte[size]);
    }

    @Test
    public void storedSongIsFoundCheckedAndDeleted() throws Exception {
        MTSong song = song();
        store("song601_C0.mp3", 10);
        store("song601_C1.mp4", 20);
        // With the third file absent, the song is invalid and camera 2 has no local URI.
        assertFalse(song.checkSongValidity(mContext));
        assertNull(song.getUriForLocalCamera(2, mContext));

        store("song601_C2.mp4", 30);
        assertTrue(song.checkSongValidity(mContext));
        // Here camera 1 maps to the file named _C1.mp4.
        assertEquals(new File(mFolder, "song601_C1.mp4").getPath(), song.getUriForLocalCamera(1, mContext).getPath());

        song.deleteLocalStoredFiles(mContext);
        assertFalse(new File(mFolder, "song601_C0.mp3").exists());
        assertFalse(new File(mFolder, "song601_C2.mp4").exists());
        assertFalse(song.checkSongValidity(mContext));
    }

    @Test
    public void aFileOfTheWrongSizeIsNotValidAndIsRemoved() throws Exception {
        MTSong song = song();
        store("song601_C0.mp3", 10);
        store("song601_C1.mp4", 20);
        // 29 bytes, one short of the 30 expected for this file.
        store("song601_C2.mp4", 29);

        assertFalse(song.checkSongValidity(mContext));
        // Beyond returning false, the check is expected to remove the wrongly sized file.
        assertFalse(new File(mFolder, "song601_C2.mp4").exists());
    }

    @Test
    public void downloadSizesComeFromTheSizesAndTheDownloadStatus() {
        MTSong song = song();
        // With no total set, the total is the sum of the sizes: 10+20+30 = 60.
        assertEquals(60, song.getTotalDownloadSize());

        song.getDownloadStatus().setCurrentFileDownload(2);
        song.getDownloadStatus().setDownloadPercent(50);
        // With file index 2 at 50%, the first two files count in full (10+20) and half of the
        // third (30/2 = 15) is added, giving 45.
        assertEquals(10 + 20 + 15, song.getDownloadedSize());

        // A total set on the download status is expected to take the place of the summed 60.
        song.getDownloadStatus().setTotalDownloadSize(100);
        assertEquals(100, song.getTotalDownloadSize());
    }
}
