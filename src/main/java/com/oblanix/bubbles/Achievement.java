/*
 * Wraps an achievement definition with the player's claimed level, which is read from Prefs and
 * saved again on each claim. getAll builds one shared list from the definitions on first use, and
 * resetCache drops it so the next call rebuilds it. Each entry in the definition's nums holds
 * "target:reward" for one level. The task string holds "type" or "type:argument", which picks the
 * Prefs counter that is compared with the target. claimNext pays the reward in crystals, advances
 * and saves the level, and clears the cached values so the next level's values get parsed.
 */
package com.oblanix.bubbles;

import app.screens.MinigameScreen;
import com.badlogic.gdx.utils.Array;

public class Achievement extends ItemDef.ItemRef {

    private static Array<Achievement> ALL;

    public static void resetCache() {
        ALL = null;
    }

    // number of levels defined for this achievement
    private final int maxLevel;

    /**
     * Number of levels already claimed, loaded from Prefs; this initializer runs after super(def)
     * returns.
     */
    private int level = Prefs.getAchievement(id);
    /**
     * target and reward use 0 to mean "not yet parsed", so a parsed 0 or a failed parse is retried
     * on every call.
     */
    private int target;
    private int reward;

    private String description;
    private String iconPath;

    private String argument;
    private String type;

    public static Array<Achievement> getAll() {
        if (ALL == null) {
            Array<ItemDef> all = ItemDef.itemsOfType(128L);
            ALL = new Array<Achievement>(all.size);
            for (ItemDef def: all) {
                ALL.add(new Achievement(def));
            }
        }
        return ALL;
    }

    Achievement(ItemDef def) {
        super(def);
        ItemDef.AchievementDef achDef = (ItemDef.AchievementDef) item;
        maxLevel = achDef.nums.size;
    }

    public boolean canClaim() {
        // An unknown task type makes getCurrentValue return 0, which reaches the target only if
        // the target is 0.
        return level < maxLevel && getCurrentValue() >= getTarget();
    }

    public int getCurrentValue() {
        // The task string is split only on the first call; after that, type is non-null and the
        // later calls skip parsing.
        if (type == null) {
            String[] split = ((ItemDef.AchievementDef) item).task.split(":");
            type = split[0].trim();
            if (split.length > 1) {
                argument = split[1].trim();
            }
        }

        if (type.compareTo("ball") == 0) {
            if (argument != null) {
                return Prefs.getBallsNum(argument);
            } else {
                // Without an argument, the ball counts of the first six color names are added
                // together.
                String[] colors = MinigameScreen.COLOR_NAMES;
                return Prefs.getBallsNum(colors[0]) +
                       Prefs.getBallsNum(colors[1]) +
                       Prefs.getBallsNum(colors[2]) +
                       Prefs.getBallsNum(colors[3]) +
                       Prefs.getBallsNum(colors[4]) +
                       Prefs.getBallsNum(colors[5]);
            }
        }

        if (type.compareTo("level") == 0) {
            return Prefs.getLevelsNum();
        }

        if (type.compareTo("score") == 0) {
            return Prefs.getScoresNum();
        }

        if (type.compareTo("cup") == 0) {
            return Prefs.getCupsNum();
        }

        if (type.compareTo("amber") == 0) {
            return Prefs.getAmberTotal();
        }

        return 0;
    }

    public String getDescription() {
        if (description == null) {
            description = String.format(Assets.mapTextBundle().get("achievement_desc_" + id), getTarget());
        }
        return description;
    }

    String getIconPath() {
        if (iconPath == null) {
            iconPath = "interface/achievements/" + id + ".png";
        }
        return iconPath;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getReward() {
        if (reward == 0) {
            String[] split = ((ItemDef.AchievementDef) item).nums.get(level).split(":");
            try {
                reward = Integer.parseInt(split[1].trim());
            } catch (Exception ignored) { }
        }
        return reward;
    }

    public int getLevel() {
        return level;
    }

    public int getTarget() {
        if (target == 0) {
            // Once every level is claimed, the index is clamped to the last entry. With nums
            // {"10:5","50:20"}, level 1 and level 2 both give target 50.
            int l = level < maxLevel ? level : maxLevel - 1;
            String[] split = ((ItemDef.AchievementDef) item).nums.get(l).split(":");
            try {
                target = Integer.parseInt(split[0].trim());
            } catch (Exception ignored) { }
        }
        return target;
    }

    public boolean claimNext() {
        if (level < maxLevel) {
            // The reward is read before level is incremented, so the payout belongs to the level
            // being claimed. The three resets below then force the next level's target, reward and
            // description to be parsed again.
            Prefs.addResource("crystal", getReward());
            Prefs.setAchievement(id, ++level);
            Prefs.flushPrefs();
            target = 0;
            reward = 0;
            description = null;
            return true;
        } else {
            return false;
        }
    }
}
