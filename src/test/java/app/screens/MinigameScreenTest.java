/*
 * Drives MinigameScreen through Host as a player would: each level test seeds Prefs in start,
 * opens a level from the map, clears the help and task overlays, then reads and writes the
 * screen's private fields by reflection to stage hits, health and goal counters. It checks the
 * stars on the result panel, the amber earned, the saved level states and the screen that follows.
 * All helpers read the current screen from the shared host field, so start or Host.start must run
 * first. Bubbles are pushed straight into the screen's own bubbles array, so the next frame moves
 * and collides them. The last two tests check goal types and projectile collision directly,
 * without a level.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.oblanix.bubbles.Animal;
import com.oblanix.bubbles.Booster;
import com.oblanix.bubbles.Bubble;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.Prefs;

import app.game.AnimalTask;
import app.game.ColorTask;
import app.game.CubeBurstTask;
import app.game.Indicator;
import app.game.MovingBody;
import app.game.Projectile;
import app.game.ScoreTask;
import app.game.Shield;
import app.game.TimeTask;
import device.Host;

/** A level played from the map: the minigame, its result, what it saves, and the way back. */
@RunWith(RobolectricTestRunner.class)
public class MinigameScreenTest {

    /**
     * Set by start or Host.start in every test; each reflection helper acts on whatever screen it
     * currently shows.
     */
    private Host host;

    /** The map, with the stories seen, the day bonus taken and the given level states saved. */
    private void start(Object... levels) {
        host = Host.start();
        Prefs.markVideoWatched("vid_start");
        Prefs.markVideoWatched("vid_pre");
        Prefs.updateDayBonusTime();
        Prefs.setMusicEnabled(false); // the device's looping player stalls its clock after ~15 s
        // The arguments alternate a level id and its state, so they are read in pairs.
        for (int i = 0; i < levels.length; i += 2) {
            Prefs.saveLevelProgress((String) levels[i], (Integer) levels[i + 1], 0);
        }
        Prefs.flushPrefs();
        Booster.clearCache();
        Animal.resetCache();
        // Four seconds carries the start past the title onto the map, as AndroidLauncherTest also
        // checks.
        host.run(4);
    }

    private void open(String level) {
        // Fixing the seed makes whatever the level draws from this generator the same on every
        // run.
        Fonts.rng.setSeed(7);
        host.run(0.5f);
        host.tapLevel(level);
        // The button text is matched with its trailing space, as written.
        host.tap("Play ");
    }

    /** Touches away the help pages and the task summary, as a player does. */
    private void closeOverlays() {
        // Each pass waits 1.1 s before tapping mid-screen, and the loop keeps going while either
        // overlay label is still present.
        while (get("helpLabel") != null || get("taskLabel") != null) {
            host.run(1.1f);
            host.tap(640, 300);
        }
        // One more frame lets the screen act on the last tap before the test inspects it.
        host.frame();
    }

    /**
     * The field type comes from the caller, so a mismatch fails only where the value is used.
     */
    private <T> T get(String field) {
        return ReflectionHelpers.getField(host.screen(), field);
    }

    private void set(String field, Object value) {
        ReflectionHelpers.setField(host.screen(), field, value);
    }

    private Indicator goal() {
        // The tests only ever look at the level's first goal.
        return this.<Array<Indicator>>get("goals").first();
    }

    /** The player's animal (listed last). */
    private Shield animal() {
        return this.<Array<Shield>>get("animals").peek();
    }

    private int health() {
        return get("health");
    }

    /**
     * The projectile starts moving down at speed 10 and joins the screen's own list, so frames
     * treat it like any other bubble.
     */
    private Projectile bubble(int type, float x, float y) {
        Projectile b = new Projectile(type, 1);
        b.setState(x, y, 0, -10);
        this.<Array<MovingBody>>get("bubbles").add(b);
        return b;
    }

    /** A bubble of the colour sent into the player's animal (stopped) for one frame. */
    private void hit(int type) {
        Shield a = animal();
        // Stopping the animal keeps it under the bubble until the next frame resolves the hit.
        a.stopMoving();
        Projectile b = bubble(type, 0, 0);
        // The centres are set one radius-sum apart less 2, so the bodies overlap by two units;
        // with radii 30 and 20 the bubble sits 48 above the animal's centre.
        b.setState(a.getPosition().x, a.getPosition().y + a.getRadius() + b.getRadius() - 2, 0, -10);
        host.frame();
    }

    private int otherColour(int type) {
        // Gives the first level colour that differs from type, or -1 when the level has no other
        // colour.
        for (int c : this.<Array<Integer>>get("colorIndices")) {
            if (c != type) {
                return c;
            }
        }
        return -1;
    }

    private static int amber() {
        return Prefs.createResourceItem("amber").getCount();
    }

    private boolean adShown() {
        // An ad counts as shown only when a log line under the "bubbles" tag names
        // showInterstitialAd.
        return ShadowLog.getLogsForTag("bubbles").stream().anyMatch(l -> l.msg.contains("showInterstitialAd"));
    }

    private int mapState(String id) {
        for (Bubble b : host.levels()) {
            if (b.id.equals(id)) {
                return ((Bubble.LevelBubble) b).state;
            }
        }
        // 9 stands for a level that is not on the map; no test expects it as a state.
        return 9;
    }

    /** Stars the result panel shows: the cup counts 4. */
    private static int stars(Actor actor) {
        String file = Host.imageFile(actor);
        // Each cup counts 4 and each star 1, summed over the whole actor tree, so a panel with two
        // star images reads 2.
        int n = file == null ? 0 : file.endsWith("level_end_cup.png") ? 4 : file.endsWith("level_end_star.png") ? 1 : 0;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                n += stars(child);
            }
        }
        return n;
    }

    @Test
    public void levelOneTutorialToAWinSavedOnTheMap() {
        start();
        open("map_01");
        assertNotNull(host.find("Tap a colour button"));
        closeOverlays();
        Shield animal = animal();
        int other = otherColour(animal.getType());
        bubble(other, 0, 400); // bounces off the frame, so the frame's collisions take a second pass
        hit(other);
        // colour tutorial: the other colour passes through and a tooltip points at its button
        assertNotNull(get("tutorial"));
        assertEquals(20, health());
        // Putting the goal's hits at 4 lets the burst that follows the colour change complete it,
        // as the asserts after the tap show.
        ReflectionHelpers.setField(goal(), "hits", 4);
        host.tap(MinigameScreen.COLOR_NAMES[other] + "_button");
        assertNull(get("tutorial"));
        assertEquals(other, animal.getType());
        // the bubble now matches, bursts and meets the goal at full health: the cup
        assertTrue(get("finished"));
        assertEquals(4, stars(get("resultDialog")));
        assertEquals(8, amber());
        assertEquals(4, Prefs.getIntPref("map_01", 0));
        // -1 marks map_02 as open but not yet played; it was -2, locked, before the win.
        assertEquals(-1, Prefs.getIntPref("map_02", 0));
        assertEquals(1, Prefs.getCupsNum());
        // A tap right after the result leaves the screen where it is; after 1.2 s more a tap
        // leaves, and only that tap logs an interstitial.
        host.tap(640, 300);
        assertTrue(host.screen() instanceof MinigameScreen);
        assertFalse(adShown());
        host.run(1.2f);
        host.tap(640, 300);
        assertTrue(adShown());
        assertTrue(host.screen() instanceof GameScreen);
        assertEquals(-1, mapState("map_02"));
    }

    @Test
    public void levelTwoArrowsWrongHitsAndALoss() {
        // map_02 is saved as open (-1) so that it can be chosen on the map.
        start("map_02", -1);
        open("map_02");
        assertNotNull(host.find("Use the arrows"));
        assertNotNull(host.find("arrow_right"));
        closeOverlays();
        // The arrow tooltip appears only after some seconds of play.
        host.run(3.1f);
        assertNotNull(get("tutorial"));
        host.tap("arrow_right");
        assertNull(get("tutorial"));
        assertTrue(animal().getVelocity().x < 0);
        // the colour buttons answer at their centres, below the down arrow
        int colour = otherColour(animal().getType());
        host.tap(MinigameScreen.COLOR_NAMES[colour] + "_button");
        assertEquals(colour, animal().getType());
        // a wrong hit costs one health and drops the score combo
        ReflectionHelpers.setField(goal(), "calls", 5);
        int before = health();
        hit(otherColour(animal().getType()));
        assertEquals(before - 1, health());
        assertEquals(0, (int) ReflectionHelpers.getField(goal(), "calls"));
        set("health", 1);
        hit(otherColour(animal().getType()));
        assertTrue(get("finished"));
        assertEquals(0, stars(get("resultDialog")));
        assertNotNull(host.find("level_failed"));
        // A loss still pays 1 amber, and the mammoth's saved health drops to the 0 left at the
        // end.
        assertEquals(1, amber());
        assertEquals(0, Prefs.getHpValue(Animal.findById("mammoth")));
        // The level is saved as 0, played without stars, and map_03 stays locked.
        assertEquals(0, Prefs.getIntPref("map_02", 9));
        assertEquals(-2, Prefs.getIntPref("map_03", -2));
        host.run(1.2f);
        // Back on the result panel also returns to the map and shows the interstitial.
        host.back();
        assertTrue(adShown());
        assertEquals(0, mapState("map_02"));
    }

    @Test
    public void otherPlayTargetsAndExitMidLevelReturnToTheMap() {
        start("map_02", -1);
        // x_01 is a map object, not a level; its Level 1 entry opens UnderConstructionScreen.
        host.tapLevel("x_01");
        host.tap("Level 1");
        assertTrue(host.screen() instanceof UnderConstructionScreen);
        host.back();
        // From the animal menu, Game over opens GameOverScreen, whose exit icon returns to the
        // map.
        host.tap("Animals");
        host.tap("animals/menu/mammoth");
        host.tap("Game over");
        assertTrue(host.screen() instanceof GameOverScreen);
        host.tap("exit_icon");
        assertTrue(host.screen() instanceof GameScreen);

        open("map_02");
        closeOverlays();
        // Mid-level progress and health get distinct values so that what the exit saves can be
        // recognised.
        ReflectionHelpers.setField(goal(), "progress", 6);
        set("health", 10);
        // Back during play sets hidden and shows a menu instead of leaving the level.
        host.back();
        assertTrue(get("hidden"));
        host.tap("sound_icon");
        assertFalse(Prefs.isSoundEnabled());
        host.tap("exit_icon");
        assertTrue(host.screen() instanceof GameScreen);
        // Leaving mid-level saves the goal progress as score and the animal's health, but the
        // level stays at -1, unplayed.
        assertEquals(6, Prefs.getScoresNum());
        assertEquals(10, Prefs.getHpValue(Animal.findById("mammoth")));
        assertEquals(-1, Prefs.getIntPref("map_02", 0));
    }

    @Test
    public void starThresholdsAndRewardsOfTheTwoAnimalLevel() {
        start("map_08", -1);
        Prefs.setItemBought("cave01");
        Prefs.setItemBought("cave02");
        Prefs.flushPrefs();
        // Scrolls the map before map_08 is tapped.
        host.drag(640, 200, 640, 600);
        open("map_08");
        closeOverlays();
        assertEquals(2, this.<Array<Shield>>get("animals").size);
        // Two animals give a pool of 40 health, the total the rows below are measured against.
        assertEquals(40, (int) get("totalHealth"));
        // health left -> stars, and amber: base 8/10+4, x2 / x1.5 / x1 / x0.5, then +15 % owned
        int[][] cases = { { 36, 4, 9 }, { 35, 3, 6 }, { 28, 3, 6 }, { 27, 2, 4 }, { 16, 2, 4 }, { 15, 1, 2 }, { 40, 0, 1 } };
        for (int[] c : cases) {
            int amber = amber(), crystal = Prefs.createResourceItem("crystal").getCount();
            set("resultDialog", null);
            set("health", c[0]);
            // endLevel is called directly, as a win exactly when the row expects stars.
            ReflectionHelpers.callInstanceMethod(host.screen(), "endLevel", ClassParameter.from(boolean.class, c[1] > 0));
            assertEquals(c[1], stars(get("resultDialog")));
            assertEquals(c[2], amber() - amber);
            // Every result, the loss included, adds one crystal.
            assertEquals(1, Prefs.createResourceItem("crystal").getCount() - crystal);
        }
        // The saved state keeps the best result, the cup from the first row, even though later
        // rows scored less.
        assertEquals(4, Prefs.getIntPref("map_08", 0));
    }

    @Test
    public void invertModeAndBoostersOnceTheirHelpWasOffered() {
        // map_01 and map_03 are saved with one star each, and map_04 is open.
        start("map_01", 1, "map_03", 1, "map_04", -1);
        // One of each booster is stocked so that each can be used once and then read zero.
        for (String id : new String[] { "health", "shield", "bomb", "ozverin" }) {
            Prefs.addBoosterCount(id, 1);
        }
        Prefs.flushPrefs();
        Booster.clearCache();
        open("map_04");
        assertNotNull(host.find("Reverse level"));
        closeOverlays();
        // On the first play of this level no booster button is shown.
        assertNull(host.find("booster_"));
        host.back();
        // Opening help from the pause menu marks the booster help as offered, so the next play
        // shows the boosters.
        host.tap("help_icon");
        assertTrue(Prefs.getBooleanPref("tutorial_booster"));
        host.back();
        host.back();
        host.tap("exit_icon");

        open("map_04");
        closeOverlays();
        int own = animal().getType(), full = health();
        // In this reverse level the other colour counts toward the goal and the animal's own
        // colour costs health.
        hit(otherColour(own));
        assertEquals(1, (int) ReflectionHelpers.getField(goal(), "hits"));
        hit(own);
        assertEquals(full - 1, health());
        host.tap("booster_health");
        assertEquals(full, health());
        host.tap("booster_shield");
        assertTrue(animal().isShielded());
        // While shielded, a hit that would cost health leaves it unchanged.
        hit(own);
        assertEquals(full, health());
        // The bomb is the third HUD actor; the colour it targets is read from choices at
        // lastIndex.
        Object bomb = this.<Array<?>>get("hudActors").get(2);
        int colour = ReflectionHelpers.<Array<Integer>>getField(bomb, "choices").get((Integer) ReflectionHelpers.getField(bomb, "lastIndex"));
        Array<MovingBody> bubbles = get("bubbles");
        bubbles.clear(); // so the bomb cannot finish the level's goal
        // Two bubbles of the bomb's colour, far apart, must both be removed by it.
        Projectile target = bubble(colour, 300, 200), other = bubble(colour, 900, 200);
        host.tap("booster_bomb");
        assertFalse(bubbles.contains(target, true) || bubbles.contains(other, true));
        host.tap("booster_ozverin");
        // While boosting, a hit of the animal's own colour counts toward the goal.
        assertTrue(animal().isBoosting());
        int hits = ReflectionHelpers.getField(goal(), "hits");
        hit(own);
        assertEquals(hits + 1, (int) ReflectionHelpers.getField(goal(), "hits"));
        // Each booster was used exactly once, so every count is back to zero.
        for (String id : new String[] { "health", "shield", "bomb", "ozverin" }) {
            assertEquals(0, Prefs.getBoosterNum(id));
        }
    }

    @Test
    public void eachKindOfGoalIsMetAtItsTargetAndNotBefore() {
        // The goal classes need only Host.start; no level is opened.
        host = Host.start();
        Indicator[] goals = { new ColorTask(null, 2), new ScoreTask(2, 1), new AnimalTask("bat", 2), new CubeBurstTask(null, 2) };
        for (Indicator goal : goals) {
            // ColorTask counts in hits and the other three in progress; each must be done exactly
            // at its target of 2.
            String count = goal instanceof ColorTask ? "hits" : "progress";
            assertFalse(goal.isDone());
            ReflectionHelpers.setField(goal, count, 1);
            assertFalse(goal.isDone());
            ReflectionHelpers.setField(goal, count, 2);
            assertTrue(goal.isDone());
        }
        // A TimeTask of 1 is done once its ticks add up to 60, and not yet at 59.
        Indicator time = new TimeTask(1);
        time.tick(59);
        assertFalse(time.isDone());
        time.tick(1);
        assertTrue(time.isDone());
    }

    @Test
    public void bubblesTouchingAtOneSpeedStayOnTheBoard() {
        host = Host.start();
        // Two bubbles of the same type, 20 apart, move with the same velocity, so they collide at
        // zero relative speed, and their positions must stay finite afterwards.
        Projectile one = new Projectile(0, 1), two = new Projectile(0, 1);
        one.setState(500, 500, 0, -10);
        two.setState(520, 500, 0, -10);
        assertTrue(one.collide(two));
        assertTrue(Float.isFinite(one.getPosition().x + two.getPosition().x));
    }
}
