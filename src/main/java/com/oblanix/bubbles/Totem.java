/*
 * Wraps an item definition of the totem type together with the shop data derived from it: a bonus
 * number, a shop texture and a list of costs. getAll builds one Totem per definition once and
 * keeps the array until clearCache; findByName searches that array. Each Totem parses its prices
 * when constructed and then empties them if Prefs records the upgrade as bought, while hasPrices
 * keeps the parsed result.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

public class Totem extends ItemDef.ItemRef {

	private static Array<Totem> cachedTotems;

    public static void clearCache() {
        cachedTotems = null;
    }

    public static Array<Totem> getAll() {

        // After clearCache the next call builds new Totem objects, so references held from before
        // are not the ones returned.
        if (Totem.cachedTotems == null) {
			Array<ItemDef> allTotems = ItemDef.itemsOfType(4096L);

			Array<Totem> totems = new Array<>(allTotems.size);
			for (ItemDef totemDef : allTotems) {
				Totem totem = new Totem(totemDef);
				totems.add(totem);
			}

            Totem.cachedTotems = totems;
        }

		return Totem.cachedTotems;
	}

	public static Totem findByName(String id ) {
		if (id != null) {
			for (Totem totem : Totem.getAll()) {
				// The id must match exactly; a null id or no match gives null.
				if (totem.id.compareTo(id) == 0) {
					return totem;
				}
			}
		}
		return null;
	}

	private int cachedBonus = -1;

	public int getBonus() {
		// -1 means not yet computed. A missing or non-numeric bonus is stored as 0, so the parse
		// runs only once.
		if (cachedBonus == -1) {
			String bonus = ((ItemDef.TotemDef)item).bonus;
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

	private Texture image;

	public Texture getImage() {
		if (image == null) {
			image = Assets.loadTexture("interface/totems/shop_" + this.id + ".png");
			image.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		return image;
	}

	private Array<CostItem> prices;

	public Array<CostItem> getPrices() {
		if ( prices == null ) {
			String str = ((ItemDef.TotemDef)item).price;
			if ( str != null ) {
				// comma separated "resource:count" pairs
				String[] list = str.split(",");
				Array<CostItem> prices = new Array<>();
				try {
					for (String priceStr : list) {
						// A pair without a colon fails on arr[1], and a bad count fails the parse.
						// The catch then leaves prices null, so the next call tries again.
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
				}
			} else {
				this.prices = new Array<>();
			}
		}
		return prices;
	}

	private boolean hasPrices;

	public boolean isFree() {
		return !hasPrices;
	}

	public void clearPricesIfLocked () {
		if (Prefs.isUpgradeBought(item.id)) {
			prices = new Array<>();
		}
	}

	Totem(ItemDef item) {
		super(item);
		// Parsing first sets hasPrices. It stays set when clearPricesIfLocked empties the list, so
		// a bought totem does not count as free.
		getPrices();
		clearPricesIfLocked();
	}
}
