/*
 * Plays songs whose media lies inside expansion obb zips or in local files. A zip with stored
 * entries is written under the app's obb folder and registered with ExpansionFiles. The player
 * opens entries through a file descriptor and an offset, so a descriptor transform names each
 * source as the file path, '@' and the offset. That naming lets the Robolectric media shadows be
 * given a duration and video tracks for each entry. The first test plays, changes camera, seeks
 * and ends; the others check that a patch-only song is valid and that unopenable local media
 * closes the player.
 */
package com.bravavio.library;

import static com.bravavio.library.Player.frame;
import static com.bravavio.library.Player.source;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Environment;
import android.widget.SeekBar;

import com.bravavio.library.misc.ExpansionFiles;
import com.bravavio.library.renderer.MTGLRendererFrameExtractor;
import com.bravavio.library.song.MTSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExpansionSongTest {
    private static final String SONG = "song501";

    /** Writes the obb zip with its entries stored, and returns where each entry's data starts. */
    private static int[] writeObb(File obb, byte[]... entries) throws Exception {
        // Entries are named SONG_C0.mp3, then _C1.mp4, _C2.mp4 and so on; with no entries an empty
        // zip is still written.
        obb.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
        for (int i = 0; i < entries.length; i++) {
            ZipEntry entry = new ZipEntry(SONG + "_C" + i + (i == 0 ? ".mp3" : ".mp4"));
            CRC32 crc = new CRC32();
            crc.update(entries[i]);
            // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
            // rejects it; storing keeps the bytes unchanged so they can be found in the file
            // below.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(entries[i].length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(entries[i]);
        }
        zip.close();
        // ISO-8859-1 maps each byte to exactly one char, so the index that indexOf finds equals
        // the byte offset of the entry's data in the zip.
        String bytes = new String(Files.readAllBytes(obb.toPath()), "ISO-8859-1");
        int[] offsets = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            offsets[i] = bytes.indexOf(new String(entries[i], "ISO-8859-1"));
        }
        return offsets;
    }

    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    private static void waitUntil(MTThreesixtyActivity player, Callable<Boolean> condition) throws Exception {
        // At most 1000 checks 10 ms apart, about 10 s, each followed by a frame; the last check
        // fails the test with 'timed out'.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            frame(player);
        }
        assertTrue("timed out", condition.call());
    }

    private static int decoded(MTThreesixtyActivity player) {
        Object extractor = ReflectionHelpers.getField(Player.renderer(player), "mFrameExtractor");
        // -1 means the renderer has no frame extractor yet; otherwise the extractor's decode count
        // is read by reflection.
        return extractor == null ? -1 : (Integer) ReflectionHelpers.getField(extractor, "decodeCount");
    }

    @Test
    public void playsTheSongFromTheExpansionZipChangesCameraAndEnds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final File obb = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName(),
                "main.1." + context.getPackageName() + ".obb");
        // offsets[0] is the sound entry's data, and offsets[1] and offsets[2] are the two
        // cameras'.
        int[] offsets = writeObb(obb, filled(64, 1), filled(4000, 2), filled(4000, 3));
        ExpansionFiles.SharedSingleton().addExpansionFile(new ExpansionFiles.ExpansionFile(true, 1, obb.length()));

        // media is known by the file a descriptor opens and the offset in it
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            public String toString(FileDescriptor fd, long offset) {
                try {
                    // On Linux, /proc/self/fd/N links to the open file and so gives its path; when
                    // the link can't be read, the descriptor's own text is used instead.
                    return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + ReflectionHelpers.getField(fd, "fd"))) + "@" + offset;
                } catch (Exception e) {
                    return fd + "@" + offset;
                }
            }
        });
        // Two seconds of sound, prepared with no delay, so the audio's end comes within the final
        // wait below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(obb + "@" + offsets[0]), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 64, 32);
        // a thousand samples a camera (the codec takes them 512 bytes at a time)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(obb + "@" + offsets[1]), format, filled(512000, 2));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(obb + "@" + offsets[2]), format, filled(512000, 3));

        MTSong song = Player.song(SONG, 2, false);
        // With VOD off, the test expects the media to come from the expansion zip through the
        // frame-extractor renderer.
        song.setVOD(false);
        final MTThreesixtyActivity player = Player.start(song).get();
        assertTrue(Player.renderer(player) instanceof MTGLRendererFrameExtractor);
        assertEquals(DataSource.toDataSource(obb + "@" + offsets[0]), source(Player.audio(player)));
        assertEquals(State.STARTED, shadowOf(Player.audio(player)).getState());
        // More than five decoded samples shows the extractor is running on the first camera's
        // entry.
        waitUntil(player, new Callable<Boolean>() {
            public Boolean call() {
                return decoded(player) > 5;
            }
        });

        // the extractor restarts on the second camera's entry and decodes on
        Player.tapCamera(player, 1);
        waitUntil(player, new Callable<Boolean>() {
            public Boolean call() {
                // Tapping the second button is expected to highlight its label, C2, and to restart
                // decoding from that camera's entry.
                return "C2".equals(Player.highlighted(player)) && decoded(player) > 5;
            }
        });
        assertEquals(1, Player.renderer(player).getCamera());

        // after a seek the extractor restarts at the audio's place, and the seek bar follows playback again
        final SeekBar seekBar = (SeekBar) player.findViewById(R.id.threesixty_seekbar);
        // Progress is set to 300. Waiting until it exceeds 300 shows that playback is moving the
        // bar again, and idling the looper on each check lets that update run.
        seekBar.setProgress(300);
        ReflectionHelpers.callInstanceMethod(seekBar, "onStopTrackingTouch");
        waitUntil(player, new Callable<Boolean>() {
            public Boolean call() {
                Player.idle(10);
                return seekBar.getProgress() > 300;
            }
        });

        // the end of the audio ends playback and closes the player
        waitUntil(player, new Callable<Boolean>() {
            public Boolean call() {
                // Each check advances the main looper by 100 ms, so the 2 s of sound runs out and
                // the player is expected to close.
                Player.idle(100);
                return player.isFinishing();
            }
        });
        // Restores the default descriptor naming for later tests; it is reached only when every
        // assertion above passed.
        DataSource.reset();
    }

    @Test
    public void aSongOnlyInThePatchFileIsValid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName());
        File main = new File(folder, "main.1." + context.getPackageName() + ".obb");
        File patch = new File(folder, "patch.1." + context.getPackageName() + ".obb");
        // The main file is an empty zip, so the song's entries exist only in the patch file; the
        // main file is registered with true and the patch with false.
        writeObb(main);
        writeObb(patch, filled(64, 1), filled(64, 2), filled(64, 3));
        ExpansionFiles.SharedSingleton().addExpansionFile(new ExpansionFiles.ExpansionFile(true, 1, main.length()));
        ExpansionFiles.SharedSingleton().addExpansionFile(new ExpansionFiles.ExpansionFile(false, 1, patch.length()));

        MTSong song = Player.song(SONG, 2, false);
        song.setVOD(false);
        assertTrue(song.checkSongValidity(context));
    }

    @Test
    public void aLocalSongWhoseVideoOrSoundCantBeOpenedClosesThePlayer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The local folder is built from MTSong's prefix, the package name and MTSong's suffix,
        // and the song's files are placed there by name.
        File folder = new File(Environment.getExternalStorageDirectory() + MTSong.FOLDER_TO_SAVE_TO_PREFIX + context.getPackageName() + MTSong.FOLDER_TO_SAVE_TO_SUFIX);
        folder.mkdirs();
        Files.write(new File(folder, "song503_C0.mp3").toPath(), filled(64, 1));
        Files.write(new File(folder, "song503_C1.mp4").toPath(), filled(64, 2));
        MTSong song = Player.song("song503", 1, false);
        song.setVOD(false);
        // The sound's data source is keyed by the URI the song gives for camera 0.
        DataSource sound = DataSource.toDataSource(context, song.getUriForLocalCamera(0, context));
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(2000, 0));

        // the video file holds no video track
        assertTrue(Player.start(song).get().isFinishing());

        // The three-argument form with null headers keys the track the way the extractor opens the
        // URI. Now the video can be read but the sound throws on open, and the player is again
        // expected to close.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, song.getUriForLocalCamera(1, context), null),
                MediaFormat.createVideoFormat("video/avc", 64, 32), filled(512, 2));
        ShadowMediaPlayer.addException(sound, new IOException("unreadable"));
        assertTrue(Player.start(song).get().isFinishing());
    }
}
