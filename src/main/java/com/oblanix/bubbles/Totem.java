package com.oblanix.bubbles;

/**
 * Each instance keeps the prices computed when it was constructed.
 */
public class Totem extends ItemDef.ItemRef {

	private static f0.b_2<Totem> cachedTotems;

    public static void clearCache() {
        cachedTotems = null;
    }

    /**
     * Built once and reused until clearCache is called.
     */
    public static f0.b_2<Totem> getAll() {

        if (Totem.cachedTotems == null) {
			f0.b_2<ItemDef> allTotems = ItemDef.itemsOfType(4096L);

			f0.b_2<Totem> totems = new f0.b_2<>(allTotems.c);
			for (ItemDef totemDef : allTotems) {
				Totem totem = new Totem(totemDef);
				totems.a(totem);
			}

            Totem.cachedTotems = totems;
        }

		return Totem.cachedTotems;
	}

	public static Totem findByName(String id ) {
		if (id != null) {
			for (Totem totem : Totem.getAll()) {
				if (totem.id.compareTo(id) == 0) {
					return totem;
				}
			}
		}
		return null;
	}

	/**
	 * -1 means not computed yet. A missing or non-numeric bonus gives 0, and "3" gives 3.
	 */
	private int sortOrder = -1;

	public int getSortOrder() {
		if (sortOrder == -1) {
			String bonus = ((ItemDef.TotemDef)item).bonus;
			if (bonus != null) {
				try {
					sortOrder = Integer.parseInt(bonus);
				} catch ( Exception e ) {
					sortOrder = 0;
					e.printStackTrace();
				}
			} else {
				sortOrder = 0;
			}

		}
		return sortOrder;
	}

	private Z.l_2 image;

	public Z.l_2 getImage() {
		if (image == null) {
			image = Assets.loadTexture("interface/totems/shop_" + this.id + ".png");
			image.G(Z.l_2.a_2.Linear, Z.l_2.a_2.Linear);
		}
		return image;
	}

	private f0.b_2<CostItem> prices;

	/**
	 * Parses pairs such as "a:10,b:2" into two stacks with counts 10 and 2. If any pair fails to
	 * parse, prices stays null and hasPrices stays false, so null is returned and parsing repeats
	 * on the next call.
	 */
	public f0.b_2<CostItem> getPrices() {
		if ( prices == null ) {
			String str = ((ItemDef.TotemDef)item).price;
			if ( str != null ) {
				// comma separated "resource:count" pairs
				String[] list = str.split(",");
				f0.b_2<CostItem> prices = new f0.b_2<>();
				try {
					for (String priceStr : list) {
						String[] arr = priceStr.split(":");
						ItemDef resourceDef = ItemDef.findById(32L, arr[0]);
						CostItem space = new ItemStack(resourceDef);
						space.addCount(Integer.parseInt(arr[1]));
						prices.a(space);
					}
					this.prices = prices;
					this.hasPrices = prices.c > 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				this.prices = new f0.b_2<>();
			}
		}
		return prices;
	}

	/**
	 * Set only by a successful parse and never reset by clearPricesIfLocked. So a bought item has
	 * empty prices but is not free.
	 */
	private boolean hasPrices;

	public boolean isFree() {
		return !hasPrices;
	}

	public void clearPricesIfLocked () {
		if (GameState.isUpgradeBought(item.id)) {
			prices = new f0.b_2<>();
		}
	}

	/**
	 * Order matters: prices must be parsed before they can be emptied for a bought upgrade.
	 */
	Totem(ItemDef item) {
		super(item);
		getPrices();
		clearPricesIfLocked();
	}
}
