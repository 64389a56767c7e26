/*
 * Drives the whole game in a Robolectric host and checks the intro videos. These are the start
 * video on the first map, a level's prevideo before play, the Info video, and the Story list that
 * replays watched videos. Prefs records each marked video in order, and the tests compare that
 * sequence to show which videos were marked.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.oblanix.bubbles.Prefs;

import device.Host;

@RunWith(RobolectricTestRunner.class)
public class IntroScreenTest {

    /** Starts the game; the given videos count as watched, in this order, before the map is built. */
    private static Host start(String... watched) {
        Host host = Host.start();
        for (String id : watched) {
            Prefs.markVideoWatched(id);
        }
        // Marks the day bonus as taken so it is not offered over the map.
        Prefs.updateDayBonusTime();
        // 3.5 seconds of frames let the map finish building before the test taps.
        host.run(3.5f);
        return host;
    }

    private static void assertShows(Host host, String... files) {
        for (String file : files) {
            // On failure, the message carries the host's dump of the screen.
            assertNotNull(file + " missing:\n" + host.dump(), host.find(file));
        }
    }

    @Test
    public void startVideoPlaysOnTheFirstMapOnlyAndPrevideoLeadsIntoTheLevel() {
        Host host = start();
        assertShows(host, "slide01.png", "Intro text 1", "forward_icon");
        host.tapLevel("map_01"); // the map takes no taps under the video
        assertNull(host.find("Play"));
        host.tap("forward_icon");
        host.run(5); // a slide without a duration waits
        assertShows(host, "slide02.png", "close_icon");
        assertNull(host.find("forward_icon"));
        host.tap("close_icon");
        assertNull(host.find("slide0"));
        // Closing the start video marks it, and only it, as watched.
        assertEquals("[vid_start]", Prefs.getVideoSequence().toString());

        host.tapLevel("map_01");
        host.tap("Play");
        assertShows(host, "slide03.png", "Intro text 3");
        host.back(); // Back steps on like forward: past the last slide the prevideo ends
        host.run(1);
        // The prevideo has ended, so the level opened directly.
        assertTrue(host.screen() instanceof MinigameScreen);
        assertEquals("[vid_start, vid_pre]", Prefs.getVideoSequence().toString());

        host.tap(640, 360);
        host.tap(640, 360);
        host.tap(640, 360);
        host.tap("game_menu_icon");
        host.run(1);
        host.tap("exit_icon");
        host.run(1);
        // Exiting the level returns to the map, which now shows the Story button and starts no
        // video.
        assertTrue(host.screen() instanceof GameScreen);
        assertShows(host, "Story");
        assertNull(host.find("slide0"));
    }

    @Test
    public void infoPlaysFromItsButtonAndIsNeverMarked() {
        Host host = start("vid_start", "vid_pre");
        assertNull(host.find("slide0")); // a video already watched does not play again
        host.tap("Info");
        assertShows(host, "slide04.png", "cloud01_big", "Intro text 4");
        host.tap("forward_icon");
        assertShows(host, "slide05.png", "close_icon");
        assertNull(host.find("cloud0")); // a slide without text shows no cloud
        host.tap("close_icon");
        assertShows(host, "Info");
        // Playing the Info video adds nothing to the watched sequence.
        assertEquals("[vid_start, vid_pre]", Prefs.getVideoSequence().toString());

        host.tapLevel("map_01");
        host.tap("Play"); // its prevideo is watched: the level starts at once
        host.run(1);
        assertTrue(host.screen() instanceof MinigameScreen);
    }

    @Test
    public void listReplaysTheWatchedVideosInTheOrderWatched() {
        // The videos are marked in the reverse of their play order, so the list has to follow the
        // marking order, not the level order.
        Host host = start("vid_pre", "vid_start");
        host.tap("Story");
        assertShows(host, "slide03.png", "extra_forward_icon", "close_icon");
        // The first slide of the list offers no backward step.
        assertNull(host.find("extra_backward_icon"));
        host.tap("forward_icon");
        assertShows(host, "m_pic99.png"); // the default picture separates the videos
        host.tap("forward_icon");
        assertShows(host, "slide01.png", "extra_backward_icon");
        // The extra forward step appears only while another video follows.
        assertNull(host.find("extra_forward_icon"));
        host.run(3.5f); // a timed slide moves on by itself
        assertShows(host, "slide02.png");
        assertNull(host.find("forward_icon"));
        host.tap("extra_backward_icon");
        // Two backward taps from slide02 land on slide03, in the previous video.
        host.tap("extra_backward_icon");
        assertShows(host, "slide03.png");
        host.tap("extra_forward_icon"); // over the separator to the next video
        assertShows(host, "slide01.png");
        host.tap("close_icon");
        assertNull(host.find("slide0"));
        assertShows(host, "Story");
        assertEquals("[vid_pre, vid_start]", Prefs.getVideoSequence().toString());
    }
}
