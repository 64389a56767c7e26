/*
 * Shows a button with one fixed image that, while pulsing, nudges toward its style's offset
 * direction every other half second, and when pressed shifts further the same way. All of the
 * motion comes from padding: updateImage runs at each draw and picks the four pad values from the
 * pulse phase, the pressed and disabled state, and the sign of offsetY or offsetX.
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

public class PulseImageButton extends Button {

	private final Image image = new Image();
	private float pulseTime;
	private boolean pulsing;
	private PulseButtonStyle style;

	private PulseImageButton(PulseButtonStyle style) {
		super(style);

		image.setScaling(Scaling.fit);
		// The drawable is set only here; updateImage changes the padding alone.
		image.setDrawable(style.drawable);
		add(image);

		setStyle(style);

		// The preferred size already holds the padding of 20 on each side that setStyle set, so
		// the image keeps its preferred size.
		setSize(getPrefWidth(), getPrefHeight());

		Assets.preloadSound("button_click.wav");
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Assets.playSound("button_click.wav");
			}
		});
	}

	public static PulseImageButton create(String drawablePath, int offsetX, int offsetY) {
		var drawableTex = Assets.loadTexture(drawablePath);
		drawableTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var drawable = new SpriteDrawable(new Sprite(drawableTex));

		return new PulseImageButton(new PulseButtonStyle(drawable, offsetX, offsetY));
	}

	private void updateImage() {
		// The phase flips every half second: pulseTime 0.7 gives int 1, which is odd, so the image
		// is shifted, while 1.2 gives 2, which is even, so it is not. The pulse phase takes
		// priority over a press.
		if (pulsing && ((int) (pulseTime * 2) & 1) == 1) {
			if (style.offsetY != 0) {
				// Only the sign of offsetY matters here, and it outranks offsetX; a positive value
				// pushes the image up with 40 below and 20 above, and the cell shrinks by 20.
				float bottom = style.offsetY > 0 ? 40 : 20;
				float top = style.offsetY > 0 ? 20 : 40;

				pad(top, 20, bottom, 20);
			} else {
				float left = style.offsetX > 0 ? 40 : 20;
				float right = style.offsetX > 0 ? 20 : 40;

				pad(20, left, 20, right);
			}
		} else if (!isPressed() || isDisabled()) {
			pad(20);
		} else {
			if (style.offsetY != 0) {
				// A press keeps the total padding at 40 on each axis, split 40 and 0, so the image
				// keeps its size and moves 20 toward the offset.
				float bottom = style.offsetY > 0 ? 40 : 0;
				float top = style.offsetY > 0 ? 0 : 40;

				pad(top, 20, bottom, 20);
			} else {
				float left = style.offsetX > 0 ? 40 : 0;
				float right = style.offsetX > 0 ? 0 : 40;

				pad(20, left, 20, right);
			}
		}

		layout();
	}

	/**
	 * Sets whether or not this button's pulsing animation is active.
	 * @param pulsing True if the button should pulse, false if it should not.
	 */
	public void setPulsing(boolean pulsing) {
		if (this.pulsing != pulsing) {
			this.pulsing = pulsing;
			// The phase restarts only on a real change; setting the same value again keeps the
			// current phase.
			pulseTime = 0;

			updateImage();
		}
	}

	@Override
	public PulseButtonStyle getStyle() {
		return style;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (pulsing) {
			pulseTime += delta;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		updateImage();

		super.draw(batch, parentAlpha);
	}

	@Override
	public void setStyle(ButtonStyle style) {
		if (!(style instanceof PulseButtonStyle)) {
			throw new IllegalArgumentException("style must be an ImageButtonStyle.");
		} else {
			super.setStyle(style);
			this.style = (PulseButtonStyle) style;
			if (image != null) {
				updateImage();
			}
		}
	}

	protected static class PulseButtonStyle extends ButtonStyle {

		Drawable drawable;
		int offsetX;
		int offsetY;

		PulseButtonStyle(Drawable drawable, int offsetX, int offsetY) {
			super(null, null, null);

			this.drawable = drawable;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
	}
}
