/*
 * Runs the game in a Robolectric host and seeds Prefs with resources and owned items. It then taps
 * through each map shop and checks prices, what Buy takes, which item is recorded as bought and
 * worn, and the bonuses that follow. Helpers find labels by exact text, read resource counts back
 * from Prefs, and name the background of an item's list card to tell whether the item is selected.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.oblanix.bubbles.CaveItem;
import com.oblanix.bubbles.Prefs;

import device.Host;

/** The map's item shops as a player uses them: list, detail, Buy (or choose), and what is saved and worn. */
@RunWith(RobolectricTestRunner.class)
public class ItemShopsTest {

    /**
     * Set by start, or by a restart inside a test; dispose uses it to tear the game down.
     */
    private Host host;

    /** The map with the story seen, the day bonus taken, the given amber and crystals and items owned. */
    private void start(int amber, int crystal, String... bought) {
        host = Host.start();
        for (String id : bought) {
            Prefs.setItemBought(id);
        }
        // Marking the start video as watched keeps it from playing over the map.
        Prefs.markVideoWatched("vid_start");
        Prefs.updateDayBonusTime();
        Prefs.addResource("amber", amber);
        Prefs.addResource("crystal", crystal);
        Prefs.flushPrefs();
        host.run(4);
    }

    /** The item caches and the config registry are static: the next test starts from the config again. */
    @After
    public void dispose() {
        if (host != null) {
            host.game().dispose();
        }
    }

    private Label label(String text) {
        for (Actor actor : host.actors()) {
            // The whole text must match, so a search for "Buy" does not find "Buy for".
            if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) {
                return (Label) actor;
            }
        }
        return null;
    }

    private void assertShows(String... texts) {
        for (String text : texts) {
            assertNotNull(text + " in\n" + host.dump(), label(text));
        }
    }

    private static int res(String id) {
        return Prefs.createResourceItem(id).getCount();
    }

    /** The background of the list card showing the item's picture. */
    private String card(String item) {
        // The card's first child is its background, and the item's own actor sits among the same
        // children.
        return Host.imageFile(host.find(item).getParent().getChildren().first());
    }

    /**
     * Opens a shop from the map, taps the item, checks its detail and buys it: the list comes back
     * with it selected (the totem list has no selection).
     */
    private void buy(String shop, String item, String... detail) {
        // A null shop means the list is already open, as in the wife's panel reached through its
        // icons.
        if (shop != null) {
            host.tap(shop);
        }
        host.tap(item);
        assertShows(detail);
        // The detail must offer Buy before the tap, so a short or already owned item fails here.
        assertShows("Buy");
        host.tap("Buy");
        assertEquals("Totems".equals(shop) ? "interface/passive_place.png" : "interface/active_place.png", card(item));
    }

    /** Close leaves the list for the map and its buttons. */
    private void close() {
        host.tap("close_icon");
        // The res_place image belongs to the open list, and Boy toys is one of the map's own
        // buttons.
        assertNull(host.find("res_place"));
        assertNotNull(host.find("Boy toys"));
    }

    @Test
    public void caveShop() {
        start(100, 100);
        // A price of 10 against 100 amber leaves 90 amber and leaves the crystals untouched.
        buy("Cave", "cave01", "Cave01", "Amber bonus: 5", "Points +1", "Price:", "10");
        assertShows("Bought");
        assertEquals(90, res("amber"));
        assertEquals(100, res("crystal"));
        assertEquals(true, Prefs.isAnimalBought("cave01"));
        // The bought cave item becomes the saved wall choice and the key map's wall entry.
        assertEquals("cave01", Prefs.getStringPref("wall"));
        assertEquals("cave01", CaveItem.getKeyMap().get("wall").id);
        // The detail's "Points +1" shows as an owned boost score of 2, and "Amber bonus: 5" shows
        // as a total owned score of 5.
        assertEquals(2, Prefs.getOwnedBoostScore());
        assertEquals(5, Prefs.getTotalOwnedScore());
        close();
    }

    @Test
    public void homeShowsBoughtCaveItemAndChosenToyAfterARestart() {
        start(100, 100);
        buy("Cave", "cave01", "Cave01");
        close();
        buy("Girl toys", "girl02", "Girl02");
        close();
        // Disposing and starting a fresh host means that everything drawn must come from saved
        // Prefs.
        host.game().dispose();
        host = Host.start();
        host.run(4);
        List<String> drawn = host.drawn();
        // Each drawn entry names the file, followed by its position and size.
        assertTrue(drawn.toString(), drawn.contains("main/animals/screen/mammoth02.png [20,20 240x160]"));
        assertTrue(drawn.contains("main/cave/cave01.png [20,190 96x96]"));
        assertTrue(drawn.contains("main/babies/girl/girl0201.png [20,296 96x96]"));
        // the floor's cave item, the boy's toys and the baby toys are not bought
        assertEquals(3, drawn.stream().filter(d -> d.matches("main/(animals|cave|babies)/.*")).count());
    }

    @Test
    public void girlShop() {
        start(0, 4);
        buy("Girl toys", "girl02", "Girl02", "Amber bonus: 5", "4");
        assertShows("Bought");
        assertEquals(0, res("crystal"));
        assertEquals(true, Prefs.isDecorBought("girl02"));
        assertEquals("girl02", Prefs.getStringPref("girl_toy"));
        assertEquals(5, Prefs.getTotalOwnedScore());
        close();
    }

    @Test
    public void babyShop() {
        start(8, 3);
        // The price lists 3 and 8, which the seeded 3 crystals and 8 amber just cover, leaving
        // both at 0.
        buy("Baby toys", "baby02", "Baby02", "Amber bonus: 6", "3", "8");
        assertShows("Bought");
        assertEquals(0, res("amber"));
        assertEquals(0, res("crystal"));
        assertEquals(true, Prefs.isSkinBought("baby02"));
        assertEquals(6, Prefs.getTotalOwnedScore());
        close();
    }

    @Test
    public void boyShop() {
        start(10, 10);
        buy("Boy toys", "boy02", "Boy02", "Amber bonus: 5");
        assertShows("Bought");
        // The price takes 4 amber and 4 crystals, bringing each from 10 down to 6.
        assertEquals(6, res("amber"));
        assertEquals(6, res("crystal"));
        assertEquals(true, Prefs.isCaveBought("boy02"));
        assertEquals("boy02", Prefs.getStringPref("boy_toy"));
        assertEquals(5, Prefs.getTotalOwnedScore());
        close();
    }

    @Test
    public void totemShop() {
        start(10, 5);
        // "Health bonus: 10%" becomes a booster bonus of 10 once the totem is bought.
        buy("Totems", "totem02", "Totem", "Health bonus: 10%");
        assertShows("Bought");
        assertEquals(0, res("amber"));
        assertEquals(true, Prefs.isUpgradeBought("totem02"));
        assertEquals(10, Prefs.getBoosterBonus());
        close();
    }

    @Test
    public void wifeShop() {
        start(10, 5);
        host.tap("Wife");
        host.tap("icon_clothes");
        assertShows("Clothes");
        host.tap("icon_hairstyle");
        assertShows("Hair", "Choose", "Buy for");
        buy(null, "hair02", "Hair02", "Health bonus: 5%");
        // The bought hair is worn at once, which the check mark shows.
        assertNotNull(host.find("check_mark"));
        assertEquals(0, res("amber"));
        assertEquals(true, Prefs.isBubbleBought("hair02"));
        assertEquals("hair02", Prefs.getCurrentHair());
        assertEquals(5, Prefs.getBoosterBonus());
        close();
    }

    @Test
    public void freeItemIsWornWithoutPaying() {
        start(0, 0);
        host.tap("Wife");
        host.tap("icon_necklace");
        // A free item is chosen by one tap on its card, with no Buy step.
        host.tap("dec00");
        assertEquals("dec00", Prefs.getCurrentNecklace());
        // the list shows it worn, checked and selected, with no detail to close
        assertNull(label("No necklace"));
        assertNotNull(host.find("check_mark"));
        assertEquals("interface/active_place.png", card("dec00"));
        host.tap("icon_clothes");
        host.tap("cloth01");
        // Choosing cloth01 opens no detail, so its Free label never shows and nothing is spent.
        assertNull(label("Free"));
        assertEquals("cloth01", Prefs.getCurrentClothes());
        assertEquals(0, res("amber") + res("crystal"));
    }

    @Test
    public void shortOrOwnedItemIsNotSold() {
        // girl01 is owned from the start, and only 5 amber is held.
        start(5, 0, "girl01");
        host.tap("Cave");
        host.tap("cave02");
        // Both price figures show in red and no Buy is offered while the held resources fall
        // short.
        assertEquals(Color.RED, label("5").getStyle().fontColor);
        assertEquals(Color.RED, label("10").getStyle().fontColor);
        assertShows("Not enough");
        assertNull(label("Buy"));
        host.back();
        host.back();
        host.tap("Girl toys");
        assertShows("Bought");
        host.tap("girl01");
        // An owned item shows Bought both in the list and in its detail, and offers no Buy.
        assertShows("Bought");
        assertNull(label("Buy"));
        assertEquals(5, res("amber"));
    }

    @Test
    public void priceNamingResourceTwiceCostsTheSum() {
        start(5, 0);
        host.tap("Totems");
        host.tap("totem03");
        // totem03's price names amber twice, and the two parts add up to 7. That is more than the
        // 5 held, so the total shows red.
        assertEquals(Color.RED, label("7").getStyle().fontColor);
        assertNull(label("Buy"));
        host.back();
        // Adding 5 amber while the list is open makes 10, so reopening the item shows the 7 in
        // black.
        Prefs.addResource("amber", 5);
        Prefs.flushPrefs();
        host.tap("totem03");
        assertEquals(Color.BLACK, label("7").getStyle().fontColor);
        host.tap("Buy");
        // 10 amber minus the summed 7 leaves 3.
        assertEquals(3, res("amber"));
    }
}
