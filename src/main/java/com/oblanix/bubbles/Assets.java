/*
 * Loads and caches the game's textures, sprite frames, animations, sounds and text bundles,
 * keeping each in a static map keyed by its file path or a fixed name so the first request loads
 * it and later ones reuse it. A sprite sheet is a PNG plus a .ct table that gives each frame's
 * rectangle and offsets: loadFrameData parses the table, buildAnimation and buildFrames cut
 * OffsetRegion sprites from the texture, and the public methods wrap those frames in Animations or
 * return single frames. Interface textures go through their own linearly filtered cache. All state
 * is static and unsynchronized, and disposeAll releases the cached sounds and textures and empties
 * the caches, so later calls load everything again.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import app.screens.MinigameScreen;

public class Assets {
	/**
	 * Textures loaded through loadTexture, keyed by internal path. Every cached animation and
	 * ButtonImages entry draws from these, so they are disposed only in disposeAll.
	 */
	private static final ObjectMap<String, Texture> textures = new ObjectMap<>(150);
	/**
	 * Interface textures, kept apart from textures, so the same path loaded through both caches
	 * gives two separate Texture objects.
	 */
	private static final ObjectMap<String, Texture> uiTextures = new ObjectMap<>();
	/**
	 * Parsed .ct tables keyed by path. They hold no GPU resources, and disposeAll leaves this
	 * cache intact.
	 */
	private static final ObjectMap<String, FrameData[]> frameDataCache = new ObjectMap<>(150);
	private static final ObjectMap<String, Animation<TextureRegion>> animationCache = new ObjectMap<>();
	private static final ObjectMap<String, Sound> soundCache = new ObjectMap<>(10);
	private static I18NBundle mapTexts = null;
	private static I18NBundle fileTexts = null;
	
	/**
	 * One row of a .ct table: the frame rectangle in the sheet, plus offsetX and a vertical trim
	 * that buildAnimation and buildFrames turn into the drawing offset.
	 */
	private static class FrameData {
		int x, y, width, height;
		int offsetX, offsetYTrim;
	}
	
	/** A sprite frame that is drawn shifted by the offset from its sheet's frame table. */
	public static class OffsetRegion extends Sprite {
		int offsetX, offsetY;
		
		OffsetRegion(Texture texture, int x, int y, int width, int height, int offsetX, int offsetY) {
			super(texture, x, y, width, height);
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
		
	    /**
	     * Disposes the whole texture behind this region, not only the region. Regions cut from a
	     * cached sheet share that one Texture with the cache and with each other.
	     */
	    public void dispose() {
	    	getTexture().dispose();
	    }
		
		/**
		 * The offset is subtracted, so posX/posY give the frame's anchor point rather than its
		 * lower-left corner. With offsetX 12 and offsetY 30, a call at (100, 200) places the
		 * sprite at (88, 170). The single scale value is applied to both axes.
		 */
		public void drawScaled(SpriteBatch batch, float posX, float posY, float rotation, float scaleY) {
			setPosition(posX - offsetX, posY - offsetY);
			setScale(scaleY);
			setRotation(rotation);
			draw(batch);
		}
		
		/**
		 * Flip state stays set on the sprite until a later call changes it, so a caller that
		 * shares this region must pass flipX on every draw.
		 */
		public void drawFlipped(SpriteBatch batch, float posX, float posY, boolean flipX) {
			setPosition(posX - offsetX, posY - offsetY);
			setFlip(flipX, false);
			draw(batch);
		}
	}

	/**
	 * Reads and parses a .ct table once and then serves it from frameDataCache. Each line must
	 * hold at least six comma-separated integers: x, y, width, height, offsetX and the vertical
	 * trim. A short or non-numeric line throws and nothing is cached.
	 */
	private static FrameData[] loadFrameData(String textureFile) {
		FrameData[] data = frameDataCache.get(textureFile);
		if (data == null) {
			String content = Gdx.files.internal(textureFile).readString("UTF8");
			// Strips a leading UTF-8 byte order mark, which would otherwise stay on the first
			// value and make parseInt fail.
			if (content.startsWith("\uFEFF")) content = content.substring(1);
			// Lines are split only on CRLF. Trailing empty strings are dropped by split, so a
			// final line break adds no empty row. A file with bare LF endings is read as one long
			// line, and its sixth value then fails to parse.
			String[] lines = content.split("\r\n");
			data = new FrameData[lines.length];
			int i = 0;
			for (String line : lines) {
				String[] vals = line.split(",");
				FrameData fd = new FrameData();
				fd.x = Integer.parseInt(vals[0].trim());
				fd.y = Integer.parseInt(vals[1].trim());
				fd.width = Integer.parseInt(vals[2].trim());
				fd.height = Integer.parseInt(vals[3].trim());
				fd.offsetX = Integer.parseInt(vals[4].trim());
				fd.offsetYTrim = Integer.parseInt(vals[5].trim());
				data[i++] = fd;
			}
			frameDataCache.put(textureFile, data);
		}
		return data;
	}

	/**
	 * Returns the cached texture for this internal path, creating and caching it on first use. No
	 * filter is set here, so a filter that a caller sets on the result applies to every user of
	 * that path.
	 */
	public static Texture loadTexture(String texture) {
		Texture _texture = textures.get(texture);
		if (_texture == null) {
			_texture = new Texture(Gdx.files.internal(texture));
			textures.put(texture, _texture);
		}
		return _texture;
	}

	/** Loads a texture, through the shared cache only when {@code useReadOnly} is true. */
	public static Texture loadTextureOptional(String texture, boolean useReadOnly) {
		if (useReadOnly) return loadTexture(texture);
		// The uncached texture belongs to the caller. It is in no map, so disposeAll never
		// releases it.
		return new Texture(Gdx.files.internal(texture));
	}

	/**
	 * Cuts every frame listed in the table into an OffsetRegion on the cached sheet texture.
	 * Unlike buildAnimation, it leaves the texture filter unchanged.
	 */
	private static Array<OffsetRegion> buildFrames(String dir, String textureName) {
		Texture tex = loadTexture(dir + "/" + textureName + ".png");
		FrameData[] frames = loadFrameData(dir + "/" + textureName + ".ct");
		Array<OffsetRegion> result = new Array<>(frames.length);
		for (FrameData f : frames) {
			// The vertical offset is height minus the trim value: a 40-pixel frame with trim 10
			// gets offsetY 30.
			result.add(new OffsetRegion(tex, f.x, f.y, f.width, f.height, f.offsetX, f.height - f.offsetYTrim));
		}
		return result;
	}

	/**
	 * Each bubble, cube and ball colour uses four consecutive frames of its sheet: blue 0–3, cyan
	 * 4–7, green 8–11, magenta 12–15, orange 16–19, red 20–23. Each sheet's table therefore needs
	 * at least 24 rows. The result is built once per key and then shared.
	 */
	public static Animation<TextureRegion> blueBubbleAnimation() {
		Animation<TextureRegion> anim = animationCache.get("blue_bubble");
		if (anim == null) {
			anim = buildAnimation("minigame", "bubbles", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 0, 1, 2, 3 }, true);
			animationCache.put("blue_bubble", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> redBubbleAnimation() {
		Animation<TextureRegion> anim = animationCache.get("red_bubble");
		if (anim == null) {
			anim = buildAnimation("minigame", "bubbles", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 20, 21, 22, 23 }, true);
			animationCache.put("red_bubble", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> cyanBubbleAnimation() {
		Animation<TextureRegion> anim = animationCache.get("cyan_bubble");
		if (anim == null) {
			anim = buildAnimation("minigame", "bubbles", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 4, 5, 6, 7 }, true);
			animationCache.put("cyan_bubble", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> greenBubbleAnimation() {
		Animation<TextureRegion> anim = animationCache.get("green_bubble");
		if (anim == null) {
			anim = buildAnimation("minigame", "bubbles", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 8, 9, 10, 11 }, true);
			animationCache.put("green_bubble", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> magentaBubbleAnimation() {
		Animation<TextureRegion> anim = animationCache.get("magenta_bubble");
		if (anim == null) {
			anim = buildAnimation("minigame", "bubbles", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 12, 13, 14, 15 }, true);
			animationCache.put("magenta_bubble", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> orangeBubbleAnimation() {
		Animation<TextureRegion> anim = animationCache.get("orange_bubble");
		if (anim == null) {
			anim = buildAnimation("minigame", "bubbles", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 16, 17, 18, 19 }, true);
			animationCache.put("orange_bubble", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> blueCubeAnimation() {
		Animation<TextureRegion> anim = animationCache.get("blue_cube");
		if (anim == null) {
			anim = buildAnimation("minigame", "cubes", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 0, 1, 2, 3 }, true);
			animationCache.put("blue_cube", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> redCubeAnimation() {
		Animation<TextureRegion> anim = animationCache.get("red_cube");
		if (anim == null) {
			anim = buildAnimation("minigame", "cubes", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 20, 21, 22, 23 }, true);
			animationCache.put("red_cube", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> cyanCubeAnimation() {
		Animation<TextureRegion> anim = animationCache.get("cyan_cube");
		if (anim == null) {
			anim = buildAnimation("minigame", "cubes", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 4, 5, 6, 7 }, true);
			animationCache.put("cyan_cube", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> greenCubeAnimation() {
		Animation<TextureRegion> anim = animationCache.get("green_cube");
		if (anim == null) {
			anim = buildAnimation("minigame", "cubes", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 8, 9, 10, 11 }, true);
			animationCache.put("green_cube", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> magentaCubeAnimation() {
		Animation<TextureRegion> anim = animationCache.get("magenta_cube");
		if (anim == null) {
			anim = buildAnimation("minigame", "cubes", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 12, 13, 14, 15 }, true);
			animationCache.put("magenta_cube", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> orangeCubeAnimation() {
		Animation<TextureRegion> anim = animationCache.get("orange_cube");
		if (anim == null) {
			anim = buildAnimation("minigame", "cubes", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 16, 17, 18, 19 }, true);
			animationCache.put("orange_cube", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> blueBallAnimation() {
		Animation<TextureRegion> anim = animationCache.get("blue_ball");
		if (anim == null) {
			anim = buildAnimation("minigame", "balls", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 0, 1, 2, 3 }, true);
			animationCache.put("blue_ball", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> redBallAnimation() {
		Animation<TextureRegion> anim = animationCache.get("red_ball");
		if (anim == null) {
			anim = buildAnimation("minigame", "balls", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 20, 21, 22, 23 }, true);
			animationCache.put("red_ball", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> cyanBallAnimation() {
		Animation<TextureRegion> anim = animationCache.get("cyan_ball");
		if (anim == null) { 
			anim = buildAnimation("minigame", "balls", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 4, 5, 6, 7 }, true);
			animationCache.put("cyan_ball", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> greenBallAnimation() {
		Animation<TextureRegion> anim = animationCache.get("green_ball");
		if (anim == null) {
			anim = buildAnimation("minigame", "balls", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 8, 9, 10, 11 }, true);
			animationCache.put("green_ball", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> magentaBallAnimation() {
		Animation<TextureRegion> anim = animationCache.get("magenta_ball");
		if (anim == null) {
			anim = buildAnimation("minigame", "balls", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 12, 13, 14, 15 }, true);
			animationCache.put("magenta_ball", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> orangeBallAnimation() {
		Animation<TextureRegion> anim = animationCache.get("orange_ball");
		if (anim == null) {
			anim = buildAnimation("minigame", "balls", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 16, 17, 18, 19 }, true);
			animationCache.put("orange_ball", anim);
		}
		return anim;
	}

	/**
	 * The colour index picks a name from MinigameScreen.COLOR_NAMES, and that name is the file
	 * under minigame/<type>. The cache key joins type, "idle" and the colour name, and the
	 * animation holds only frame 0 of the sheet.
	 */
	public static Animation<TextureRegion> idleAnimation(String type, int colorIndex) {
		String colorName = MinigameScreen.COLOR_NAMES[colorIndex];
		Animation<TextureRegion> anim = animationCache.get(type + "idle" + colorName);
		if (anim == null) {
			Array<OffsetRegion> frames = buildFrames("minigame/" + type, colorName);
			Array<TextureRegion> idleFrames = new Array<>(1);
			idleFrames.add(frames.get(0));
			anim = new Animation<>(0.1f, idleFrames, Animation.PlayMode.NORMAL);
			animationCache.put(type + "idle" + colorName, anim);
		}
		return anim;
	}

	/**
	 * Built from the same sheet as idleAnimation but played in LOOP mode. A 5-frame sheet gives
	 * frames 1–4, while a 2-frame sheet gives both frames, since below three frames nothing is
	 * skipped.
	 */
	public static Animation<TextureRegion> flyAnimation(String type, int colorIndex) {
		String colorName = MinigameScreen.COLOR_NAMES[colorIndex];
		Animation<TextureRegion> anim = animationCache.get(type + "fly" + colorName);
		if (anim == null) {
			Array<OffsetRegion> frames = buildFrames("minigame/" + type, colorName);
			Array<TextureRegion> flyFrames = new Array<>(frames.size);
			// With three or more frames the first one is the idle frame and is skipped
			for (int i = (frames.size < 3 ? 0 : 1); i < frames.size; i++) {
				flyFrames.add(frames.get(i));
			}
			anim = new Animation<>(0.1f, flyFrames, Animation.PlayMode.LOOP);
			animationCache.put(type + "fly" + colorName, anim);
		}
		return anim;
	}

	/**
	 * Cached per type, so every caller gets the same OffsetRegion instance and shares its
	 * position, scale, rotation and flip state. The draw methods reset the position on each call.
	 */
	public static OffsetRegion bombAnimation(String type) {
		String key = "anim_bomb_" + type;
		Animation<TextureRegion> anim = animationCache.get(key);
		if (anim == null) {
			anim = buildAnimation("minigame/bomb", type, 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 0 }, true);
			animationCache.put(key, anim);
		}
		return (OffsetRegion) anim.getKeyFrames()[0];
	}

	/**
	 * Not kept in animationCache: each call builds a new OffsetRegion, though the texture and
	 * frame table come from their caches.
	 */
	public static OffsetRegion totemRegion(String type) {
		return (OffsetRegion) buildAnimation("interface/totems", type, 0.1f, Animation.PlayMode.NORMAL,
				new int[] { 0 }, true).getKeyFrames()[0];
	}

	public static OffsetRegion singleFrame(String directory, String textureName) {
		return (OffsetRegion) buildAnimation(directory, textureName, 0.1f, Animation.PlayMode.NORMAL,
				new int[] { 0 }, true).getKeyFrames()[0];
	}

	/**
	 * Passes false, so each call creates a new uncached Texture that the caller owns and must
	 * dispose itself, for example through OffsetRegion.dispose.
	 */
	public static OffsetRegion singleFrameUnmirrored(String directory, String textureName) {
		Animation<TextureRegion> anim = buildAnimation(directory, textureName, 0.1f,
				Animation.PlayMode.NORMAL, new int[] { 0 }, false);
		return (OffsetRegion) anim.getKeyFrames()[0];
	}

	/**
	 * The texture name is nation and size joined with no separator, e.g. "red" + "big" reads
	 * redbig.png and redbig.ct from dir.
	 */
	public static OffsetRegion totemFrame(String dir, String nation, String size) {
		return (OffsetRegion) buildAnimation(dir, nation + size, 0.1f, Animation.PlayMode.NORMAL,
				new int[] { 0 }, true).getKeyFrames()[0];
	}

	/** Builds an animation from the listed frames of a sprite sheet and its .ct frame table. */
	private static Animation<TextureRegion> buildAnimation(String directory, String textureName,
			float frameDuration, Animation.PlayMode playMode, int[] frameIndices, boolean useOpen) {
		// useOpen selects the shared cache (true) or a private texture (false) in
		// loadTextureOptional.
		boolean cUseReadOnly = false;
		if (useOpen) {
			cUseReadOnly = true;
		}
		Texture texture = loadTextureOptional(directory + "/" + textureName + ".png", cUseReadOnly);
		// Sets linear filtering on a texture that may be cached, which changes it for every other
		// user of the same path.
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		FrameData[] allFrames = loadFrameData(directory + "/" + textureName + ".ct");
		// The backing array is typed as OffsetRegion so the single-frame helpers can cast key
		// frames back to OffsetRegion. Each index must be below the table's row count, or
		// allFrames[i] throws.
		Array<OffsetRegion> frames = new Array<>(true, frameIndices.length, OffsetRegion.class);
		for (int i : frameIndices) {
			FrameData f = allFrames[i];
			frames.add(new OffsetRegion(texture, f.x, f.y, f.width, f.height, f.offsetX, f.height - f.offsetYTrim));
		}
		return new Animation<>(frameDuration, frames, playMode);
	}

	public static void playSound(String soundFile) {
		// With sound disabled in Prefs the method returns before loading, so a sound first
		// requested while muted is loaded on its first call after sound is enabled. Files are
		// resolved under the internal sounds/ folder.
		if (!Prefs.isSoundEnabled()) return;
		Sound sound = soundCache.get(soundFile);
		if (sound == null) {
			sound = Gdx.audio.newSound(Gdx.files.internal("sounds/" + soundFile));
			soundCache.put(soundFile, sound);
		}
		sound.play();
	}

	/**
	 * Loads into the same cache as playSound, whatever the sound preference, so the first
	 * playSound call does not pay the load cost.
	 */
	public static void preloadSound(String soundFile) {
		if (soundCache.get(soundFile) == null) {
			soundCache.put(soundFile, Gdx.audio.newSound(Gdx.files.internal("sounds/" + soundFile)));
		}
	}

	static Texture buttonMapDone(String suffix) {
		return loadUiTexture("interface/mobjects/button_map_" + suffix + "_done.png");
	}

	static Texture buttonMapLock(String suffix) {
		return loadUiTexture("interface/mobjects/button_map_" + suffix + "_lock.png");
	}

	static Texture buttonMapTexture(String name) {
		return loadUiTexture("interface/mobjects/button_map_" + name + ".png");
	}

	/** Images of a map object, cached by its decoration id. */
	static class ButtonImages {
		static ObjectMap<String, ButtonImages> skinCache = new ObjectMap<>();

		Texture iconTexture;
		Texture overlayTexture;

		/**
		 * Returns null when no skin is given. The image and shadow files are each optional and
		 * load through the shared texture cache. Only the icon gets linear filtering, and that
		 * setting also changes the cached texture.
		 */
		static ButtonImages create(ItemDef.DecorDef nodeSkin) {
			if (nodeSkin == null) return null;
			Texture icon = null;
			if (nodeSkin.image != null) {
				icon = loadTexture("interface/mobjects/" + nodeSkin.image);
				if (icon == null) return null;
				icon.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			Texture overlay = null;
			if (nodeSkin.shadow != null) {
				overlay = loadTexture("interface/mobjects/" + nodeSkin.shadow);
				if (overlay == null) return null;
			}
			ButtonImages imgs = new ButtonImages();
			imgs.iconTexture = icon;
			imgs.overlayTexture = overlay;
			return imgs;
		}

		/**
		 * Keyed by the skin's id, which is read before create runs, so nodeSkin must not be null
		 * here. A null result is not cached, so a skin that yields null is retried on each call.
		 */
		static ButtonImages getCached(ItemDef.DecorDef nodeSkin) {
			ButtonImages img = skinCache.get(nodeSkin.id);
			if (img == null) {
				img = create(nodeSkin);
				if (img != null) skinCache.put(nodeSkin.id, img);
			}
			return img;
		}

		/**
		 * Draws only the icon, at its natural size with its lower-left corner at x, y.
		 * overlayTexture is not drawn here.
		 */
		public void draw(SpriteBatch batch, float x, float y) {
			if (iconTexture != null) batch.draw(iconTexture, x, y);
		}
	}

	static Texture cupMapTexture() {
		return loadUiTexture("interface/map/cup_map.png");
	}

    /** Loads a linearly filtered interface texture through its own cache. */
    static Texture loadUiTexture(String name) {
        Texture tex = uiTextures.get(name);
        if (tex == null) {
            tex = new Texture(Gdx.files.internal(name));
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            uiTextures.put(name, tex);
        }
        return tex;
    }

    static Texture pinOffTexture() { return loadUiTexture("interface/map/pin_off.png"); }

    static Texture pinOnTexture() { return loadUiTexture("interface/map/pin_on.png"); }

    static Texture starMapEmptyTexture() { return loadUiTexture("interface/map/star_map_empty.png"); }

    static Texture starMapYellowTexture() { return loadUiTexture("interface/map/star_map_yellow.png"); }

	public static I18NBundle mapTextBundle() {
		if (mapTexts == null) {
			// The simple-formatter flag is global to I18NBundle and is set before createBundle so
			// that this bundle is created with it.
			I18NBundle.setSimpleFormatter(true);
			// The path is a base name: createBundle resolves the locale-specific .properties file
			// next to it.
			mapTexts = I18NBundle.createBundle(Gdx.files.internal("interface/texts/map"));
		}
		return mapTexts;
	}

	public static I18NBundle fileTextBundle() {
		if (fileTexts == null) {
			I18NBundle.setSimpleFormatter(true);
			fileTexts = I18NBundle.createBundle(Gdx.files.internal("interface/texts/files"));
		}
		return fileTexts;
	}

	/**
	 * Releases every cached sound and texture and empties the caches, so any later request loads
	 * from file again. frameDataCache is left as is, and textures created outside the caches are
	 * not reached.
	 */
	static void disposeAll() {
		for (ObjectMap.Entry<String, Sound> entry : soundCache.entries()) {
			entry.value.dispose();
		}
		soundCache.clear();

		// Bubble's static pin texture fields are set to null here, alongside the release of the
		// interface textures.
		Bubble.pinOnTexture = null;
		Bubble.pinOffTexture = null;

		for (ObjectMap.Entry<String, Texture> entry : uiTextures.entries()) {
			entry.value.dispose();
		}
		uiTextures.clear();

		// Animations are only cleared, because their regions share textures from the textures map,
		// which is disposed below.
		animationCache.clear();

		for (ObjectMap.Entry<String, Texture> entry : textures.entries()) {
			entry.value.dispose();
		}
		textures.clear();

		// Cleared after the textures map is disposed, since its entries point into that map.
		ButtonImages.skinCache.clear();
	}

}
