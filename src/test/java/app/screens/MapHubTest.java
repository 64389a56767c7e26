/*
 * Runs the game under Robolectric and exercises the map's hub panels. These cover buying and
 * choosing animals, healing them by time or for amber, buying boosters, taking achievement rewards
 * and the once-a-day bonus. The tests seed Prefs, tap through the screens and read results back
 * from Prefs, from the Animal objects and, by reflection, from the resource bar the map screen
 * draws. A last test visits every panel twice and checks that duplicate textures and managed
 * shaders do not grow.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.oblanix.bubbles.Animal;
import com.oblanix.bubbles.CostItem;
import com.oblanix.bubbles.Prefs;

import device.Host;
import ui.Bonus;

/** The map's hub: animals, healing, boosters, achievements, the day bonus and the resources shown. */
@RunWith(RobolectricTestRunner.class)
public class MapHubTest {

    private Host host;

    /** The map with the story seen and the day bonus taken, after the given levels, amber and crystals. */
    private void start(int levels, int amber, int crystal, String... bought) {
        host = Host.start();
        // Marking the start video and taking the day bonus keep both off the map, so taps reach
        // the panels.
        Prefs.markVideoWatched("vid_start");
        Prefs.updateDayBonusTime();
        for (int i = 0; i < levels; i++) {
            // Each call counts one more completed level, and animals such as the bat unlock by
            // this count.
            Prefs.addLevelsNum();
        }
        for (String id : bought) {
            Prefs.setItemBought(id);
        }
        Prefs.addResource("amber", amber);
        Prefs.addResource("crystal", crystal);
        host.run(4);
    }

    /** The item caches and the config registry are static: the next test starts from the config again. */
    @After
    public void dispose() {
        if (host != null) {
            host.game().dispose();
        }
    }

    private boolean shows(String text) {
        for (Actor actor : host.actors()) {
            if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    private static int res(String id) {
        return Prefs.createResourceItem(id).getCount();
    }

    /** What the map draws at its top: the resources, then the bonuses. */
    private String hud() {
        // Reads the map screen's private resources field and its items and bonuses arrays by
        // reflection, so these names must match the screen's fields.
        Object renderer = ReflectionHelpers.getField(host.screen(), "resources");
        StringBuilder out = new StringBuilder();
        for (CostItem item : ReflectionHelpers.<Array<CostItem>>getField(renderer, "items")) {
            out.append(item.getCount()).append(' ');
        }
        for (Bonus bonus : ReflectionHelpers.<Array<Bonus>>getField(renderer, "bonuses")) {
            out.append('+').append(bonus.getPercent()).append("% ");
        }
        // The counts come first, then the bonuses, space separated. For example, "7 0 +0% +0%"
        // means 7 amber, no crystals and two zero bonuses.
        return out.toString().trim();
    }

    @Test
    public void buyingAnAnimalTakesItsPriceAndChoosingItMakesItCurrent() {
        // One level, 10 amber and 5 crystals: exactly the bear's price, since both counts fall to
        // 0.
        start(1, 10, 5);
        host.tap("Animals");
        host.tap("menu/bear");
        host.tap("Buy");
        assertTrue(Prefs.isItemBought("bear"));
        assertEquals(0, res("amber"));
        assertEquals(0, res("crystal"));
        assertEquals("0 0 +0% +0%", hud());
        // the price row has made way for the action button
        assertNull(host.find("interface/crystal.png"));
        // Game over labels the button that takes the price row's place once the animal is owned.
        assertTrue(shows("Game over"));

        host.tap("close_icon");
        // The list then marks the bear Ready, and a second tap on it makes it the current animal.
        assertTrue(host.dump(), shows("Ready"));
        host.tap("menu/bear");
        assertEquals("bear", Prefs.getCurrentAnimal());
    }

    @Test
    public void aShortOrLockedAnimalOffersNoButton() {
        // 4 crystals is one short of what the bear took in the test above.
        start(1, 10, 4);
        host.tap("Animals");
        host.tap("menu/bear");
        assertTrue(shows("Not enough to buy"));
        assertNull(host.find("Buy"));
        assertEquals("mammoth", Prefs.getCurrentAnimal());

        host.tap("close_icon");
        host.tap("menu/bat");
        // One completed level is below the bat's required two.
        assertTrue(shows("Complete 2 levels to unlock"));
        assertNull(host.find("Game over"));
        assertEquals("mammoth", Prefs.getCurrentAnimal());
        assertFalse(Prefs.isItemBought("bear"));
        assertEquals(4, res("crystal"));
    }

    @Test
    public void theCurrentAnimalHealsOnePointAMinuteOrForAmber() {
        // Two levels unlock the bat, which is also owned from the start.
        start(2, 15, 0, "bat");
        Animal mammoth = Animal.findById("mammoth");
        // Heal later fills the mammoth to 20, so halving it leaves 10. Backdating the heal time by
        // 125 seconds gives two whole minutes at one point a minute, which makes 12.
        mammoth.reduceOwned(0.5f);
        Gdx.app.getPreferences("bubbles").putLong("heal_time", TimeUtils.millis() - 125000).flush();
        host.run(0.5f);
        assertEquals(12, mammoth.getOwned());

        host.tap("Animals");
        host.tap("menu/mammoth");
        // Eight missing points at one a minute, less the 5 seconds already past, leave 7 minutes
        // 55 seconds, hence "00:07:". The 8 is the heal's price.
        assertTrue(host.find("00:07:") != null && shows("8"));
        host.tap("Heal");
        assertEquals(20, mammoth.getOwned());
        // Healing the 8 missing points takes 8 amber, bringing 15 down to 7.
        assertEquals(7, res("amber"));
        assertEquals("7 0 +0% +0%", hud());

        // the bat heals for nothing
        Animal bat = Animal.findById("bat");
        bat.reduceOwned(0.8f);
        host.tap("close_icon");
        host.tap("menu/bat");
        assertTrue(shows("0"));
        bat.addOwned(1); // a point heals by time while the panel is open
        host.frame();
        assertFalse(shows(String.valueOf(bat.getPrice() - bat.getOwned())));
        host.tap("Heal");
        assertEquals(15, bat.getOwned());
        assertEquals(7, res("amber"));
    }

    @Test
    public void aBoosterCostsCrystalsUntilTheyRunShort() {
        // 7 crystals: one shield takes 4, leaving 3, which is short of a second shield.
        start(0, 0, 7);
        host.tap("Boosters");
        host.tap("booster_shield");
        host.tap("Buy");
        assertEquals(1, Prefs.getBoosterNum("shield"));
        assertEquals(3, res("crystal"));
        assertEquals("0 3 +0% +0%", hud());
        assertTrue(shows("You have: 1"));
        assertTrue(shows("Not enough to buy"));
        assertNull(host.find("Buy"));
    }

    @Test
    public void aCompleteAchievementGivesItsCrystalsAndMovesOn() {
        start(0, 0, 0);
        for (int i = 0; i < 5; i++) {
            Prefs.addBallsNum("red"); // as each red bubble a level bursts
        }
        host.tap("Achievements");
        host.tap("Burst 10 bubbles"); // 5 of 10: not complete
        assertEquals(0, Prefs.getAchievement("ach_balls"));
        assertEquals(0, res("crystal"));

        host.tap("Take reward");
        // The red achievement is complete at 5 bursts. Its reward moves it to level 1, gives 1
        // crystal and shows the next goal of 20.
        assertEquals(1, Prefs.getAchievement("ach_red"));
        assertEquals(1, res("crystal"));
        assertEquals("0 1 +0% +0%", hud());
        assertTrue(shows("Burst 20 red bubbles"));
    }

    @Test
    public void theDayBonusIsOfferedOnceADay() {
        // Unlike start, this leaves the day bonus untaken, so it comes due on the map.
        host = Host.start();
        Prefs.markVideoWatched("vid_start");
        host.run(4);
        host.tap("help_icon");
        host.run(3);
        assertNull(host.find("bonus_day_title"));
        int won = res("amber") + res("crystal");
        for (String booster : new String[] {"health", "shield", "bomb", "ozverin"}) {
            won += Prefs.getBoosterNum(booster);
        }
        // The bonus gave something: amber, crystals or at least one booster.
        assertTrue(won > 0);
        assertEquals("" + res("amber") + ' ' + res("crystal") + " +0% +0%", hud());

        // back to the map: not due again before a day has passed
        ReflectionHelpers.setField(host.screen(), "state", 4);
        host.run(0.5f);
        assertNull(host.find("bonus_day_title"));
        // Backdating the stored bonus time by 24 hours makes the bonus due again.
        Gdx.app.getPreferences("bubbles").putLong("day_bonus_time", TimeUtils.millis() - 24 * 3600 * 1000L).flush();
        ReflectionHelpers.setField(host.screen(), "state", 4);
        host.run(0.5f);
        assertNotNull(host.find("bonus_day_title"));
    }

    /** Textures held beyond one a file. */
    private static int duplicateTextures() {
        // Reads libGDX's static per-application list of managed textures by reflection.
        Array<Texture> held = ReflectionHelpers.<Map<Application, Array<Texture>>>getStaticField(Texture.class, "managedTextures").get(Gdx.app);
        Set<String> files = new HashSet<>();
        for (Texture texture : held) {
            files.add(Host.textureFile(texture));
        }
        // Counts every texture beyond one per file: three textures over two files give 1.
        return held.size - files.size();
    }

    /** Panels, their items, a level and the other screens visited again load no texture twice and keep no batch more. */
    @Test
    public void visitingAgainHoldsNoMoreTexturesOrBatches() {
        start(2, 0, 0);
        Prefs.markVideoWatched("vid_pre");
        String[][] panels = { { "Animals", "menu/mammoth" }, { "Boosters", "booster_shield" }, { "Achievements", null },
                { "Crystals", null }, { "Totems", "totem03" }, { "Wife", "hair02" }, { "Cave", "cave02" },
                { "Girl toys", "girl01" }, { "Baby toys", "baby01" }, { "Boy toys", "boy01" } };
        int textures = 0, shaders = 0;
        // The first pass records the counts after every screen has been opened once, and the
        // second pass must end with the same counts.
        for (int visit = 0; visit < 2; visit++) {
            for (String[] panel : panels) {
                host.tap(panel[0]);
                if (panel[1] != null) {
                    host.tap(panel[1]);
                    // Back closes the item's detail first, then the panel.
                    host.back();
                }
                host.back();
            }
            host.tap("Info");
            host.tap("forward_icon");
            host.tap("close_icon");
            host.tapLevel("x_01");
            host.tap("Level 1");
            host.back();
            host.tap("Animals");
            host.tap("menu/mammoth");
            host.tap("Game over");
            host.tap("exit_icon");
            host.run(0.5f);
            host.tapLevel("map_01");
            host.tap("Play ");
            // Ends the level at once by calling its private endLevel with false, instead of
            // playing it.
            ReflectionHelpers.callInstanceMethod(host.screen(), "endLevel", ClassParameter.from(boolean.class, false));
            host.run(1.2f);
            host.back();
            assertTrue(host.screen() instanceof GameScreen);
            if (visit == 1) {
                assertEquals(textures, duplicateTextures());
                assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
            }
            textures = duplicateTextures();
            shaders = ShaderProgram.getNumManagedShaderPrograms();
        }
    }
}
