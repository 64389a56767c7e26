/*
 * Wraps a baby item definition as a shop entry with its parsed price, image path, amber bonus and
 * variant-dependent sprite. getAll builds a static list from all definitions of the baby shop type
 * on first use and keeps it until clear is called, and findByName searches that list. Each item
 * parses its price in the constructor and then drops its costs if the skin is already bought;
 * getSprite loads a sprite only for an item without costs.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.utils.Array;

public class BabyShopItem extends ItemDef.ItemRef {
	
	private static Array<BabyShopItem> allItems;
	
	/**
	 * The next getAll call rebuilds the list from the current definitions.
	 */
	public static void clear() {
        allItems = null;
    }

	public static Array<BabyShopItem> getAll() {
		if (allItems == null) {
			// 16384 is the baby shop item type
			Array<ItemDef> defs = ItemDef.itemsOfType(16384L);
			Array<BabyShopItem> items = new Array<BabyShopItem>(defs.size);
			for (ItemDef def : defs) {
				items.add(new BabyShopItem(def));
			}
			allItems = items;
		}
		return allItems;
	}

	/**
	 * @param name - item id
	 * @return item found or <tt>null</tt>
	 */
	public static BabyShopItem findByName(String name) {
		if (name != null) {
			for (BabyShopItem item : getAll()) {
				// A compareTo of zero means the strings are equal; the first match wins, and a
				// null name returns null without a scan.
				if (item.id.compareTo(name) == 0) {
					return item;
				}
			}
		}
		return null;
	}
	
	private String variant = "00";
	private Array<CostItem> costs;
	private boolean hasCosts;
	private String imagePath;
	private Assets.OffsetRegion sprite;
    /**
     * -1 marks the bonus as not yet parsed.
     */
    private int cachedAmberBonus = -1;

	public int getAmberBonus() {
        // Parsed once: a missing or non-numeric value caches 0 and is not parsed again.
        if (cachedAmberBonus == -1) {
            String s = ((ItemDef.BabyItemDef) item).amberBonus;
            if (s != null) {
                try {
                    cachedAmberBonus = Integer.parseInt(s);
                } catch (Exception e) {
                    cachedAmberBonus = 0;
                    e.printStackTrace();
                }
            } else {
                cachedAmberBonus = 0;
            }
        }
        return cachedAmberBonus;
    }
    
    BabyShopItem(ItemDef def){
		super(def);
        // Order matters: loadCosts parses the price and sets hasCosts first, then refreshOwnership
        // may empty the costs; reversed, loadCosts would find a non-null list and skip parsing.
        loadCosts();
        refreshOwnership();
	}
	
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float centerX, float centerY) {
		// Loads the sprite lazily; nothing is drawn while the item still has costs or has no
		// variant.
		getSprite();
		if (sprite != null) {
		sprite.drawFlipped(
                batch,
                centerX,
                centerY,
                false);
        }
	}

    public boolean hasNoCosts() {
        return costs == null || costs.size == 0;
    }
    
	public String getImagePath() {
		if (imagePath == null)
			imagePath = "interface/babyshop/" + id + ".png";
		return imagePath;
	}
	
	/**
	 * The sprite depends on the current variant and is only loaded
	 * once the item has no costs left.
	 * 
	 * @return the sprite of this item or <tt>null</tt>
	 */
	public Assets.OffsetRegion getSprite() {
        // The sprite stays cached until setVariant changes the variant; a null variant never loads
        // one.
        if (sprite == null && variant != null) {
            if (hasNoCosts()) {
                sprite = Assets.totemFrame("main/babies/little", id, variant);
            }
        }
        return sprite;
    }

    public Array<CostItem> loadCosts() {
        if (costs == null) {
            String s,
                    val;
            // The price is a comma-separated list of id:count pairs; for example "crystal:5"
            // becomes one resource cost with count 5, looked up under the resource item type.
            s = ((ItemDef.BabyItemDef) item).price;

            if (s != null) {
                String[] array = s.split(",");
                Array<CostItem> list = new Array<CostItem>();
                try {
                    for (String value : array) {
                        String[] values = value.split(":");
                        // 32 is the resource item type
                        ItemDef res = ItemDef.findById(
                                32L, values[0]);
                        CostItem p = new ResourceItem(res);
                        val = values[1];
                        p.addCount(Integer.parseInt(val));
                        list.add(p);
                    }
                    costs = list;
                    hasCosts = list.size > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A missing price gives an empty list and leaves hasCosts false.
                costs = new Array<CostItem>();
            }
        }
        return costs;
    }
    
    public boolean isFree() {
		// Reflects the parsed price only: a bought skin empties costs but does not clear hasCosts,
		// so isFree and hasNoCosts can differ.
		return !hasCosts;
	}
	
	public void setVariant(String s) {
        // Any change, including to or from null, drops the cached sprite so getSprite reloads it
        // for the new variant.
        if (variant == null || s == null || s.compareTo(variant) != 0) {
            sprite = null;
            variant = s;
        }
    }
	
	public void refreshOwnership(){
		// From here on a bought skin has no costs, so hasNoCosts becomes true and getSprite may
		// load.
		if (Prefs.isSkinBought(item.id)) {
            costs = new Array<CostItem>();
        }
	}
	
}
