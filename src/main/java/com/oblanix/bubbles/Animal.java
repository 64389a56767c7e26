/*
 * Wraps an animal definition with an owned amount that fills up towards the animal's price and is
 * saved through Prefs whenever it changes. The price comes from the definition's hp value, scaled
 * by the current booster bonus. addOwned, reduceOwned and setAllOwned keep the owned amount
 * between 0 and that price. Static lists of all animals and of unlocked ones are built lazily and
 * shared; distributeCrystals and applyDiscount add to many animals at once. Purchase requirements
 * are parsed from a comma-separated list of resource:count pairs and become empty once the item is
 * bought.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.utils.Array;

public class Animal extends ItemDef.ItemRef {

    private static Array<Animal> ALL;
    /**
     * Holds the same instances as ALL, limited to the definitions whose levels field is set.
     */
    private static Array<Animal> UNLOCKED;

    /**
     * Adds the given share of the price to the owned amount.
     * @param percent share of the price in percent
     */
    private void applyDiscountPercent(int percent) {
        int price = getPrice();
        // Example: price 200 and percent 25 give 200 - 150 = 50. addOwned still caps the total at
        // the price.
        int sale = price - price * (100 - percent) / 100;
        addOwned(sale);
    }

    /**
     * Both lists are dropped together, because UNLOCKED is filtered from ALL's instances.
     */
    public static void resetCache() {
        ALL = null;
        UNLOCKED = null;
    }

    public static Array<Animal> getAll() {
        if (ALL == null) {
            Array<ItemDef> all = ItemDef.itemsOfType(16L);
            ALL = new Array<Animal>(all.size);
            for (ItemDef def: all) {
                ALL.add(new Animal(def));
            }
        }
        return ALL;
    }

    public static Array<Animal> getUnlocked() {
        if (UNLOCKED == null) {
            Array<Animal> all = getAll();
            Array<Animal> result = new Array<Animal>(all.size);
            for (Animal a: all) {
                if (((ItemDef.AnimalDef) a.item).levels != null) {
                    result.add(a);
                }
            }
            UNLOCKED = result;
        }
        return UNLOCKED;
    }

    public static Animal findById(String id) {
        if (id != null) {
            for (Animal a: getAll()) {
                if (a.id.compareTo(id) == 0) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * Each unlocked animal other than exclude that is not yet full receives the whole count, cast
     * to int and capped at its price. Returns true if at least one animal received it.
     */
    static boolean distributeCrystals(long count, Animal exclude) {
        boolean success = false;
        for (Animal a: getUnlocked()) {
            if (a != exclude && a.canBeOwnedMore()) {
                a.addOwned((int) count);
                success = true;
            }
        }
        return success;
    }

    public static void applyDiscount(int percent) {
        for (Animal a: getAll()) {
            a.applyDiscountPercent(percent);
        }
    }

    // cached values:
    private String greyIconPath;
    private String iconPath;
    private Array<CostItem> requirements;
    private int cachedPrice = -1;
    private int cachedUnlockCost = -1;

    /**
     * Amount collected towards the price, loaded from Prefs in the constructor.
     */
    private int owned;

    private void setOwned(int owned, boolean saveOnDisk) {
        this.owned = owned;
        if (saveOnDisk) {
            Prefs.setHpValue(this);
        }
    }

    public boolean isFree() {
        // requirements is null only when parsing the price string failed.
        return getRequirements() == null || getRequirements().size == 0;
    }

    public int getOwned() {
        return owned;
    }

    String getGreyIconPath() {
        if (greyIconPath == null) {
            greyIconPath = "main/animals/menu/" + id + "_grey.png";
        }
        return greyIconPath;
    }

    String getMenuIconPath() {
        if (iconPath == null) {
            iconPath = "main/animals/menu/" + id + ".png";
        }
        return iconPath;
    }

    public String getInfoIconPath() {
        return "main/animals/info/" + id + ".png";
    }

    public int getPrice() {
        // -1 means "not parsed"; a missing or non-numeric value caches 0. The bonus is applied on
        // each call and is not cached, so hp 300 with a bonus of 20 gives 360.
        if (cachedPrice == -1) {
            String hp = ((ItemDef.AnimalDef) item).hp;
            try {
                cachedPrice = Integer.parseInt(hp);
            } catch (Exception e) {
                cachedPrice = 0;
            }
        }

        // apply the booster bonus
        return cachedPrice * (100 + Prefs.getBoosterBonus()) / 100;
    }

    public String getDisplayName() {
        return Assets.mapTextBundle().get(id + "_name");
    }

    public Array<CostItem> getRequirements() {
        if (requirements == null) {
            String prices = ((ItemDef.AnimalDef) item).price;
            if (prices != null) {
                String[] split = prices.split(",");
                Array<CostItem> buy_for = new Array<CostItem>();
                // Any malformed pair, such as one with a missing colon or a bad number, aborts the
                // whole parse. requirements then stays null, so the next call parses again. For
                // example, "crystal:50" gives one resource cost of 50.
                try {
                    for (String priceLine: split) {
                        String[] pair = priceLine.split(":");
                        ItemDef resource = ItemDef.findById(32L, pair[0]);
                        CostItem costItem = new ResourceItem(resource);
                        costItem.addCount(Integer.parseInt(pair[1]));
                        buy_for.add(costItem);
                    }
                    requirements = buy_for;
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                requirements = new Array<CostItem>(); // free to buy
            }
        }
        return requirements;
    }

    public int getUnlockCost() {
        if (cachedUnlockCost == -1) {
            String levels = ((ItemDef.AnimalDef) item).levels;
            if (levels != null) {
                try {
                    cachedUnlockCost = Integer.parseInt(levels);
                } catch (Exception e) {
                    cachedUnlockCost = 0;
                }
            } else {
                cachedUnlockCost = 0;
            }
        }
        return cachedUnlockCost;
    }

    public String getScreenBaseName() {
        return id + "01";
    }

    public String getScreenImagePath() {
        return "main/animals/screen/" + id + "02.png";
    }

    public String getScreenImagePath(String screenName) {
        return id + "02_" + screenName;
    }

    public void addOwned(int num) {
        // Clamped to the current price, so an animal whose price dropped below its owned amount is
        // lowered to the price here.
        setOwned(Math.min(owned + num, getPrice()), true);
    }

    public void setAllOwned() {
        setOwned(getPrice(), true);
    }

    public void reduceOwned(float amount) {
        // Removes (1 - amount) of the price, not of the owned amount: price 200 and amount 0.25
        // remove 150, so 180 owned becomes 30. The result never drops below 0.
        int hp = (int)(getPrice() * (1f - amount));
        setOwned(Math.max(owned - hp, 0), true);
    }

    public boolean canBeOwnedMore() {
        return getOwned() < getPrice();
    }

    public void resetRequirements() {
        if (Prefs.isItemBought(item.id)) {
            // already bought: nothing more is required
            requirements = new Array<CostItem>();
        }
    }

    Animal(ItemDef def) {
        super(def);
        // Requirements are settled before the owned amount is loaded. The load assigns the field
        // directly, so nothing is written back to Prefs.
        resetRequirements();
        owned = Prefs.getHpValue(this);
    }
}
