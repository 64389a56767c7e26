/*
 * Keeps the player's progress in one libGDX Preferences store named "bubbles", which prefs()
 * fetches again whenever Gdx.app changes. Every setter writes and flushes at once, and counters go
 * through add as read, sum, write and flush. The bonus getters walk the item catalogs and add up
 * the bonuses of items whose bought flag is set. Healing, the video quota and the day bonus store
 * millisecond times and derive their counts and countdowns from the difference to now. Gdx.app
 * must exist before any call.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * The player's saved progress, kept in libGDX Preferences: resources, level states and counters,
 * animals' health, boosters, bought and equipped items, the watched videos, the rewarded-video
 * quota, the day bonus and the sound switches.
 */
public class Prefs {

    /** Set when a level ends with at least 90 % of the health left. */
    public static boolean enabled;

    /** The level being played; set by the map screen before the minigame starts. */
    public static Bubble.LevelBubble gameContext;

    /** One animal heals by one point every this many seconds. */
    static final int HEAL_SECONDS = 60;
    /**
     * The quota resets when the day index, millis divided by DAY_MILLIS, changes. That index
     * counts whole days since the epoch, so the reset comes at midnight UTC.
     */
    static final int VIDEO_REWARDS_PER_DAY = 5;
    static final long VIDEO_COOLDOWN_SECONDS = 60;
    static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Preferences prefs;
    /**
     * The owner is compared by identity, so a different Gdx.app instance gets its own store
     * handle.
     */
    private static Object prefsOwner;

    /**
     * One Preferences object per application. Android's preferences show a value only once it is
     * flushed, so every change is flushed at once and a later read sees it.
     */
    private static Preferences prefs() {
        if (prefsOwner != Gdx.app) {
            prefs = Gdx.app.getPreferences("bubbles");
            prefsOwner = Gdx.app;
        }
        return prefs;
    }

    public static void flushPrefs() {
        prefs().flush();
    }

    /** Brings a save of an older version up to the current one. */
    public static void migratePrefs() {
        // A save without a "version" key reads as 0 and is stamped 1; no other value is changed.
        if (prefs().getInteger("version", 0) < 1) {
            prefs().putInteger("version", 1).flush();
        }
    }

    public static int getIntPref(String key, int def) {
        return prefs().getInteger(key, def);
    }

    /**
     * An absent key reads as false.
     */
    public static boolean getBooleanPref(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void setBooleanPref(String key, boolean value) {
        prefs().putBoolean(key, value).flush();
    }

    public static String getStringPref(String key) {
        // An absent key reads as null.
        return prefs().getString(key, null);
    }

    public static void setStringPref(String key, String value) {
        prefs().putString(key, value).flush();
    }

    /** A level's state: -2 locked, -1 open, 0..4 the result (LevelEndPanel's constants). */
    public static void saveLevelProgress(String id, int state, int levelNumber) {
        // The level id itself is the key, with no prefix.
        prefs().putInteger(id, state).flush();
    }

    /**
     * This returns the new total, and a negative value subtracts. For example, res_amber at 10
     * with add(-3) stores and returns 7.
     */
    private static int add(String key, int value) {
        int sum = prefs().getInteger(key, 0) + value;
        prefs().putInteger(key, sum).flush();
        return sum;
    }

    public static void addLevelsNum() { add("levels_num", 1); }
    public static int getLevelsNum() { return prefs().getInteger("levels_num", 0); }
    /**
     * Completed levels share the "levels_num" counter with getLevelsNum.
     */
    public static int getCompletedLevelsNum() { return getLevelsNum(); }
    public static void addCupsNum() { add("cups_num", 1); }
    public static int getCupsNum() { return prefs().getInteger("cups_num", 0); }
    public static void addScores(int scores) { add("scores_num", scores); }
    public static int getScoresNum() { return prefs().getInteger("scores_num", 0); }

    public static void addBallsNum(String color) { add("balls_" + color, 1); }
    public static int getBallsNum(String color) { return prefs().getInteger("balls_" + color, 0); }
    public static void addCubesNum(String color) { add("cubes_" + color, 1); }
    public static void addBubbleAnimalNum(String name) { add("bubble_animals_" + name, 1); }
    /**
     * This counts under the "bombs_num" key.
     */
    public static void incrementBubbleAnimalNum() { add("bombs_num", 1); }

    public static int getAchievement(String id) { return prefs().getInteger("achievement_" + id, 0); }
    public static void setAchievement(String id, int level) { prefs().putInteger("achievement_" + id, level).flush(); }

    /** Amber ever earned, for the amber achievement. */
    public static int getAmberTotal() { return prefs().getInteger("amber_total", 0); }

    public static void addResource(String id, int count) {
        add("res_" + id, count);
        // Only positive amounts count toward amber_total. subtractResource calls add directly, so
        // spending never lowers the total.
        if ("amber".equals(id) && count > 0) {
            add("amber_total", count);
        }
    }

    public static void subtractResource(String id, int count) {
        // The balance has no floor: subtracting 5 from 3 stores -2.
        add("res_" + id, -count);
    }

    public static void addResourceTotals(CostItem item) {
        addResource(item.id, item.getCount());
    }

    public static void addAllResources(Array<CostItem> items) {
        for (CostItem item : items) {
            addResourceTotals(item);
        }
    }

    /** The player's balance of one resource. */
    public static CostItem createResourceItem(String id) {
        // 32L is the RESOURCE flag, 0x20. An unknown id gives a null definition with the stored
        // count.
        return new ResourceItem(ItemDef.findById(32L, id), prefs().getInteger("res_" + id, 0));
    }

    public static int getBoosterNum(String id) { return prefs().getInteger("booster_" + id, 0); }
    public static void addBoosterCount(String id, int count) { add("booster_" + id, count); }

    /** Bought items, one flag per item id; each item class asks under its own name. */
    public static void setItemBought(String id) { prefs().putBoolean("bought_" + id, true).flush(); }
    /**
     * One "bought_" key serves every kind of item, so items of different kinds with the same id
     * share a flag.
     */
    public static boolean isItemBought(String id) { return prefs().getBoolean("bought_" + id, false); }
    public static boolean isAnimalBought(String id) { return isItemBought(id); }
    public static boolean isDecorBought(String id) { return isItemBought(id); }
    public static boolean isCaveBought(String id) { return isItemBought(id); }
    public static boolean isSkinBought(String id) { return isItemBought(id); }
    public static boolean isBubbleBought(String id) { return isItemBought(id); }
    public static boolean isUpgradeBought(String id) { return isItemBought(id); }

    /** Percent added to every animal's health: the bonuses of the bought totems and worn wife items. */
    public static int getBoosterBonus() {
        int bonus = 0;
        for (Totem totem : Totem.getAll()) {
            if (isItemBought(totem.id)) {
                bonus += totem.getBonus();
            }
        }
        // The ids are wrapped in commas so that only whole ids match. With hair "h1", clothes "c2"
        // and no necklace, this gives ",h1,c2,,", which matches wife "c2" but not "c".
        String worn = "," + getCurrentHair() + "," + getCurrentClothes() + "," + getCurrentNecklace() + ",";
        for (Array<Wife> wives : Array.with(Wife.getLowWives(), Wife.getMidWives(), Wife.getHighWives())) {
            for (Wife wife : wives) {
                if (worn.contains("," + wife.id + ",")) {
                    bonus += wife.getBonus();
                }
            }
        }
        return bonus;
    }

    /** Points for each popped bubble: one, plus the ball bonus of the bought cave items. */
    public static int getOwnedBoostScore() {
        // For example, bought cave items with ball bonuses 2 and 3 give 1 + 2 + 3 = 6.
        int score = 1;
        for (CaveItem item : CaveItem.loadAll()) {
            if (isItemBought(item.id)) {
                score += item.getBallBonus();
            }
        }
        return score;
    }

    /** Percent added to the amber reward of a level: the amber bonus of the bought items. */
    public static int getTotalOwnedScore() {
        int bonus = 0;
        for (CaveItem item : CaveItem.loadAll()) {
            if (isItemBought(item.id)) {
                bonus += item.getAmberBonus();
            }
        }
        for (GirlItem item : GirlItem.loadAll()) {
            if (isItemBought(item.id)) {
                bonus += item.getAmberBonus();
            }
        }
        for (BabyShopItem item : BabyShopItem.getAll()) {
            if (isItemBought(item.id)) {
                bonus += item.getAmberBonus();
            }
        }
        for (BoyShopItem item : BoyShopItem.getAll()) {
            if (isItemBought(item.id)) {
                bonus += item.getAmberBonus();
            }
        }
        return bonus;
    }

    public static int getHpValue(Animal animal) {
        // With no saved value, the animal's getPrice() is returned.
        return prefs().getInteger("hp_" + animal.id, animal.getPrice());
    }

    public static void setHpValue(Animal animal) {
        prefs().putInteger("hp_" + animal.id, animal.getOwned()).flush();
    }

    /**
     * Heals the animal by one point for each full HEAL_SECONDS since the last point. It runs every
     * frame, so it writes only on a change: a healthy animal's clock is unset (read as now), and a
     * hurt one's starts when first seen hurt and moves on with each point.
     */
    public static void updateAnimal(Animal animal) {
        // The heal clock is one key with no animal id in it.
        if (!animal.canBeOwnedMore()) {
            if (prefs().contains("heal_time")) {
                prefs().remove("heal_time");
                prefs().flush();
            }
            return;
        }
        long now = TimeUtils.millis();
        long last = prefs().getLong("heal_time", now);
        // For example, with last at 1,000,000 ms and now at 1,150,000 ms, two points are earned.
        // The clock then moves to 1,120,000, so the leftover 30 s carries over.
        long points = (now - last) / (HEAL_SECONDS * 1000L);
        if (points > 0) {
            // The clamp keeps the int cast from wrapping after a very long gap.
            animal.addOwned((int) Math.min(points, Integer.MAX_VALUE));
        }
        // On the first hurt frame the key is absent, last defaults to now and points is 0, so now
        // is stored as the start.
        if (points > 0 || !prefs().contains("heal_time")) {
            prefs().putLong("heal_time", last + points * HEAL_SECONDS * 1000L).flush();
        }
    }

    /** Seconds to the next healing point. */
    public static int getHealSecondsLeft() {
        long last = prefs().getLong("heal_time", TimeUtils.millis());
        long passed = (TimeUtils.millis() - last) / 1000;
        // With 0 s passed this gives 59, and with 61 s it gives 58. When no clock is stored, last
        // is now and the result is 59.
        return (int) Math.max(0, HEAL_SECONDS - 1 - passed % HEAL_SECONDS);
    }

    public static String getCurrentAnimal() {
        String id = prefs().getString("current_animal", null);
        // The fallback is the first catalog animal, and it is not saved.
        if (id == null && Animal.getAll().size > 0) {
            id = Animal.getAll().first().id;
        }
        return id;
    }

    public static void setCurrentAnimal(String id) { prefs().putString("current_animal", id).flush(); }

    /**
     * The empty-string defaults keep getBoosterBonus's comma-joined string free of "null".
     */
    public static String getCurrentHair() { return prefs().getString("current_hair", ""); }
    public static String getCurrentClothes() { return prefs().getString("current_clothes", ""); }
    public static String getCurrentNecklace() { return prefs().getString("current_necklace", ""); }
    public static void setCurrentHair(String id) { prefs().putString("current_hair", id).flush(); }
    public static void setCurrentClothes(String id) { prefs().putString("current_clothes", id).flush(); }
    public static void setCurrentNecklace(String id) { prefs().putString("current_necklace", id).flush(); }
    public static void setGirlToy(String id) { prefs().putString("girl_toy", id).flush(); }
    public static void setBoyToy(String id) { prefs().putString("boy_toy", id).flush(); }
    public static String getGirlToy() { return prefs().getString("girl_toy", null); }
    public static String getBoyToy() { return prefs().getString("boy_toy", null); }

    /** The watched videos, in the order they were first watched. */
    public static Array<String> getVideoSequence() {
        Array<String> ids = new Array<String>();
        // An empty stored string splits into one empty piece, which the length check drops.
        for (String id : prefs().getString("videos", "").split(",")) {
            if (id.length() > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static void markVideoWatched(String id) {
        Array<String> ids = getVideoSequence();
        // contains with identity false compares by equals, so a video already listed is not added
        // again.
        if (!ids.contains(id, false)) {
            ids.add(id);
            prefs().putString("videos", ids.toString(",")).flush();
        }
    }

    /** Rewarded videos are offered whenever the quota allows; no other condition applies. */
    public static boolean isAlwaysAvailable() {
        return true;
    }

    private static int videoRewardsToday() {
        long day = TimeUtils.millis() / DAY_MILLIS;
        // A counter stored on an earlier day is ignored, and the full quota of 5 is returned.
        if (prefs().getLong("video_day", -1) != day) {
            return VIDEO_REWARDS_PER_DAY;
        }
        return prefs().getInteger("video_rewards", VIDEO_REWARDS_PER_DAY);
    }

    public static boolean canShowVideoForReward() {
        return videoRewardsToday() > 0;
    }

    public static void decrementVideoRewardCounter() {
        // The count is floored at 0, and the day and time are stamped. For example, the first
        // watch of a new day stores 4 and starts the cooldown.
        int left = videoRewardsToday() - 1;
        prefs().putLong("video_day", TimeUtils.millis() / DAY_MILLIS)
                .putInteger("video_rewards", Math.max(left, 0))
                .putLong("video_time", TimeUtils.millis()).flush();
    }

    /** Seconds until the next rewarded video may be watched. */
    public static long getVideoRewardCooldownLeft() {
        // With no stored time, the base is 0, so the cooldown left is 0.
        long passed = (TimeUtils.millis() - prefs().getLong("video_time", 0)) / 1000;
        return Math.max(0, VIDEO_COOLDOWN_SECONDS - passed);
    }

    public static void updateDayBonusTime() {
        prefs().putLong("day_bonus_time", TimeUtils.millis()).flush();
    }

    /** The day bonus is due once a day has passed since it was last taken. */
    public static boolean isDayBonusDue() {
        // With no stored time this is due at once. After that it is due 24 hours after the last
        // take, not at a calendar day change.
        return TimeUtils.millis() - prefs().getLong("day_bonus_time", 0) >= DAY_MILLIS;
    }

    public static boolean isSoundEnabled() { return prefs().getBoolean("sound", true); }
    public static boolean isMusicEnabled() { return prefs().getBoolean("music", true); }

    /**
     * The argument is returned so the caller can use the new state directly.
     */
    public static boolean setSoundEnabled(boolean on) {
        prefs().putBoolean("sound", on).flush();
        return on;
    }

    public static boolean setMusicEnabled(boolean on) {
        prefs().putBoolean("music", on).flush();
        return on;
    }
}
