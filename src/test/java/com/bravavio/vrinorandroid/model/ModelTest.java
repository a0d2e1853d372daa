/*
 * Model-level tests. One checks that feed objects with different photo lists are not equal and
 * that equal ones hash alike. One checks that a truncated saved feed is fetched and written again.
 * One checks that asking for songs by nid before the songs are loaded gives an empty list. The
 * last two use the shared VLModel, loaded through Vlipp.loadFeeds.
 */
package com.bravavio.vrinorandroid.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravavio.vrinorandroid.Vlipp;
import com.bravavio.vrinorandroid.VlippApplication;
import com.bravavio.vrinorandroid.model.objects.VLEvent;
import com.bravavio.vrinorandroid.model.objects.VLImage;
import com.bravavio.vrinorandroid.model.objects.VLImagePreload;
import com.bravavio.vrinorandroid.model.objects.VLLink;
import com.bravavio.vrinorandroid.model.objects.VLSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void feedObjectsDifferInTheirPhotosAndEqualOnesHashAlike() {
        VLEvent event = new VLEvent();
        VLEvent withPhotos = new VLEvent();
        withPhotos.eventphotoimages = Collections.singletonList(new VLImage());
        assertFalse(event.equals(withPhotos));

        VLImagePreload preload = new VLImagePreload();
        VLImagePreload withImages = new VLImagePreload();
        withImages.eventphotosimages = Collections.singletonList(new VLImage());
        assertFalse(preload.equals(withImages));

        VLLink link = new VLLink();
        link.url = "http://127.0.0.1/about.html";
        VLLink same = new VLLink();
        same.url = link.url;
        // A HashSet finds the copy only if hashCode agrees with equals for objects with the same
        // url or title.
        assertTrue(new HashSet<VLLink>(Arrays.asList(link)).contains(same));
        VLSong song = new VLSong();
        song.title = "Opening Night";
        VLSong sameSong = new VLSong();
        sameSong.title = song.title;
        assertTrue(new HashSet<VLSong>(Arrays.asList(song)).contains(sameSong));
    }

    @Test
    public void aCorruptSavedFeedIsReadOverAndFetchedAgain() throws Exception {
        VLModel model = Vlipp.loadFeeds();
        final File saved = new File(VlippApplication.getContext().getFilesDir(), "linksvrinor.json");
        // The saved file ends mid-object, after "title": , so it cannot be parsed.
        Files.write(saved.toPath(), "{\"nodes\": [{\"title\": ".getBytes(StandardCharsets.UTF_8));

        model.loadJSONs(false);
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The truncated text does not end with "}", so the wait ends only once a complete
                // feed has been written over it.
                return new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).trim().endsWith("}");
            }
        });
        // The two links come from the fetched feed, not from the broken file.
        assertEquals(2, model.getLinks().size());
    }

    @Test
    public void songsAskedForByNidBeforeTheSongsAreLoadedAreNone() throws Exception {
        VLModel model = Vlipp.loadFeeds();
        // mSongs is set to null to imitate songs not yet loaded; the finally block puts the list
        // back because the model is the shared singleton other tests use.
        List<VLSong> songs = ReflectionHelpers.getField(model, "mSongs");
        ReflectionHelpers.setField(model, "mSongs", null);
        try {
            assertTrue(model.getSongsWithNIDs(new ArrayList<Integer>(Arrays.asList(401))).isEmpty());
        } finally {
            ReflectionHelpers.setField(model, "mSongs", songs);
        }
    }
}
