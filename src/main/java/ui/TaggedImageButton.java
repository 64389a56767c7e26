package ui;

import com.badlogic.gdx.graphics.Texture;
import com.oblanix.bubbles.Assets;

import app.game.Shield;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

/**
 * A MultiStateImageButton that carries a reference to a Shield.
 */
public class TaggedImageButton extends MultiStateImageButton {

	/**
	 * Only stored and returned. It is null until setTag is called.
	 */
	private Shield tag;

	private TaggedImageButton(MultiStateButtonStyle style) {
		super(style);
	}

	public static TaggedImageButton create(String upPath, String downPath) {
		var upTex = Assets.loadTexture(upPath);
		upTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var upDrawable = new SpriteDrawable(new Sprite(upTex));

		var downTex = Assets.loadTexture(downPath);
		downTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var downDrawable = new SpriteDrawable(new Sprite(downTex));

		// Only up and down images, so pressing is the only state that changes the picture.
		return new TaggedImageButton(new MultiStateButtonStyle(upDrawable, downDrawable, null, null, null));
	}

	/**
	 * Returns the shield this ImageButton is tagged with. May be null.
	 * @return The shield this ImageButton is tagged with.
	 */
	public Shield getTag() {
		return tag;
	}

	/**
	 * Sets the shield this ImageButton is tagged with.
	 * @param tag The shield this ImageButton is tagged with.
	 */
	public void setTag(Shield tag) {
		this.tag = tag;
	}
}
