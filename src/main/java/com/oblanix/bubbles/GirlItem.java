/*
 * Wraps item definitions of another type as toys for the girl, built lazily into a static list.
 * Costs are parsed from the price string at construction, then emptied if the decor purchase flag
 * is set. The picture is a totem frame picked by the current variant and is loaded only once the
 * item has no costs, so unowned items draw nothing. register stores the chosen id and flushes
 * prefs at once.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.utils.Array;

public class GirlItem extends ItemDef.ItemRef {
    private static Array<GirlItem> items = null;
    private Assets.OffsetRegion image;
    private int cachedAmberBonus = -1;
    /**
     * Variant starts as "01"; setVariant changes it and drops the cached image.
     */
    private String imagePath, variant = "01";
    private Array<CostItem> costs;
    private boolean hasCost;

    public static void clearCache() {
        items = null;
    }

    public static Array<GirlItem> loadAll() {
        if(items == null) {
            Array<ItemDef> itemDefs = ItemDef.itemsOfType(32768L);

            items = new Array<GirlItem>(itemDefs.size);
            for(ItemDef itemDef : itemDefs) {
                items.add(new GirlItem(itemDef));
            }
        }
        return items;
    }

    public static GirlItem findById(String id) {
        if(id != null) {
            for(GirlItem foodItem : loadAll()) {
                if(foodItem.id.compareTo(id) == 0) {
                    return foodItem;
                }
            }
        }
        return null;
    }

    public static void register(GirlItem inst) {
        Prefs.setGirlToy(inst.id);
        Prefs.flushPrefs();
    }

    public boolean hasNoCosts() {
        return costs == null || costs.size == 0;
    }

    public void drawItem(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float displayX, float displayY) {
        // Called for its side effect of filling the field, which can still be null for items not
        // bought.
        getImage();
        if(image != null) {
            image.drawFlipped(batch, displayX, displayY, false);
        }
    }

    public int getAmberBonus() {
        if(cachedAmberBonus == -1) {
            String amberBonus = ((ItemDef.GirlItemDef) item).amberBonus;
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

    public String getImagePath() {
        if(imagePath == null) {
            imagePath = "interface/girlshop/" + id + ".png";
        }
        return imagePath;
    }

    public Assets.OffsetRegion getImage() {
        // While costs remain or variant is null the image stays null, and the check repeats on
        // every call until it loads.
        if(image == null && variant != null && hasNoCosts()) {
            image = Assets.totemFrame("main/babies/girl", id, variant);
        }
        return image;
    }

    /**
     * Uses the same id:count format as cave prices; on a parse error the field stays null and is
     * retried, and a null price caches an empty list.
     */
    public Array<CostItem> getCosts() {
        if(costs == null) {
            String price = ((ItemDef.GirlItemDef) item).price;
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
                costs = new Array<CostItem>();
            }
        }
        return costs;
    }
    public boolean isFree() {
        return !hasCost;
    }
    /**
     * Drops the cached image when the variant differs or either side is null; for example "01" to
     * "02" makes the next getImage load the "02" frame, while the same variant keeps the image.
     */
    public void setVariant(String variant) {
        if(this.variant == null || variant == null || variant.compareTo(this.variant) != 0) {
            image = null;
            this.variant = variant;
        }
    }

    /**
     * Uses the decor purchase flag; the emptied list lets getImage load the picture and the button
     * show the bought label.
     */
    public void initCosts() {
        if(Prefs.isDecorBought(item.id)) {
            this.costs = new Array<CostItem>();
        }
    }

    GirlItem(ItemDef item) {
        super(item);

        // Costs are parsed first so initCosts can override them.
        getCosts();
        initCosts();
    }
}
