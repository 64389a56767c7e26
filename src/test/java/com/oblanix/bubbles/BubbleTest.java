package com.oblanix.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Host;

/** A level's state through Prefs: it only rises, counts once and opens the levels it unlocks. */
@RunWith(RobolectricTestRunner.class)
public class BubbleTest {

    private static Bubble.LevelBubble level(String id) {
        return new Bubble.LevelBubble((ItemDef.LevelDef) ItemDef.findById(ItemDef.LEVEL, id));
    }

    @Test
    public void levelStateRisesSavesAndUnlocks() {
        Host.start();
        ItemDef.clearRegistry();
        ItemDef.loadConfig("config.txt");
        Prefs.saveLevelProgress("map_03", 2, 3);

        Bubble.LevelBubble first = level("map_01");
        assertEquals(-2, level("map_02").state);
        first.setState(0); // the game flushes after each result, as here
        Prefs.flushPrefs();
        assertEquals(-2, Prefs.getIntPref("map_02", -2)); // no stars: nothing unlocked
        first.setState(1);
        Prefs.flushPrefs();
        first.setState(4);
        first.setState(3);
        Prefs.flushPrefs();
        assertEquals(4, first.state);
        assertEquals(4, Prefs.getIntPref("map_01", 0));
        assertEquals(1, Prefs.getLevelsNum());
        assertEquals(1, Prefs.getCupsNum());

        Bubble.LevelBubble second = level("map_02");
        assertEquals(-1, second.state);
        second.setState(2);
        Prefs.flushPrefs();
        assertEquals(2, Prefs.getLevelsNum());
        assertEquals(2, Prefs.getIntPref("map_03", 0)); // a scored level is never lowered
        assertEquals(-2, Prefs.getIntPref("map_04", -2));

        Bubble.LevelBubble random = new Bubble.LevelBubble(new ItemDef.LevelDef(new ItemDef("type=level;id=map_RND")));
        assertEquals(-3, random.state);
        assertFalse(random.isOpen());
    }
}
