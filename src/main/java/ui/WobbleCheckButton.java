/*
 * A check-style button whose image wobbles sideways every three seconds in a decaying swing that
 * reverses three times, for as long as its own checked flag is set and it is visible and enabled.
 * act integrates speed and acceleration and writes the horizontal position into the style's
 * offsets, which Button applies when drawing. draw calls updateImage so the up or down drawable
 * and the pressed padding follow the press state. resetWobble sets the flag and restarts the
 * timing, and setDisabled and setVisible rerun it so the swing is cleared when those change.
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

public class WobbleCheckButton extends Button {

	private final Image image = new Image();
	private float timer;
	/**
	 * Set only by resetWobble; it is separate from Button's own checked state.
	 */
	private boolean checked;
	private WobbleButtonStyle style;

	private float acceleration;
	private float speed;
	/**
	 * Starts at 0, so no swing runs until the three-second timer first fires.
	 */
	private int bounces;

	private WobbleCheckButton(WobbleButtonStyle style) {
		super(style);

		image.setScaling(Scaling.fit);
		add(image);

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

	public static WobbleCheckButton create(String upPath, String downPath, boolean animateLeft) {
		var upTex = Assets.loadTexture(upPath);
		upTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var upDrawable = new SpriteDrawable(new Sprite(upTex));

		var downTex = Assets.loadTexture(downPath);
		downTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var downDrawable = new SpriteDrawable(new Sprite(downTex));

		return new WobbleCheckButton(new WobbleButtonStyle(upDrawable, downDrawable, animateLeft));
	}

	private void updateImage() {
		image.setDrawable(isPressed() ? style.downDrawable : style.upDrawable);
		// There is no disabled drawable here; the 5% pressed pad, e.g. 5 for a 100-wide image,
		// shrinks the image while it is held.
		pad(isPressed() ? image.getWidth() * 0.05f : 0);
		layout();
	}

	/**
	 * Returns true if this button is currently visible, enabled, and has been checked.
	 */
	public boolean isActive() {
		return checked && isVisible() && !isDisabled();
	}

	@Override
	public WobbleButtonStyle getStyle() {
		return style;
	}

	/**
	 * Resets the wobbling animation of this button. If this button is not "active" then this will
	 * stop the animation.
	 * @param checked Whether or not the button should be stated as "checked".
	 */
	public void resetWobble(boolean checked) {
		this.checked = checked;
		if (isActive()) {
			// Starting at 1.5 makes the first swing begin 1.5 s after activation instead of after
			// a full 3 s.
			timer = 1.5f;
		} else {
			timer = 0;
		}
		acceleration = 0;
		speed = 0;
		bounces = 0;
		style.checkedOffsetX = 0;
		style.pressedOffsetX = 0;
		style.unpressedOffsetX = 0;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (isActive()) {
			timer += delta;

			if (bounces > 0) {
				float lastAccel = acceleration;

				// speed moves the position and acceleration changes the speed. With animateLeft
				// set, acceleration 500 and speed -150: the image drifts left, turns near -22.5 at
				// 0.3 s, and crosses 0 near 0.6 s, where position and speed halve and acceleration
				// flips.
				float newPos = style.unpressedOffsetX + speed * delta;
				speed = speed + (delta * acceleration);
				float next = speed;

				// A reversal counts once position and speed have both moved to the side the
				// acceleration was pulling toward, meaning the image crossed zero; the pull then
				// flips so the next swing heads back.
				if ((lastAccel > 0 && newPos > 0 && next > 0) || (lastAccel < 0 && newPos < 0 && next < 0)) {
					newPos /= 2f;
					speed = next / 2f;
					acceleration = -lastAccel;
					bounces -= 1;
				}

				// After the third reversal the image snaps to zero and stays there until the next
				// restart.
				if (bounces == 0) {
					style.checkedOffsetX = 0;
					style.pressedOffsetX = 0;
					style.unpressedOffsetX = 0;
				} else {
					style.checkedOffsetX = newPos;
					style.pressedOffsetX = newPos;
					style.unpressedOffsetX = newPos;
				}
			}

			if (timer >= 3f) {
				timer -= 3f;
				bounces = 3;
				// animateLeft gives acceleration 500 and speed -150, so the image first moves
				// left; otherwise the signs swap and it moves right first.
				acceleration = style.animateLeft ? 500.0f : -500.0f;
				speed = acceleration * -0.3f;
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		updateImage();

		super.draw(batch, parentAlpha);
	}

	@Override
	public void setDisabled(boolean isDisabled) {
		super.setDisabled(isDisabled);
		resetWobble(checked);
	}

	@Override
	public void setStyle(ButtonStyle style) {
		if (!(style instanceof WobbleButtonStyle)) {
			throw new IllegalArgumentException("style must be an ImageButtonStyle.");
		} else {
			super.setStyle(style);
			this.style = (WobbleButtonStyle) style;
			if (image != null) {
				updateImage();
			}
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		resetWobble(checked);
	}

	protected static class WobbleButtonStyle extends ButtonStyle {

		Drawable upDrawable;
		Drawable downDrawable;

		boolean animateLeft;

		WobbleButtonStyle(Drawable upDrawable, Drawable downDrawable, boolean animateLeft) {
			super(null, null, null);

			this.upDrawable = upDrawable;
			this.downDrawable = downDrawable;
			this.animateLeft = animateLeft;
		}
	}
}
