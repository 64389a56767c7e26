/*
 * Wraps item definitions of three wife tiers, each kept in its own cached array that is built on
 * first request from the tier's type flag. Each Wife reads its bonus and price strings from
 * whichever definition subtype it holds (hair, clothes or necklace) and parses each once into a
 * number and a list of costs. The constructor parses the prices and then empties them if Prefs
 * records the item as bought, keeping hasPrices from the parse. Texture and image paths are built
 * from the id and cached.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

public class Wife extends ItemDef.ItemRef {

	private static Array<Wife> cachedWivesLow;
	private static Array<Wife> cachedWivesMid;
	private static Array<Wife> cachedWivesHigh;

    /**
     * Drops all three tiers; the next getter call rebuilds its tier with new Wife objects.
     */
    public static void clearCache() {
		Wife.cachedWivesLow = null;
		Wife.cachedWivesMid = null;
		Wife.cachedWivesHigh = null;
    }

	public static Array<Wife> getLowWives() {

        // The low, mid and high getters differ only in the type flag and the cache field.
        if (Wife.cachedWivesLow == null) {
			Array<ItemDef> allWives = ItemDef.itemsOfType(512L);

			Array<Wife> wives = new Array<>(allWives.size);
			for (ItemDef wifeDef : allWives) {
				Wife wife = new Wife(wifeDef);
				wives.add(wife);
			}

            Wife.cachedWivesLow = wives;
        }

		return Wife.cachedWivesLow;
	}

	public static Array<Wife> getMidWives() {

        if (Wife.cachedWivesMid == null) {
			Array<ItemDef> allWives = ItemDef.itemsOfType(1024L);

			Array<Wife> wives = new Array<>(allWives.size);
			for (ItemDef wifeDef : allWives) {
				Wife wife = new Wife(wifeDef);
				wives.add(wife);
			}

            Wife.cachedWivesMid = wives;
        }

		return Wife.cachedWivesMid;
	}

	public static Array<Wife> getHighWives() {

        if (Wife.cachedWivesHigh == null) {
			Array<ItemDef> allWives = ItemDef.itemsOfType(2048L);

			Array<Wife> wives = new Array<>(allWives.size);
			for (ItemDef wifeDef : allWives) {
				Wife wife = new Wife(wifeDef);
				wives.add(wife);
			}

            Wife.cachedWivesHigh = wives;
        }

		return Wife.cachedWivesHigh;
	}

	public static Wife findByName(String id) {
		if (id != null) {
			// Copies the low tier into a new array before appending the others, so the cached
			// arrays are left as they are. Tiers are searched low, then mid, then high, and the
			// first exact id match wins.
			Array<Wife> all = new Array<>(Wife.getLowWives());
			all.addAll(Wife.getMidWives());
			all.addAll(Wife.getHighWives());
			for (Wife wife : all) {
				if (wife.id.compareTo(id) == 0) {
					return wife;
				}
			}
		}
		return null;
	}

	private int cachedBonus = -1;

	public int getBonus() {
		// -1 means not yet computed. A definition of another subtype, a missing bonus or a
		// non-numeric one all end as 0.
		if (cachedBonus == -1) {
			String bonus = null;
			if (item instanceof ItemDef.HairDef) {
				bonus = ((ItemDef.HairDef)item).bonus;
			} else if (item instanceof ItemDef.ClothesDef) {
				bonus = ((ItemDef.ClothesDef)item).bonus;
			} else if (item instanceof ItemDef.NecklaceDef) {
				bonus = ((ItemDef.NecklaceDef)item).bonus;
			}

			if (bonus != null) {
				try {
					cachedBonus = Integer.parseInt(bonus);
				} catch ( Exception e ) {
					cachedBonus = 0;
					e.printStackTrace();
				}
			} else {
				cachedBonus = 0;
			}

        }
        return cachedBonus;
	}

	private String texturePath;

	String getTexturePath() {
		if ( texturePath == null ) {
			texturePath = "interface/wifeshop/" + this.id + ".png";
		}
		return texturePath;
	}

	private Texture image;

	public Texture getImage() {
		if (image == null) {
			image = Assets.loadTexture(getImagePath());
			image.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		return image;
	}


	private Array<CostItem> prices;

	public Array<CostItem> getPrices() {
		if ( prices == null ) {
			String str = null;
			// Any other definition subtype leaves str null and yields an empty price list.
			if (item instanceof ItemDef.HairDef) {
				str = ((ItemDef.HairDef)item).price;
			} else if (item instanceof ItemDef.ClothesDef) {
				str = ((ItemDef.ClothesDef)item).price;
			} else if (item instanceof ItemDef.NecklaceDef) {
				str = ((ItemDef.NecklaceDef)item).price;
			}

			if ( str != null ) {
				// comma separated "resource:count" pairs
				String[] list = str.split(",");
				Array<CostItem> prices = new Array<>();
				try {
					for (String priceStr : list) {
						// Example: the price a:5,b:10 yields two resource cost items with counts 5
						// and 10.
						String[] arr = priceStr.split(":");
						ItemDef resourceDef = ItemDef.findById(32L, arr[0]);
						CostItem space = new ResourceItem(resourceDef);
						space.addCount(Integer.parseInt(arr[1]));
						prices.add(space);
					}
					this.prices = prices;
					this.hasPrices = prices.size > 0;
				} catch (Exception e) {
					e.printStackTrace();
					// an unreadable price reads as none, as a missing one does
					this.prices = new Array<>();
				}
			} else {
				this.prices = new Array<>();
			}
		}
		return prices;
	}

	private String imagePath;

	public String getImagePath() {
		if (imagePath == null) {
			imagePath = "interface/wifeshop/" + this.id + ".png";
		}
		return imagePath;
	}

	public boolean isSpecialType() {
		// Clothes definitions count as the special type.
		return item instanceof ItemDef.ClothesDef;
	}

	private boolean hasPrices;

	public boolean isFree() {
		return !hasPrices;
	}

	public boolean isBasicType() {
		// Hair definitions count as the basic type; a necklace is neither basic nor special.
		return item instanceof ItemDef.HairDef;
	}

	public void clearPricesIfLocked () {
        // Checks the bubble purchase record for this item id. Emptying the list leaves hasPrices,
        // and so isFree, unchanged.
        if (Prefs.isBubbleBought(item.id)) {
            prices = new Array<>();
        }
	}

	Wife(ItemDef item) {
		super(item);
		getPrices();
		// The order matters: getPrices sets hasPrices before clearPricesIfLocked can empty the
		// list.
		clearPricesIfLocked();
	}

}
