package com.oblanix.bubbles;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.j_2;
import game.Palette;

/**
 * Static caches for textures, frame tables, animations and sounds, keyed by path or name and
 * released together by disposeAll.
 */
public class Assets {
	private static final f0.A_2<String, Z.l_2> textures = new f0.A_2<>(150);
	private static final f0.A_2<String, Z.l_2> uiTextures = new f0.A_2<>();
	private static final f0.A_2<String, FrameData[]> frameDataCache = new f0.A_2<>(150);
	private static final f0.A_2<String, Animation<TextureRegion>> animationCache = new f0.A_2<>();
	private static final f0.A_2<String, U.b_2> soundCache = new f0.A_2<>(10);
	private static f0.m_2 mapTexts = null;
	private static f0.m_2 fileTexts = null;
	
	private static class FrameData {
		int x, y, width, height;
		int offsetX, offsetYTrim;
	}
	
	/** A sprite frame that is drawn shifted by the offset from its sheet's frame table. */
	public static class OffsetRegion extends Sprite {
		int offsetX, offsetY;
		
		OffsetRegion(Z.l_2 texture, int x, int y, int width, int height, int offsetX, int offsetY) {
			super(texture, x, y, width, height);
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
		
	    public void dispose() {
	    	f().dispose();
	    }
		
		public void drawScaled(j_2 batch, float posX, float posY, float rotation, float scaleY) {
			// The stored offsets are subtracted from the given position, so (100, 100) with
			// offsets (4, 10) becomes (96, 90).
			I(posX - offsetX, posY - offsetY);
			K(scaleY);
			J(rotation);
			q(batch);
		}
		
		public void drawFlipped(j_2 batch, float posX, float posY, boolean flipX) {
			I(posX - offsetX, posY - offsetY);
			F(flipX, false);
			q(batch);
		}
	}

	private static FrameData[] loadFrameData(String textureFile) {
		FrameData[] data = frameDataCache.e(textureFile);
		if (data == null) {
			String content = T.i_2.e.a(textureFile).p("UTF8");
			// A leading byte-order mark would otherwise reach the first number and make its parse
			// fail.
			if (content.startsWith("\uFEFF")) content = content.substring(1);
			// Lines must be separated by CRLF; with bare LF the file reads as one line and the
			// sixth value holds a line break, so parsing fails. A trailing CRLF is harmless
			// because split drops trailing empty strings, but an empty file yields one empty line,
			// which fails on the first value.
			String[] lines = content.split("\r\n");
			data = new FrameData[lines.length];
			int i = 0;
			for (String line : lines) {
				// Each line needs at least six comma-separated integers: x, y, width, height,
				// offsetX and the trim from which offsetY is derived. Extra values are ignored.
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
			frameDataCache.k(textureFile, data);
		}
		return data;
	}

	public static Z.l_2 loadTexture(String texture) {
		// The path is the cache key, so every caller shares one texture per file until disposeAll.
		Z.l_2 _texture = textures.e(texture);
		if (_texture == null) {
			_texture = new Z.l_2(T.i_2.e.a(texture));
			textures.k(texture, _texture);
		}
		return _texture;
	}

	/** Loads a texture, through the shared cache only when {@code useReadOnly} is true. */
	public static Z.l_2 loadTextureOptional(String texture, boolean useReadOnly) {
		if (useReadOnly) return loadTexture(texture);
		return new Z.l_2(T.i_2.e.a(texture));
	}

	private static f0.b_2<OffsetRegion> buildFrames(String dir, String textureName) {
		Z.l_2 tex = loadTexture(dir + "/" + textureName + ".png");
		FrameData[] frames = loadFrameData(dir + "/" + textureName + ".ct");
		f0.b_2<OffsetRegion> result = new f0.b_2<>(frames.length);
		for (FrameData f : frames) {
			// offsetY is measured from the frame's bottom edge: height 40 and trim 30 give offsetY
			// 10.
			result.a(new OffsetRegion(tex, f.x, f.y, f.width, f.height, f.offsetX, f.height - f.offsetYTrim));
		}
		return result;
	}

	public static Animation<TextureRegion> blueBubbleAnimation() {
		Animation<TextureRegion> anim = animationCache.e("blue_bubble");
		if (anim == null) {
			anim = buildAnimation("minigame", "bubbles", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 0, 1, 2, 3 }, true);
			animationCache.k("blue_bubble", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> redBubbleAnimation() {
		Animation<TextureRegion> anim = animationCache.e("red_bubble");
		if (anim == null) {
			anim = buildAnimation("minigame", "bubbles", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 20, 21, 22, 23 }, true);
			animationCache.k("red_bubble", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> cyanBubbleAnimation() {
		Animation<TextureRegion> anim = animationCache.e("cyan_bubble");
		if (anim == null) {
			anim = buildAnimation("minigame", "bubbles", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 4, 5, 6, 7 }, true);
			animationCache.k("cyan_bubble", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> greenBubbleAnimation() {
		Animation<TextureRegion> anim = animationCache.e("green_bubble");
		if (anim == null) {
			anim = buildAnimation("minigame", "bubbles", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 8, 9, 10, 11 }, true);
			animationCache.k("green_bubble", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> magentaBubbleAnimation() {
		Animation<TextureRegion> anim = animationCache.e("magenta_bubble");
		if (anim == null) {
			anim = buildAnimation("minigame", "bubbles", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 12, 13, 14, 15 }, true);
			animationCache.k("magenta_bubble", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> orangeBubbleAnimation() {
		Animation<TextureRegion> anim = animationCache.e("orange_bubble");
		if (anim == null) {
			anim = buildAnimation("minigame", "bubbles", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 16, 17, 18, 19 }, true);
			animationCache.k("orange_bubble", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> blueCubeAnimation() {
		Animation<TextureRegion> anim = animationCache.e("blue_cube");
		if (anim == null) {
			anim = buildAnimation("minigame", "cubes", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 0, 1, 2, 3 }, true);
			animationCache.k("blue_cube", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> redCubeAnimation() {
		Animation<TextureRegion> anim = animationCache.e("red_cube");
		if (anim == null) {
			anim = buildAnimation("minigame", "cubes", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 20, 21, 22, 23 }, true);
			animationCache.k("red_cube", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> cyanCubeAnimation() {
		Animation<TextureRegion> anim = animationCache.e("cyan_cube");
		if (anim == null) {
			anim = buildAnimation("minigame", "cubes", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 4, 5, 6, 7 }, true);
			animationCache.k("cyan_cube", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> greenCubeAnimation() {
		Animation<TextureRegion> anim = animationCache.e("green_cube");
		if (anim == null) {
			anim = buildAnimation("minigame", "cubes", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 8, 9, 10, 11 }, true);
			animationCache.k("green_cube", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> magentaCubeAnimation() {
		Animation<TextureRegion> anim = animationCache.e("magenta_cube");
		if (anim == null) {
			anim = buildAnimation("minigame", "cubes", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 12, 13, 14, 15 }, true);
			animationCache.k("magenta_cube", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> orangeCubeAnimation() {
		Animation<TextureRegion> anim = animationCache.e("orange_cube");
		if (anim == null) {
			anim = buildAnimation("minigame", "cubes", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 16, 17, 18, 19 }, true);
			animationCache.k("orange_cube", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> blueBallAnimation() {
		Animation<TextureRegion> anim = animationCache.e("blue_ball");
		if (anim == null) {
			anim = buildAnimation("minigame", "balls", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 0, 1, 2, 3 }, true);
			animationCache.k("blue_ball", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> redBallAnimation() {
		Animation<TextureRegion> anim = animationCache.e("red_ball");
		if (anim == null) {
			anim = buildAnimation("minigame", "balls", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 20, 21, 22, 23 }, true);
			animationCache.k("red_ball", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> cyanBallAnimation() {
		Animation<TextureRegion> anim = animationCache.e("cyan_ball");
		if (anim == null) { 
			anim = buildAnimation("minigame", "balls", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 4, 5, 6, 7 }, true);
			animationCache.k("cyan_ball", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> greenBallAnimation() {
		Animation<TextureRegion> anim = animationCache.e("green_ball");
		if (anim == null) {
			anim = buildAnimation("minigame", "balls", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 8, 9, 10, 11 }, true);
			animationCache.k("green_ball", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> magentaBallAnimation() {
		Animation<TextureRegion> anim = animationCache.e("magenta_ball");
		if (anim == null) {
			anim = buildAnimation("minigame", "balls", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 12, 13, 14, 15 }, true);
			animationCache.k("magenta_ball", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> orangeBallAnimation() {
		Animation<TextureRegion> anim = animationCache.e("orange_ball");
		if (anim == null) {
			anim = buildAnimation("minigame", "balls", 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 16, 17, 18, 19 }, true);
			animationCache.k("orange_ball", anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> idleAnimation(String type, int colorIndex) {
		// colorIndex must lie within Palette.COLOR_NAMES. The cache key joins type, "idle" and the
		// colour name, so it is kept apart from the fly animation for the same sheet.
		String colorName = Palette.COLOR_NAMES[colorIndex];
		Animation<TextureRegion> anim = animationCache.e(type + "idle" + colorName);
		if (anim == null) {
			// Regions are built for every frame in the table, but only the first one is kept.
			f0.b_2<OffsetRegion> frames = buildFrames("minigame/" + type, colorName);
			f0.b_2<TextureRegion> idleFrames = new f0.b_2<>(1);
			idleFrames.a(frames.get(0));
			anim = new Animation<>(0.1f, idleFrames, Animation.PlayMode.NORMAL);
			animationCache.k(type + "idle" + colorName, anim);
		}
		return anim;
	}

	public static Animation<TextureRegion> flyAnimation(String type, int colorIndex) {
		String colorName = Palette.COLOR_NAMES[colorIndex];
		Animation<TextureRegion> anim = animationCache.e(type + "fly" + colorName);
		if (anim == null) {
			f0.b_2<OffsetRegion> frames = buildFrames("minigame/" + type, colorName);
			f0.b_2<TextureRegion> flyFrames = new f0.b_2<>(frames.c);
			// With three or more frames the first one is the idle frame and is skipped
			for (int i = (frames.c < 3 ? 0 : 1); i < frames.c; i++) {
				flyFrames.a(frames.get(i));
			}
			// Fly frames loop, while the idle animation plays once in NORMAL mode.
			anim = new Animation<>(0.1f, flyFrames, Animation.PlayMode.LOOP);
			animationCache.k(type + "fly" + colorName, anim);
		}
		return anim;
	}

	public static OffsetRegion bombAnimation(String type) {
		String key = "anim_bomb_" + type;
		Animation<TextureRegion> anim = animationCache.e(key);
		if (anim == null) {
			anim = buildAnimation("minigame/bomb", type, 0.1f, Animation.PlayMode.NORMAL,
					new int[] { 0 }, true);
			animationCache.k(key, anim);
		}
		// The cast holds because buildAnimation fills the animation only with OffsetRegion frames.
		return (OffsetRegion) anim.getKeyFrames()[0];
	}

	public static OffsetRegion totemRegion(String type) {
		// This animation is not cached, so each call builds new regions; only the texture and the
		// frame table are reused.
		return (OffsetRegion) buildAnimation("interface/totems", type, 0.1f, Animation.PlayMode.NORMAL,
				new int[] { 0 }, true).getKeyFrames()[0];
	}

	public static OffsetRegion singleFrame(String directory, String textureName) {
		return (OffsetRegion) buildAnimation(directory, textureName, 0.1f, Animation.PlayMode.NORMAL,
				new int[] { 0 }, true).getKeyFrames()[0];
	}

	public static OffsetRegion singleFrameUnmirrored(String directory, String textureName) {
		Animation<TextureRegion> anim = buildAnimation(directory, textureName, 0.1f,
				Animation.PlayMode.NORMAL, new int[] { 0 }, false);
		return (OffsetRegion) anim.getKeyFrames()[0];
	}

	public static OffsetRegion totemFrame(String dir, String nation, String size) {
		return (OffsetRegion) buildAnimation(dir, nation + size, 0.1f, Animation.PlayMode.NORMAL,
				new int[] { 0 }, true).getKeyFrames()[0];
	}

	/** Builds an animation from the listed frames of a sprite sheet and its .ct frame table. */
	private static Animation<TextureRegion> buildAnimation(String directory, String textureName,
			float frameDuration, Animation.PlayMode playMode, int[] frameIndices, boolean useOpen) {
		// Only with useOpen true does the texture come from the shared cache. Otherwise every call
		// creates a texture that disposeAll never reaches, so releasing it is left to whoever
		// holds the frames.
		boolean cUseReadOnly = false;
		if (useOpen) {
			cUseReadOnly = true;
		}
		Z.l_2 texture = loadTextureOptional(directory + "/" + textureName + ".png", cUseReadOnly);
		texture.G(Z.l_2.a_2.Linear, Z.l_2.a_2.Linear);
		FrameData[] allFrames = loadFrameData(directory + "/" + textureName + ".ct");
		f0.b_2<OffsetRegion> frames = new f0.b_2<>(frameIndices.length);
		// Every index must exist in the frame table, or this throws
		// ArrayIndexOutOfBoundsException.
		for (int i : frameIndices) {
			FrameData f = allFrames[i];
			frames.a(new OffsetRegion(texture, f.x, f.y, f.width, f.height, f.offsetX, f.height - f.offsetYTrim));
		}
		return new Animation<>(frameDuration, frames, playMode);
	}

	public static void playSound(String soundFile) {
		// While sound is off, nothing is loaded, so the first play after sound is enabled loads
		// the file.
		if (!GameState.isSoundEnabled()) return;
		U.b_2 sound = soundCache.e(soundFile);
		if (sound == null) {
			sound = T.i_2.c.A(T.i_2.e.a("sounds/" + soundFile));
			soundCache.k(soundFile, sound);
		}
		sound.play();
	}

	public static void preloadSound(String soundFile) {
		// This loads even while sound is off, so a later playSound finds the sound already loaded.
		if (soundCache.e(soundFile) == null) {
			soundCache.k(soundFile, T.i_2.c.A(T.i_2.e.a("sounds/" + soundFile)));
		}
	}

	static Z.l_2 buttonMapDone(String suffix) {
		return loadUiTexture("interface/mobjects/button_map_" + suffix + "_done.png");
	}

	static Z.l_2 buttonMapLock(String suffix) {
		return loadUiTexture("interface/mobjects/button_map_" + suffix + "_lock.png");
	}

	static Z.l_2 buttonMapTexture(String name) {
		return loadUiTexture("interface/mobjects/button_map_" + name + ".png");
	}

	/** Images of a map object, cached by its decoration id. */
	static class ButtonImages {
		static f0.A_2<String, ButtonImages> skinCache = new f0.A_2<>();

		Z.l_2 iconTexture;
		Z.l_2 overlayTexture;

		static ButtonImages create(MapLayout.DecorDef nodeSkin) {
			// Missing images do not fail the whole skin: a DecorDef with neither image nor shadow
			// gives ButtonImages with both textures null.
			if (nodeSkin == null) return null;
			Z.l_2 icon = null;
			if (nodeSkin.image != null) {
				// These textures come from the shared cache, so disposeAll disposes them and
				// clears skinCache along with them.
				icon = loadTexture("interface/mobjects/" + nodeSkin.image);
				if (icon == null) return null;
				icon.G(Z.l_2.a_2.Linear, Z.l_2.a_2.Linear);
			}
			Z.l_2 overlay = null;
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
		 * nodeSkin must not be null here because its id is read before create is called. A null
		 * result is not stored, so a failed skin is tried again on the next call.
		 */
		static ButtonImages getCached(MapLayout.DecorDef nodeSkin) {
			ButtonImages img = skinCache.e(nodeSkin.id);
			if (img == null) {
				img = create(nodeSkin);
				if (img != null) skinCache.k(nodeSkin.id, img);
			}
			return img;
		}

		public void draw(j_2 batch, float x, float y) {
			if (iconTexture != null) batch.A(iconTexture, x, y);
		}
	}

	static Z.l_2 cupMapTexture() {
		return loadUiTexture("interface/map/cup_map.png");
	}

    /** Loads a linearly filtered interface texture through its own cache. */
    static Z.l_2 loadUiTexture(String name) {
        Z.l_2 tex = uiTextures.e(name);
        if (tex == null) {
            tex = new Z.l_2(T.i_2.e.a(name));
            tex.G(Z.l_2.a_2.Linear, Z.l_2.a_2.Linear);
            uiTextures.k(name, tex);
        }
        return tex;
    }

    static Z.l_2 pinOffTexture() { return loadUiTexture("interface/map/pin_off.png"); }

    static Z.l_2 pinOnTexture() { return loadUiTexture("interface/map/pin_on.png"); }

    static Z.l_2 starMapEmptyTexture() { return loadUiTexture("interface/map/star_map_empty.png"); }

    static Z.l_2 starMapYellowTexture() { return loadUiTexture("interface/map/star_map_yellow.png"); }

	public static f0.m_2 mapTextBundle() {
		if (mapTexts == null) {
			// Both bundles are loaded once and kept. disposeAll does not reset them.
			f0.m_2.l(true);
			mapTexts = f0.m_2.b(T.i_2.e.a("interface/texts/map"));
		}
		return mapTexts;
	}

	public static f0.m_2 fileTextBundle() {
		if (fileTexts == null) {
			f0.m_2.l(true);
			fileTexts = f0.m_2.b(T.i_2.e.a("interface/texts/files"));
		}
		return fileTexts;
	}

	/**
	 * Sounds are disposed before their cache is cleared, so no entry keeps a disposed sound.
	 */
	static void disposeAll() {
		for (f0.A_2.b_2<String, U.b_2> entry : soundCache.c()) {
			entry.b.dispose();
		}
		soundCache.clear();

		// Bubble's static references are dropped so that nothing keeps textures disposed below.
		Bubble.bubbleTexture = null;
		Bubble.altBubbleTexture = null;

		for (f0.A_2.b_2<String, Z.l_2> entry : uiTextures.c()) {
			entry.b.dispose();
		}
		uiTextures.clear();

		// Cached animations hold regions of the shared textures, so they are dropped before those
		// textures are disposed.
		animationCache.clear();

		for (f0.A_2.b_2<String, Z.l_2> entry : textures.c()) {
			entry.b.dispose();
		}
		textures.clear();

		// Frame tables stay cached because they are plain data and are reused after textures
		// reload.
		ButtonImages.skinCache.clear();
	}

}
