/*
 * Wraps booster item definitions in shared, cached instances that track owned counts and build
 * asset paths lazily. loadAll creates one Booster per BOOSTER-type ItemDef on first use and reuses
 * that array until clearCache, so findByName and all callers share the same objects.
 */
package com.oblanix.bubbles;

import app.screens.MinigameScreen;
import com.badlogic.gdx.utils.Array;

public class Booster extends ItemDef.ItemRef {
	private static Array<Booster> cache;
	private String greyImagePath;
	private String imagePath;
	private String interfacePath;
	private int cachedPrice=-1;
	private int count; 

	Booster(ItemDef def) {
		super(def);
		// The count is read from Prefs only here, so clearCache followed by loadAll reloads stored
		// counts and drops unsaved changes.
		count=Prefs.getBoosterNum(id);
	}
	
	String getGreyImagePath() {
		if (greyImagePath==null) {
			greyImagePath="minigame/booster_"+id+"100_grey.png";
		}
		return greyImagePath;
	}
	
	public static void clearCache() {
		cache=null;
	}
	
	public static Array<Booster> loadAll() {
		if (cache==null) {
			Array<ItemDef> items=ItemDef.itemsOfType(ItemDef.BOOSTER);
			Array<Booster> boosters=new Array<Booster>(items.size);
			for(ItemDef item : items) {
				Booster booster=new Booster(item);
				boosters.add(booster);
			}
			cache=boosters;
		}
		return cache;
	}
	public static Booster findByName(String name) {
		for(Booster b : loadAll()) {
			if (b.matchesId(name)) {
				return b;
			}
		}
		return null;
	}
	
	/**
	 * count always changes. Prefs is updated only when save is true; otherwise the change
	 * lasts only in this cached instance.
	 */
	public void addCount(int c, boolean save) {
		count+=c;
		if (save) {
			Prefs.addBoosterCount(id, c);
		}
	}
	public String getDescription() {
		return Assets.mapTextBundle().get("booster_desc_"+id);
	}
	
	public String getImagePath() {
		if (imagePath==null) {
			imagePath="minigame/booster_"+id+"100.png";
		}
		return imagePath;
	}
	
	String getImagePathForColor(int col) {
		// This also overwrites the cached imagePath, so later getImagePath calls return this
		// colored path.
		imagePath="minigame/booster_"+id+"100_"+MinigameScreen.COLOR_NAMES[col]+".png";
		return imagePath;
	}
	
	public String getName() {
		return Assets.mapTextBundle().get("booster_name_"+id);
	}
	
	public int getCount() {
		return count;
	}
	public int getPriceValue() {
		// -1 marks the price as not yet computed. A null or unparseable price is cached as 0; for
		// example, "25" gives 25.
		if (cachedPrice==-1) {
			String price=((ItemDef.BoosterDef)item).price;
			if (price!=null) {
				try {
					cachedPrice=Integer.parseInt(price);
					return cachedPrice;
				} catch(Exception e) {}
			}
			cachedPrice=0;
		}
		return cachedPrice;
	}
	public String getInterfaceImagePath() {
		if (interfacePath==null) {
			interfacePath="interface/booster_"+id+".png";
		}
		return interfacePath;
	}
	
	public void removeCount(int c, boolean save) {
		count-=c;
		if (save) {
			// Stores the negated amount, mirroring addCount.
			Prefs.addBoosterCount(id, -c);
		}
	}
}
