/*
 * Models a boy-shop entry as a shop item, with one cached list of them built from item
 * definitions. Each entry parses its resource price into cost items at construction, then clears
 * the list if the saved preferences mark it bought. The sprite loads lazily for the current
 * variant, and only while no requirements remain. Changing the variant drops the sprite so the
 * next draw reloads it.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.utils.Array;

public class BoyShopItem extends ItemDef.ItemRef
{
	/**
	 * Shared across all entries until clearCache sets it back to null, so the next getAll rebuilds
	 * it.
	 */
	private static Array<BoyShopItem> cache;

	private boolean hasCost;
	private Array<CostItem> requirements;
	/**
	 * -1 means not yet parsed; getAmberBonus replaces it with the parsed value or 0.
	 */
	private int cachedAmberBonus = -1;
	private String variant = "01";
	private Assets.OffsetRegion sprite;
	private String imagePath;

	public static void clearCache()
	{
		cache = null;
	}

	public static Array<BoyShopItem> getAll()
	{
		if (cache == null)
		{
			// One entry is created per definition of this type, in the same order.
			Array<ItemDef> items = ItemDef.itemsOfType(65536L);
			Array<BoyShopItem> result = new Array<BoyShopItem>(items.size);

			for (ItemDef item: items)
			{
				result.add(new BoyShopItem(item));
			}

			cache = result;
		}

		return cache;
	}

	/**
	 * Linear scan over getAll; a null name, or one with no matching id, gives null.
	 */
	public static BoyShopItem findByName(String name)
	{
		if (name == null)
			return null;

		for (BoyShopItem item: getAll())
		{
			if (item.id.compareTo(name) == 0)
				return item;
		}

		return null;
	}

	public static void select(BoyShopItem item)
	{
		// The chosen id is written to the preferences and flushed at once, so it persists.
		Prefs.setBoyToy(item.id);
		Prefs.flushPrefs();
	}

	public boolean hasNoRequirements()
	{
		return requirements == null || requirements.size == 0;
	}

	public void drawSprite(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float x, float y)
	{
		loadSprite();

		if (sprite != null)
		{
			sprite.drawFlipped(batch, x, y, false);
		}
	}

	public int getAmberBonus()
	{
		if (cachedAmberBonus == -1)
		{
			// A missing bonus string or one that fails to parse caches 0, so parsing is tried at
			// most once.
			String amber = ((ItemDef.BoyItemDef)item).amberBonus;

			if (amber == null)
				cachedAmberBonus = 0;
			else
			{
				try
				{
					cachedAmberBonus = Integer.parseInt(amber);
				}
				catch (Exception e)
				{
					cachedAmberBonus = 0;
					e.printStackTrace();
				}
			}
		}

		return cachedAmberBonus;
	}

	public String getImagePath()
	{
		if (imagePath == null)
		{
			imagePath = "interface/boyshop/" + id + ".png";
		}

		return imagePath;
	}

	public Assets.OffsetRegion loadSprite()
	{
		// While requirements remain, nothing is loaded and drawSprite draws nothing.
		if (sprite == null && variant != null && hasNoRequirements())
		{
			sprite = Assets.totemFrame("main/babies/boy", id, variant);
		}

		return sprite;
	}

	public Array<CostItem> loadRequirements()
	{
		if (requirements == null)
		{
			String priceStr = ((ItemDef.BoyItemDef)item).price;

			if (priceStr != null)
			{
				// format: "resourceId:count,resourceId:count,..."
				String[] prices = priceStr.split(",");
				Array<CostItem> reqs = new Array<CostItem>();

				try
				{
					for (String pid: prices)
					{
						// For example, a part "x:3" yields a ResourceItem for "x" holding count 3.
						String[] priceAndCount = pid.split(":");

						ItemDef def = ItemDef.findById(32L, priceAndCount[0]);

						CostItem req = new ResourceItem(def);
						req.addCount(Integer.parseInt(priceAndCount[1]));
						reqs.add(req);
					}

					requirements = reqs;
					hasCost = requirements.size > 0;
				}
				catch (Exception e)
				{
					// On failure requirements stays null and hasCost is not set, so the next call
					// parses again.
					e.printStackTrace();
				}
			}
			else
				requirements = new Array<CostItem>();
		}

		return requirements;
	}

	public boolean isFree()
	{
		return !hasCost;
	}

	BoyShopItem(ItemDef item)
	{
		super(item);
		loadRequirements();
		// Runs after parsing, so a bought entry ends with an empty list while hasCost keeps the
		// value set by parsing.
		resetRequirements();
	}

	public void setVariant(String previewVariant)
	{
		// A change of variant, or a null on either side, drops the cached sprite so loadSprite
		// reloads it.
		if (this.variant == null || previewVariant == null
			|| previewVariant.compareTo(this.variant) != 0)
		{
			sprite = null;
			this.variant = previewVariant;
		}
	}

	public void resetRequirements()
	{
		if (Prefs.isCaveBought(item.id))
			requirements = new Array<CostItem>();
	}
}
