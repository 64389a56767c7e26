package com.oblanix.bubbles;

import app.screens.IntroScreen;
import com.badlogic.gdx.utils.Array;

/**
 * Each item is parsed from the text of one tag into key/value properties, replaced by a typed
 * subclass, and kept in a static list in registration order.
 */
public class ItemDef {
	/**
	 * An item of type "file", whose id names another config file under config/.
	 */
	public static class FileDef extends ItemDef {
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				// super.parseFields runs first, so a "filename" property replaces any "id" value;
				// loadConfig loads the file named by this id.
				if ("filename".compareTo(p.key)==0) {
					id=p.value;
				}
			}
		}
		/**
		 * copyFrom must run before parseFields, since it hands this object the property list that
		 * parseFields reads. In the other order the loop would see an empty list. Every typed
		 * constructor follows the same pattern.
		 */
		FileDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	/**
	 * Type "decor": a map decoration whose image, shadow, blocking, anchor and sort values are
	 * kept as parsed.
	 */
	public static class DecorDef extends ItemDef {
		String image;
		String shadow;
		String block;
		String noBlock;
		String unlocks;
		/**
		 * This is true if either anchor key appears; a missing coordinate stays 0. For example,
		 * "anchorX=5" alone gives the anchor (5, 0).
		 */
		boolean hasAnchor;
		int anchorX;
		int anchorY;
		int sortX;
		int sortY;
		String anim;
		Assets.ButtonImages sprite;
		
		@Override
		protected void parseFields() {
			super.parseFields();
			// A repeated key keeps its last value here and in the other typed parsers, except
			// "num" and "frame", which accumulate.
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("image".compareTo(p.key)==0) {
					image=p.value;
				} else if ("shadow".compareTo(p.key)==0) {
					shadow=p.value;
				} else if ("block".compareTo(p.key)==0) {
					block=p.value;
				} else if ("noblock".compareTo(p.key)==0) {
					noBlock=p.value;
				} else if ("anchorX".compareTo(p.key)==0) {
					hasAnchor=true;
					// Integer.parseInt throws NumberFormatException on text such as
					// "anchorX=left". The exception leaves this constructor, so the tag is never
					// registered and loadConfig stops.
					anchorX=Integer.parseInt(p.value);
				} else if ("anchorY".compareTo(p.key)==0) {
					hasAnchor=true;
					anchorY=Integer.parseInt(p.value);
				} else if ("sortX".compareTo(p.key)==0) {
					// The sort values default to 0 when absent.
					sortX=Integer.parseInt(p.value);
				} else if ("sortY".compareTo(p.key)==0) {
					sortY=Integer.parseInt(p.value);
				} else if ("anim".compareTo(p.key)==0) {
					anim=p.value;
				} else if ("unlocks".compareTo(p.key)==0) {
					unlocks=p.value;
				}
			}
		}
		@Override
		public ItemRef newRef() {
			// Decorations get a Bubble ref, and LevelDef and MapIconDef override this.
			return new Bubble(this);
		}
		/**
		 * parseFields is virtual, so for LevelDef and MapIconDef it already fills their fields
		 * here. The sprite is fetched only after all of them are set. Subclass fields must not get
		 * initializers, because those run after this and would overwrite the parsed values.
		 */
		DecorDef(ItemDef def) {
			copyFrom(def);
			parseFields();
			// getCached receives the fully parsed object, including any subclass fields.
			sprite=Assets.ButtonImages.getCached(this);
		}
	}
	/**
	 * Type "level". It keeps every DecorDef key and adds level settings, all stored as raw
	 * strings. The short keys bnum, bscale, cnum and cscale feed bubbleNum, bubbleScale, cubeNum
	 * and cubeScale.
	 */
	public static class LevelDef extends DecorDef {
		String sanimal;
		String bubbleNum;
		String bubbleScale;
		String icon;
		String locked;
		String colors;
		String cubeScale;
		String cubeNum;
		String task;
		String mode;
		String items;
		
		@Override
		public ItemRef newRef() {
			return new Bubble.LevelBubble(this);
		}
		
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				// Key matching is exact and case-sensitive, so "Locked=..." is ignored.
				if ("locked".compareTo(p.key)==0) {
					locked=p.value;
				} else if ("icon".compareTo(p.key)==0) {
					icon=p.value;
				} else if ("colors".compareTo(p.key)==0) {
					colors=p.value;
				} else if ("task".compareTo(p.key)==0) {
					task=p.value;
				} else if ("bnum".compareTo(p.key)==0) {
					bubbleNum=p.value;
				} else if ("bscale".compareTo(p.key)==0) {
					bubbleScale=p.value;
				} else if ("cnum".compareTo(p.key)==0) {
					cubeNum=p.value;
				} else if ("cscale".compareTo(p.key)==0) {
					cubeScale=p.value;
				} else if ("sanimal".compareTo(p.key)==0) {
					sanimal=p.value;
				} else if ("mode".compareTo(p.key)==0) {
					mode=p.value;
				} else if ("items".compareTo(p.key)==0) {
					items=p.value;
				}
			}
		}
		/**
		 * Parsing happens in DecorDef's constructor through the overridden parseFields.
		 */
		LevelDef(ItemDef def) {
			super(def);
		}
	}
	/**
	 * Type name "mapicon", flag MAP_OBJECT: a decoration that also reads an "icon" key.
	 */
	public static class MapIconDef extends DecorDef {
		String icon;
		@Override
		public ItemRef newRef() {
			return new Bubble.MObjectBubble(this);
		}
		
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("icon".compareTo(p.key)==0) {
					icon=p.value;
				}
			}
		}
		MapIconDef(ItemDef def) {
			super(def);
		}
	}
	/**
	 * Type "animal"; hp, price and levels are kept as text.
	 */
	public static class AnimalDef extends ItemDef {
		String hp;
		String price;
		String levels;
		@Override
		public ItemRef newRef() {
			return new Animal(this);
		}
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("hp".compareTo(p.key)==0) {
					hp=p.value;
				} else if ("price".compareTo(p.key)==0) {
					price=p.value;
				} else if ("levels".compareTo(p.key)==0) {
					levels=p.value;
				}
			}
		}
		AnimalDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	/**
	 * Type name "res", flag RESOURCE; only an "image" key is read beyond type and id.
	 */
	public static class ResourceDef extends ItemDef {
		String image;
		@Override
		public ItemRef newRef() {
			return new ResourceItem(this);
		}
		
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("image".compareTo(p.key)==0) {
					image=p.value;
				}
			}
		}
		ResourceDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	/**
	 * Type "booster", with a text price.
	 */
	public static class BoosterDef extends ItemDef {
		String price;
		@Override
		public ItemRef newRef() {
			return new Booster(this);
		}
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("price".compareTo(p.key)==0) {
					price=p.value;
				}
			}
		}
		BoosterDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	/**
	 * Type "achievement": one task and any number of num values.
	 */
	public static class AchievementDef extends ItemDef {
		String task;
		/**
		 * The initializer runs before the constructor body, so the list exists when parseFields
		 * appends every "num" in property order. Duplicates are kept.
		 */
		Array<String> nums=new Array<String>(3);
		@Override
		public ItemRef newRef() {
			return new Achievement(this);
		}
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("task".compareTo(p.key)==0) {
					task=p.value;
				} else if ("num".compareTo(p.key)==0) {
					nums.add(p.value);
				}
			}
		}
		AchievementDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	/**
	 * Type "video". Its ref is an IntroScreen, which newRef returns as an ItemRef.
	 */
	public static class VideoDef extends ItemDef {
		public String vtype;
		/**
		 * Like nums, this is filled by field initialization before the constructor body calls
		 * parseFields, so every "frame" value is appended in property order.
		 */
		public Array<String> frames=new Array<String>(2);
		
		@Override
		public ItemRef newRef() {
			return new IntroScreen(this);
		}
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("frame".compareTo(p.key)==0) {
					frames.add(p.value);
				} else if ("vtype".compareTo(p.key)==0) {
					vtype=p.value;
				}
			}
		}
		VideoDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	/**
	 * Clothes, hair and necklace definitions read the same two keys and all produce Wife refs.
	 * Only their type flag tells them apart.
	 */
	public static class ClothesDef extends ItemDef {
		String price;
		String bonus;
		@Override
		public ItemRef newRef() {
			return new Wife(this);
		}
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("bonus".compareTo(p.key)==0) {
					bonus=p.value;
				} else if ("price".compareTo(p.key)==0) {
					price=p.value;
				}
			}
		}
		ClothesDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	public static class HairDef extends ItemDef {
		String price;
		String bonus;
		@Override
		public ItemRef newRef() {
			return new Wife(this);
		}
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("bonus".compareTo(p.key)==0) {
					bonus=p.value;
				} else if ("price".compareTo(p.key)==0) {
					price=p.value;
				}
			}
		}
		HairDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	public static class NecklaceDef extends ItemDef {
		String price;
		String bonus;
		@Override
		public ItemRef newRef() {
			return new Wife(this);
		}
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("bonus".compareTo(p.key)==0) {
					bonus=p.value;
				} else if ("price".compareTo(p.key)==0) {
					price=p.value;
				}
			}
		}
		NecklaceDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	/**
	 * Type "totem": a price and a bonus, both kept as text.
	 */
	public static class TotemDef extends ItemDef {
		String price;
		String bonus;
		@Override
		public ItemRef newRef() {
			return new Totem(this);
		}
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("price".compareTo(p.key)==0) {
					price=p.value;
				} else if ("bonus".compareTo(p.key)==0) {
					bonus=p.value;
				}
			}
		}
		TotemDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	/**
	 * Type "caveitem". The keys are all lower case, so "amberBonus=3" is ignored while
	 * "amberbonus=3" is read.
	 */
	public static class CaveItemDef extends ItemDef {
		String price;
		String place;
		String amberBonus;
		String ballBonus;
		@Override
		public ItemRef newRef() {
			return new CaveItem(this);
		}
		
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("place".compareTo(p.key)==0) {
					place=p.value;
				} else if ("price".compareTo(p.key)==0) {
					price=p.value;
				} else if ("amberbonus".compareTo(p.key)==0) {
					amberBonus=p.value;
				} else if ("ballbonus".compareTo(p.key)==0) {
					ballBonus=p.value;
				}
			}
		}
		CaveItemDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	/**
	 * Type "babyitem": a price and an amber bonus.
	 */
	public static class BabyItemDef extends ItemDef {
		String price;
		String amberBonus;
		@Override
		public ItemRef newRef() {
			return new BabyShopItem(this);
		}
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("price".compareTo(p.key)==0) {
					price=p.value;
				} else if ("amberbonus".compareTo(p.key)==0) {
					amberBonus=p.value;
				}
			}
		}
		BabyItemDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	/**
	 * Type "girlitem": the same two keys as BabyItemDef.
	 */
	public static class GirlItemDef extends ItemDef {
		String price;
		String amberBonus;
		@Override
		public ItemRef newRef() {
			return new GirlItem(this);
		}
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("price".compareTo(p.key)==0) {
					price=p.value;
				} else if ("amberbonus".compareTo(p.key)==0) {
					amberBonus=p.value;
				}
			}
		}
		GirlItemDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	/**
	 * Type "boyitem": the same two keys as BabyItemDef.
	 */
	public static class BoyItemDef extends ItemDef {
		String price;
		String amberBonus;
		@Override
		public ItemRef newRef() {
			return new BoyShopItem(this);
		}
		@Override
		protected void parseFields() {
			super.parseFields();
			for(Property p=firstProperty; p!=null; p=p.next) {
				if ("price".compareTo(p.key)==0) {
					price=p.value;
				} else if ("amberbonus".compareTo(p.key)==0) {
					amberBonus=p.value;
				}
			}
		}
		BoyItemDef(ItemDef def) {
			copyFrom(def);
			parseFields();
		}
	}
	/**
	 * Each flag is 1<<i for TYPE_NAMES[i]; for example, "level" is index 2, giving 0x04. A new
	 * type needs its name appended and the next bit added.
	 */
	public static final long FILE=0x01;
	public static final long DECOR=0x02;
	public static final long LEVEL=0x04;
	public static final long MAP_OBJECT=0x08;
	public static final long ANIMAL=0x10;
	public static final long RESOURCE=0x20;
	public static final long BOOSTER=0x40;
	public static final long ACHIEVEMENT=0x80;
	public static final long VIDEO=0x100;
	public static final long CLOTHES=0x200;
	public static final long HAIR=0x400;
	public static final long NECKLACE=0x800;
	public static final long TOTEM=0x1000;
	public static final long CAVE_ITEM=0x2000;
	public static final long BABY_ITEM=0x4000;
	public static final long GIRL_ITEM=0x8000;
	/**
	 * This is 1<<16, for index 16, the last name in TYPE_NAMES.
	 */
	public static final long BOY_ITEM=0x10000;
	/**
	 * Order must match the flag constants above.
	 */
	private static final String[] TYPE_NAMES={
		"file",
		"decor",
		"level",
		"mapicon",
		"animal",
		"res",
		"booster",
		"achievement",
		"video",
		"clothes",
		"hair",
		"necklace",
		"totem",
		"caveitem",
		"babyitem",
		"girlitem",
		"boyitem"
	};
	/**
	 * One key/value pair, linked in the order it appears in the tag text.
	 */
	static class Property {
		/**
		 * The next pair in text order, or null for the last pair.
		 */
		Property next;
		String key;
		String value;
		Property(String key, String value) {
			this.key=key;
			this.value=value;
		}
	}
	/**
	 * The runtime object built from a definition; subclasses such as Bubble or Animal are returned
	 * by the typed newRef methods.
	 */
	public static class ItemRef {
		public ItemDef item;
		public String id;
		/**
		 * String.compareTo throws NullPointerException if other is null while id is set. idEquals
		 * checks both sides.
		 */
		boolean matchesId(String other) {
			return id!=null && id.compareTo(other)==0;
		}
		/**
		 * id is copied once, so later changes to item.id are not seen by this ref.
		 */
		protected ItemRef(ItemDef item) {
			this.item=item;
			if (item!=null) {
				id=item.id;
			}
		}
	}
	/**
	 * This is package-visible so the subclasses' parse loops can walk it. lastProperty is kept
	 * only to append in constant time.
	 */
	Property firstProperty;
	private Property lastProperty;
	/**
	 * The link to the next registered item, or null for the tail.
	 */
	private ItemDef nextItem;
	/**
	 * Head and tail of the registry. nextItem links items in registration order.
	 */
	private static ItemDef firstItem;
	private static ItemDef lastItem;
	/**
	 * This holds one bit from the flag constants for a recognized type, or 0.
	 */
	private long typeFlags;
	private String rawText;
	public String id;
	/**
	 * Typed constructors call this implicitly before copyFrom, so they start with no properties
	 * and typeFlags 0.
	 */
	public ItemDef() {
		typeFlags=0;
	}
	/**
	 * Registers a gameboard item from its text definition
	 */
	private static ItemDef register(String def) {
		// A null def, from a scan that found no complete tag, registers nothing and returns null.
		if (def!=null) {
			ItemDef item=new ItemDef(def);
			// The typed object replaces the plain one. The plain one is emptied by copyFrom and is
			// not kept.
			item=createTyped(item);
			if (firstItem==null) {
				firstItem=item;
			}
			// Appending at the tail keeps the list in registration order, which is the order
			// findById and itemsOfType follow.
			if (lastItem!=null) {
				lastItem.nextItem=item;
			}
			lastItem=item;
			return item;
		}
		return null;
	}
	/**
	 * Null keys or values are ignored. Duplicate keys are appended, not merged.
	 */
	private void addProperty(String key, String value) {
		if (key!=null && value!=null) {
			Property p=new Property(key, value);
			if (firstProperty==null) {
				firstProperty=p;
			}
			if (lastProperty!=null) {
				lastProperty.next=p;
			}
			lastProperty=p;
		}
	}
	/**
	 * Creates an item of the correct type at runtime
	 */
	private static ItemDef createTyped(ItemDef item) {
		// Only an exact single-flag match becomes typed. An unknown or missing type returns the
		// plain item with typeFlags 0, which itemsOfType and findById never match.
		long type=item.getType();
		// For example, "type=level" sets typeFlags to 0x04, which equals LEVEL and yields a
		// LevelDef.
		if (type==FILE) {
			return new FileDef(item);
		} else if (type==DECOR) {
			return new DecorDef(item);
		} else if (type==LEVEL) {
			return new LevelDef(item);
		} else if (type==MAP_OBJECT) {
			return new MapIconDef(item);
		} else if (type==ANIMAL) {
			return new AnimalDef(item);
		} else if (type==RESOURCE) {
			return new ResourceDef(item);
		} else if (type==BOOSTER) {
			return new BoosterDef(item);
		} else if (type==ACHIEVEMENT) {
			return new AchievementDef(item);
		} else if (type==VIDEO) {
			return new VideoDef(item);
		} else if (type==CLOTHES) {
			return new ClothesDef(item);
		} else if (type==HAIR) {
			return new HairDef(item);
		} else if (type==NECKLACE) {
			return new NecklaceDef(item);
		} else if (type==TOTEM) {
			return new TotemDef(item);
		} else if (type==CAVE_ITEM) {
			return new CaveItemDef(item);
		} else if (type==BABY_ITEM) {
			return new BabyItemDef(item);
		} else if (type==GIRL_ITEM) {
			return new GirlItemDef(item);
		} else if (type==BOY_ITEM) {
			return new BoyItemDef(item);
		}
		return item;
	}
	/**
	 * Only the list is forgotten. Booster's cache keeps its old items until clearCache is called.
	 */
	static void clearRegistry() {
		// After this, findById returns null and itemsOfType returns an empty list until loadConfig
		// runs again.
		firstItem=null;
		lastItem=null;
	}
	/**
	 * Gets all registered items whose type matches any of the given flags
	 */
	static Array<ItemDef> itemsOfType(long typeFlags) {
		// A new Array is built on every call, so the caller may modify it. A combined mask such as
		// CLOTHES|HAIR returns both kinds mixed in registration order.
		Array<ItemDef> fileItems=new Array<ItemDef>();
		ItemDef item=firstItem;
		while (item!=null) {
			if ((item.typeFlags & typeFlags)!=0) {
				fileItems.add(item);
			}
			item=item.nextItem;
		}
		return fileItems;
	}
	/**
	 * Returns the first match in registration order, so a later item with the same id is never
	 * found. A null id returns null.
	 */
	public static ItemDef findById(long type, String id) {
		if (id!=null) {
			ItemDef item=firstItem;
			while (item!=null) {
				// type may also be a combined mask, and the first item matching any of its bits
				// wins.
				if (((item.typeFlags & type)!=0) && item.idEquals(id)) {
					return item;
				}
				item=item.nextItem;
			}
		}
		return null;
	}
	/**
	 * Gets the text between '<' & '>', returns null if no tag is found.
	 * @param nextTagReach receives the number of characters consumed up to the end of the tag
	 */
	private static String nextTag(String def, int start, int remainingLength, int[] nextTagReach) {
		String ret=null;
		if (def!=null && remainingLength>0) {
			// indexOf returns -1 when there is no '<', so adding one gives 0, which the start1>0
			// test rejects.
			int start1=def.indexOf('<', start)+1;
			if (start1>0) {
				// The search starts after '<', so a nested '<' becomes part of the tag text:
				// "<a<b>" returns "a<b".
				int end1=def.indexOf('>', start1);
				if (end1>=0) {
					// The reach is counted from start. For "  <id=x>" with start 0, start1 is 3
					// and end1 is 7, so the reach is 8 and the text is "id=x".
					nextTagReach[0]=end1+1-start;
					ret=def.substring(start1, end1);
				}
			}
			if (ret==null) { // no complete tag found
				// Consuming everything left makes loadConfig stop.
				nextTagReach[0]=remainingLength;
			}
		} else {
			// A reach of 0 tells loadConfig not to register anything.
			nextTagReach[0]=0;
		}
		return ret;
	}
	/**
	 * Each call builds a new ref of the subclass's own kind, or returns null if nothing matches.
	 */
	public static ItemRef findRef(long type, String id) {
		ItemDef item=findById(type, id);
		// newRef is virtual, so a LevelDef yields a LevelBubble and an AchievementDef yields an
		// Achievement.
		return item!=null ? item.newRef() : null;
	}
	private void parseRawText() {
		if (rawText!=null) {
			// Only pairs that split into exactly two parts are kept: "a=b=c" and "a=" are dropped,
			// while "=b" is kept with an empty key.
			String properties[]=rawText.split("[;\n\r]");
			for(String pair : properties) {
				String kv[]=pair.split("=");
				if (kv.length==2) {
					addProperty(kv[0].trim(), kv[1].trim());
				}
			}
		}
	}
	
	/**
	 * Reads the type and id from the parsed properties
	 */
	protected void parseFields() {
		// A later "type" or "id" overrides an earlier one. An unknown type name leaves typeFlags
		// unchanged. Subclasses call this first, so their own keys can override id.
		Property p=firstProperty;
		while (p!=null) {
			if ("type".compareTo(p.key)==0) {
				for(int i=0; i<TYPE_NAMES.length; i++) {
					if (TYPE_NAMES[i].compareTo(p.value)==0) {
						// The shift is an int, so it matches the long flags only while TYPE_NAMES
						// has at most 31 entries.
						typeFlags=1<<i;
						break;
					}
				}
			} else if ("id".compareTo(p.key)==0) {
				// id stays null if no "id" key appears, and idEquals never matches a null id.
				id=p.value;
			}
			p=p.next;
		}
	}
	
	/**
	 * A FILE item is loaded at once, so its items are registered before the remaining tags of this
	 * file. Empty text registers nothing.
	 */
	static void loadConfig(String file) {
		int nextTagStart=0;
		int[] nextTagReach=new int[1];
		
		// The file is read from internal assets under config/. A missing file makes readString
		// throw and ends the load.
		String text=com.badlogic.gdx.Gdx.files.internal("config/"+file).readString();
		int remaining=text.length();
		String def;
		do {
			def=nextTag(text, nextTagStart, remaining, nextTagReach);
			// The reach is 0 only when nothing remains to scan.
			if (nextTagReach[0]>0) {
				ItemDef item=register(def);
				// A FileDef keeps the FILE flag copied from the plain item, and its id has already
				// been replaced by any "filename" value.
				if (item!=null && item.getType()==FILE) {
					loadConfig(((ItemDef.FileDef)item).id);
				}
				// Both counters move by the same reach, so remaining always equals the text length
				// minus nextTagStart.
				remaining-=nextTagReach[0];
				nextTagStart+=nextTagReach[0];
			}
		} while (def!=null && remaining>0);
	}
	boolean idEquals(String id1) {
		// Both sides must be non-null, so null never matches null.
		return id!=null && id1!=null && id.compareTo(id1)==0;
	}
	
	public ItemRef newRef() {
		// Untyped items get a plain ItemRef.
		return new ItemRef(this);
	}
	
	/**
	 * The text is split before parseFields runs, because parseFields only reads the property list.
	 * Here the object is a plain ItemDef, so only the base parseFields runs.
	 */
	public ItemDef(String def) {
		rawText=def;
		parseRawText();
		parseFields();
	}
	/**
	 * For items built from text, parseFields has already set typeFlags. So this returns 0 only
	 * when no recognized type was given.
	 */
	public long getType() {
		// The loop stops as soon as typeFlags is nonzero. For an item already typed it returns at
		// once without scanning.
		Property p=firstProperty;
		while (p!=null && typeFlags==0) {
			if ("type".compareTo(p.key)==0) {
				for(int i=0; i<TYPE_NAMES.length; i++) {
					if (TYPE_NAMES[i].compareTo(p.value)==0) {
						typeFlags=1<<i;
						break;
					}
				}
			}
			p=p.next;
		}
		return typeFlags;
	}
	/**
	 * Copies other's fields, dismisses other
	 */
	void copyFrom(ItemDef def) {
		// The property list is shared, not copied. nextItem is still null here, because
		// createTyped runs before the item is linked into the list.
		rawText=def.rawText;
		typeFlags=def.typeFlags;
		firstProperty=def.firstProperty;
		lastProperty=def.lastProperty;
		nextItem=def.nextItem;
		id=def.id;
		// After this the property list is owned only by the typed object, and def must not be used
		// again.
		def.rawText=null;
		def.firstProperty=null;
		def.lastProperty=null;
		def.nextItem=null;
	}
}
