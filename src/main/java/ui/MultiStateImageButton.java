/*
 * Shows a button as one scaled image whose drawable is picked on each frame from the up, down,
 * checked, checked-down and disabled drawables, using whichever ones the style supplies. The
 * static factories load each texture with linear filtering and build a style with the unused slots
 * left null, and updateImage reads those nulls to decide which states are shown. draw runs
 * updateImage before every frame, so the picture and the pressed padding follow the Button's
 * pressed, checked and disabled flags without extra listeners. A click plays a shared sound, and
 * the index is an int kept for callers.
 */
package ui;

import com.badlogic.gdx.graphics.Texture;

import com.oblanix.bubbles.Assets;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import com.badlogic.gdx.utils.Scaling;

/**
 * Image button with optional pressed, checked, checked-pressed and disabled drawables.
 */
public class MultiStateImageButton extends Button {

	/**
	 * Initialized only after the superclass constructor returns, hence the null check in setStyle.
	 */
	private final Image image = new Image();

	private MultiStateButtonStyle style;

	private int index;

	protected MultiStateImageButton(MultiStateButtonStyle style) {
		super(style);

		image.setScaling(Scaling.fit);
		add(image);

		// Repeated after add so that updateImage runs with the image present and sets its first
		// drawable.
		setStyle(style);

		setSize(getPrefWidth(), getPrefHeight());

		Assets.preloadSound("button_click.wav");
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Assets.playSound("button_click.wav");
			}
		});
	}

	public static MultiStateImageButton createFromOne(String upPath) {
		var upTex = Assets.loadTexture(upPath);
		upTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var upDrawable = new SpriteDrawable(new Sprite(upTex));

		// Only the up slot is filled, so updateImage shows this one drawable in every state.
		return new MultiStateImageButton(new MultiStateButtonStyle(upDrawable, null, null, null, null));
	}

	public static MultiStateImageButton createFromTwo(String upPath, String downPath) {
		var upTex = Assets.loadTexture(upPath);
		upTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var upDrawable = new SpriteDrawable(new Sprite(upTex));

		var downTex = Assets.loadTexture(downPath);
		downTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var downDrawable = new SpriteDrawable(new Sprite(downTex));

		return new MultiStateImageButton(new MultiStateButtonStyle(upDrawable, downDrawable, null, null, null));
	}

	public static MultiStateImageButton createFromThree(String upPath, String downPath, String disabledPath) {
		var upTex = Assets.loadTexture(upPath);
		upTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var upDrawable = new SpriteDrawable(new Sprite(upTex));

		var downTex = Assets.loadTexture(downPath);
		downTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var downDrawable = new SpriteDrawable(new Sprite(downTex));

		var disabledTex = Assets.loadTexture(disabledPath);
		disabledTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var disabledDrawable = new SpriteDrawable(new Sprite(disabledTex));

		// No checked drawables are given, so a checked button draws as unchecked.
		return new MultiStateImageButton(new MultiStateButtonStyle(upDrawable, downDrawable, null, null, disabledDrawable));
	}

	public static MultiStateImageButton createFromFour(String uncheckedPath, String uncheckedDownPath, String checkedPath, String checkedDownPath) {
		var upTex = Assets.loadTexture(uncheckedPath);
		upTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var upDrawable = new SpriteDrawable(new Sprite(upTex));

		var downTex = Assets.loadTexture(uncheckedDownPath);
		downTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var downDrawable = new SpriteDrawable(new Sprite(downTex));

		var checkedTex = Assets.loadTexture(checkedPath);
		checkedTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var checkedDrawable = new SpriteDrawable(new Sprite(checkedTex));

		var checkedDownTex = Assets.loadTexture(checkedDownPath);
		checkedDownTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var checkedDownDrawable = new SpriteDrawable(new Sprite(checkedDownTex));

		// No disabled drawable is given, so a disabled button still uses the up or down drawable.
		return new MultiStateImageButton(new MultiStateButtonStyle(upDrawable, downDrawable, checkedDrawable, checkedDownDrawable, null));
	}

	private void updateImage() {
		boolean useDisabled = false;

		Drawable drawable;
		// Without a down drawable every other state is ignored; the factories never set a disabled
		// or checked drawable without also setting a down drawable.
		if (style.downDrawable != null) {
			if (isDisabled()) {
				if (style.disabledDrawable != null) {
					useDisabled = true;
				}
			}

			if (useDisabled) {
				drawable = style.disabledDrawable;
			} else if (isChecked() && style.checkedDrawable != null) {
				drawable = isPressed() ? style.checkedDownDrawable : style.checkedDrawable;
			} else {
				drawable = isPressed() ? style.downDrawable : style.upDrawable;
			}
		} else if (style.upDrawable != null) {
			drawable = style.upDrawable;
		} else {
			drawable = null;
		}

		image.setDrawable(drawable);

		// The 5% pad applies even with only an up drawable, so a pressed one-image button still
		// shrinks slightly, e.g. a 200-wide image gets 10 on each side.
		pad(!useDisabled && isPressed() ? image.getWidth() * 0.05f : 0);

		layout();
	}

	public int getIndex() {
		return index;
	}

	@Override
	public MultiStateButtonStyle getStyle() {
		return style;
	}

	/**
	 * Not read by this class; its meaning is set by callers.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		updateImage();

		super.draw(batch, parentAlpha);
	}

	@Override
	public void setStyle(ButtonStyle style) {
		if (!(style instanceof MultiStateButtonStyle)) {
			throw new IllegalArgumentException("style must be an ImageButtonStyle.");
		} else {
			super.setStyle(style);
			this.style = (MultiStateButtonStyle) style;
			if (image != null) {
				updateImage();
			}
		}
	}

	/**
	 * Keeps its drawables in its own fields and passes nulls to ButtonStyle, so Button itself
	 * draws no background and the image carries the picture.
	 */
	protected static class MultiStateButtonStyle extends ButtonStyle {

		Drawable upDrawable;
		Drawable downDrawable;
		Drawable checkedDrawable;
		Drawable checkedDownDrawable;
		Drawable disabledDrawable;

		MultiStateButtonStyle(Drawable upDrawable, Drawable downDrawable,
							  Drawable checkedDrawable, Drawable checkedDownDrawable,
							  Drawable disabledDrawable) {
			super(null, null, null);

			this.upDrawable = upDrawable;
			this.downDrawable = downDrawable;
			this.checkedDrawable = checkedDrawable;
			this.checkedDownDrawable = checkedDownDrawable;
			this.disabledDrawable = disabledDrawable;
		}
	}
}
