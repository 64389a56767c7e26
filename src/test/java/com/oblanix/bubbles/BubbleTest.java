/*
 * Checks Bubble.LevelBubble against Prefs, and the pins drawn between map bubbles. The first test
 * reloads config.txt into a cleared registry, saves map_03 as scored, then walks map_01 and map_02
 * through setStars, flushing after each result. It shows that a state only rises, each level and
 * cup counts once, and a starred result unlocks what follows. The second test overrides
 * SpriteBatch.draw to record each pin and checks that every pin lies on a segment from a parent
 * toward one of its children.
 */
package com.oblanix.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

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
        // Clearing the registry and loading config.txt again gives fresh level definitions,
        // whatever Host.start loaded.
        ItemDef.clearRegistry();
        ItemDef.loadConfig("config.txt");
        // map_03 starts scored at 2, so the unlock that follows map_02 must not lower it.
        Prefs.saveLevelProgress("map_03", 2, 3);

        Bubble.LevelBubble first = level("map_01");
        assertEquals(-2, level("map_02").state);
        first.setStars(0); // the game flushes after each result, as here
        Prefs.flushPrefs();
        assertEquals(-2, Prefs.getIntPref("map_02", -2)); // no stars: nothing unlocked
        first.setStars(1);
        Prefs.flushPrefs();
        // A cup followed by three stars leaves the state at 4, since the lower later result is
        // ignored.
        first.setStars(4);
        first.setStars(3);
        Prefs.flushPrefs();
        assertEquals(4, first.state);
        assertEquals(4, Prefs.getIntPref("map_01", 0));
        // Three starred results on map_01 still count as one level and one cup.
        assertEquals(1, Prefs.getLevelsNum());
        assertEquals(1, Prefs.getCupsNum());

        Bubble.LevelBubble second = level("map_02");
        assertEquals(-1, second.state);
        second.setStars(2);
        Prefs.flushPrefs();
        assertEquals(2, Prefs.getLevelsNum());
        assertEquals(2, Prefs.getIntPref("map_03", 0)); // a scored level is never lowered
        assertEquals(-2, Prefs.getIntPref("map_04", -2));

        // A definition whose id is map_RND yields state -3 and is not open.
        Bubble.LevelBubble random = new Bubble.LevelBubble(new ItemDef.LevelDef(new ItemDef("type=level;id=map_RND")));
        assertEquals(-3, random.state);
        assertFalse(random.isOpen());
    }

    private static Vector2 position(Bubble bubble) {
        return new Vector2(ReflectionHelpers.<Integer>getField(bubble, "posX"), ReflectionHelpers.<Integer>getField(bubble, "posY"));
    }

    @Test
    public void pinsFollowTheLineToEachChild() {
        Host host = Host.start();
        host.run(4);
        final List<Vector2> pins = new ArrayList<>();
        SpriteBatch batch = new SpriteBatch() {
            @Override
            public void draw(Texture texture, float x, float y) {
                pins.add(new Vector2(x, y));
            }
        };
        // Half the pin size moves the parent's centre to the corner the pins are drawn from.
        Vector2 half = new Vector2(ReflectionHelpers.<Float>getStaticField(Bubble.class, "pinWidth"),
                ReflectionHelpers.<Float>getStaticField(Bubble.class, "pinHeight")).scl(0.5f);
        int lines = 0;
        for (Bubble parent : host.levels()) {
            pins.clear();
            parent.drawChildren(batch);
            Vector2 corner = position(parent).sub(half);
            for (Vector2 pin : pins) {
                Vector2 along = pin.cpy().sub(corner);
                boolean onALine = false;
                for (int i = 0; i < parent.children.size; i++) {
                    Vector2 line = position(parent.children.get(i)).sub(position(parent));
                    // A pin counts as on a line when it is less than 1 away from the line (cross
                    // product over length), ahead of the parent (positive dot) and nearer than the
                    // child; with the child at (100, 0), (50, 0.5) passes while (120, 0) and (-5,
                    // 0) fail.
                    onALine |= Math.abs(line.crs(along) / line.len()) < 1 && along.dot(line) > 0 && along.len() < line.len();
                }
                assertTrue(onALine);
            }
            lines += parent.children.size;
        }
        // More than three parent-child lines must be checked, so the test cannot pass on a map
        // with no pins.
        assertTrue(lines > 3);
    }
}
