/*
 * Wraps item definitions of one type as cave decorations. They are cached in a static list built
 * on first use, and in a map from place to the item chosen and owned there. Each item parses its
 * price string into resource costs when constructed, then empties those costs if the stored
 * purchase flag is set. Bonuses, image path and image are each parsed or loaded once and then
 * cached on the instance.
 */
package com.oblanix.bubbles;

import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.utils.Array;

public class CaveItem extends ItemDef.ItemRef {
    /**
     * Built by loadAll and reset by clearCache; every caller shares the same instances.
     */
    private static Array<CaveItem> items = null;
    /**
     * Maps a place key to the item chosen for that place; getKeyMap builds it lazily and register
     * updates it.
     */
    private static Map<String, CaveItem> itemsByKey = null;
    private Assets.OffsetRegion image;
    /**
     * -1 marks a bonus not yet parsed; a missing or malformed value is cached as 0.
     */
    private int cachedAmberBonus = -1, cachedBallBonus = -1;
    private String imagePath;
    private boolean hidden;
    private Array<CostItem> costs;
    /**
     * Set only when a price string parses into at least one cost; initCosts emptying the list does
     * not reset it, so isFree follows the definition, not ownership.
     */
    private boolean hasCost;

    /**
     * After this the next loadAll creates new instances, so costs and images are recomputed, and
     * the key map is rebuilt from prefs.
     */
    public static void clearCache() {
        items = null;
        itemsByKey = null;
    }

    public static Array<CaveItem> loadAll() {
        if(items == null) {
            Array<ItemDef> itemDefs = ItemDef.itemsOfType(8192L);

            items = new Array<CaveItem>(itemDefs.size);
            for(ItemDef itemDef : itemDefs) {
                items.add(new CaveItem(itemDef));
            }
        }
        return items;
    }

    /**
     * Linear scan with exact string equality; a null id or no match returns null.
     */
    public static CaveItem findById(String id) {
        if(id != null) {
            for(CaveItem foodItem : loadAll()) {
                if(foodItem.id.compareTo(id) == 0) {
                    return foodItem;
                }
            }
        }
        return null;
    }

    /**
     * An item enters the map only if the pref stored under its place equals its id and it is free
     * or bought, so a stored id for an unowned item leaves that place absent.
     */
    public static Map<String, CaveItem> getKeyMap() {
        if(itemsByKey == null) {
            Array<CaveItem> items = loadAll();

            itemsByKey = new HashMap<String, CaveItem>();

            for (CaveItem item : items) {
                String key = item.getKey();

                String prefItem = Prefs.getStringPref(key);

                if(prefItem != null && item.id.compareTo(prefItem) == 0 && (item.isFree() || Prefs.isAnimalBought(item.id))) {
                    itemsByKey.put(key, item);
                }
            }
        }

        return itemsByKey;
    }

    public static void register(CaveItem caveItem) {
        // getKeyMap runs first, so a map not yet built is loaded from the old prefs; this entry
        // then replaces that place's entry before the pref is written.
        getKeyMap().put(caveItem.getKey(), caveItem);
        Prefs.setStringPref(caveItem.getKey(), caveItem.id);
    }

    public boolean hasNoCosts() {
        return costs == null || costs.size == 0;
    }

    public void drawItem(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float displayX, float displayY) {
        // Hidden items are skipped without loading their image.
        if(!hidden) {
            getImage().drawFlipped(batch, displayX, displayY, false);
        }
    }

    public String getKey() {
        return ((ItemDef.CaveItemDef) item).place;
    }

    public int getAmberBonus() {
        if(cachedAmberBonus == -1) {
            String amberBonus = ((ItemDef.CaveItemDef) item).amberBonus;
            if(amberBonus != null) {
                try {
                    cachedAmberBonus = Integer.parseInt(amberBonus);
                } catch(Exception e) {
                    cachedAmberBonus = 0;
                    e.printStackTrace();
                }
            } else {
                cachedAmberBonus = 0;
            }
        }

        return cachedAmberBonus;
    }

    public int getBallBonus() {
        if(cachedBallBonus == -1) {
            String ballBonus = ((ItemDef.CaveItemDef) item).ballBonus;
            if(ballBonus != null) {
                try {
                    cachedBallBonus = Integer.parseInt(ballBonus);
                } catch(Exception e) {
                    cachedBallBonus = 0;
                    e.printStackTrace();
                }
            } else {
                cachedBallBonus = 0;
            }
        }
        return cachedBallBonus;
    }

    public String getImagePath() {
        if(imagePath == null) {
            imagePath = "interface/caveshop/" + id + ".png";
        }
        return imagePath;
    }

    public Assets.OffsetRegion getImage() {
        if(image == null) {
            image = Assets.singleFrame("main/cave", this.id);
        }
        return image;
    }

    /**
     * Parses price as comma-separated id:count pairs; for example "a:3,b:5" gives two resource
     * costs with counts 3 and 5. If a pair lacks a colon or a number, the exception is printed and
     * the field stays null, so the parse is retried on the next call.
     */
    public Array<CostItem> getCosts() {
        if(costs == null) {
            String price = ((ItemDef.CaveItemDef) item).price;
            if(price != null) {
                String[] costItems = price.split(",");
                Array<CostItem> costs = new Array<CostItem>();
                try {
                    for (String cost : costItems) {
                        String[] costInx = cost.split(":");
                        ItemDef costItem = ItemDef.findById(32L, costInx[0]);

                        ResourceItem item = new ResourceItem(costItem);
                        item.addCount(Integer.parseInt(costInx[1]));
                        costs.add(item);
                    }
                    this.costs = costs;
                    hasCost = costs.size > 0;
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Assigns the field, not the local inside the if, so a missing price caches an
                // empty list and hasCost stays false.
                costs = new Array<CostItem>();
            }
        }
        return costs;
    }
    public boolean isFree() {
        return !hasCost;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    /**
     * Once bought, the cost list is emptied so hasNoCosts returns true.
     */
    public void initCosts() {
        if(Prefs.isAnimalBought(this.item.id)) {
            this.costs = new Array<CostItem>();
        }
    }

    CaveItem(ItemDef item) {
        super(item);

        // Costs must be parsed before initCosts so the bought state can replace them.
        getCosts();
        initCosts();
    }
}
