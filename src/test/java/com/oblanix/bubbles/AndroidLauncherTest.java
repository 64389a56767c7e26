/*
 * Starts the app through Host and checks the title screen and its images, then the map after four
 * seconds. On the map it checks the states of the first levels, the x_01 map object and the
 * definitions read from the config files. The second test presses Back on the title screen, which
 * leaves no screen and finishes the activity.
 */
package com.oblanix.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.screens.TitleScreen;
import device.Host;

/** The start as the device runs it: title, then (after 3 s) the config and the level map; Back on the title leaves. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    private static int state(Host host, String id) {
        for (Bubble bubble : host.levels()) {
            if (bubble.id.equals(id)) {
                return ((Bubble.LevelBubble) bubble).state;
            }
        }
        // Fails with the host's dump rather than a default state, so a missing level shows what
        // the map held.
        throw new AssertionError("no level " + id + ":\n" + host.dump());
    }

    @Test
    public void startShowsTitleThenMap() {
        Host host = Host.start();
        assertTrue(host.screen() instanceof TitleScreen);
        assertNotNull(host.find("interface/title_mammonth_back.png"));
        assertNotNull(host.find("interface/" + Assets.fileTextBundle().get("title")));

        // Four seconds passes the three-second wait on the title.
        host.run(4);
        assertTrue(host.screen() instanceof app.screens.GameScreen);
        // -1 marks the first level as open but unplayed, and -2 marks the second as locked.
        assertEquals(-1, state(host, "map_01"));
        assertEquals(-2, state(host, "map_02"));
        assertTrue(host.levels().stream().anyMatch(b -> b instanceof Bubble.MObjectBubble && b.id.equals("x_01")));
        assertNotNull(ItemDef.findById(ItemDef.LEVEL, "map_08"));
        assertNotNull(ItemDef.findById(ItemDef.RESOURCE, "amber"));
        assertNotNull(ItemDef.findById(ItemDef.TOTEM, "totem01")); // from shop.txt, named by config.txt
    }

    @Test
    public void backOnTitleLeaves() {
        Host host = Host.start();
        host.back();
        assertNull(host.screen());
        assertTrue(host.activity.isFinishing());
    }
}
