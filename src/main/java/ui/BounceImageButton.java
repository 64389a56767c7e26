/*
 * Draws a button as a single scaled image that swaps between up, down and optional disabled
 * drawables and, while bouncing is on, hops vertically in a decaying three-bounce arc every ten
 * seconds. The bounce runs in act, which integrates a velocity under constant gravity and writes
 * the height into the style's offsets, which Button applies when drawing. draw calls updateImage
 * on every frame so the drawable and the pressed padding track the current state. resetBounce
 * starts the arc, and setDisabled and setVisible call it so the animation restarts or halts with
 * those states.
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

public class BounceImageButton extends Button {

	/**
	 * Created by a field initializer, so it is still null while the Button constructor runs;
	 * setStyle checks for that.
	 */
	private final Image image = new Image();
	private float timer;
	private boolean bouncing;
	private BounceButtonStyle style;

	private float velocity;
	private float gravity;
	private int bounces;

	private BounceImageButton(BounceButtonStyle style) {
		super(style);

		image.setScaling(Scaling.fit);
		add(image);

		// Called again now that the image exists, so updateImage can assign the image's first
		// drawable.
		setStyle(style);

		setSize(getPrefWidth(), getPrefHeight());

		// Units per second squared, pointing down; resetBounce and the ten-second restart launch
		// at -0.3 times this, which is 150 upward.
		gravity = -500.0f;

		Assets.preloadSound("button_click.wav");
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Assets.playSound("button_click.wav");
			}
		});
	}

	public static BounceImageButton create(String upPath, String downPath) {
		var upTex = Assets.loadTexture(upPath);
		upTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var upDrawable = new SpriteDrawable(new Sprite(upTex));

		var downTex = Assets.loadTexture(downPath);
		downTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		var downDrawable = new SpriteDrawable(new Sprite(downTex));

		return new BounceImageButton(new BounceButtonStyle(upDrawable, downDrawable, null));
	}

	private void updateImage() {
		boolean useDisabled = false;

		Drawable drawable;
		if (isDisabled()) {
			if (style.disabledDrawable != null) {
				useDisabled = true;
			}
		}

		if (useDisabled) {
			drawable = style.disabledDrawable;
		} else {
			drawable = isPressed() ? style.downDrawable : style.upDrawable;
		}

		image.setDrawable(drawable);

		// While pressed, a pad of 5% of the image width goes on every side and shrinks the image,
		// e.g. 6 for a 120-wide image; this does not happen when the disabled drawable is shown.
		pad(!useDisabled && isPressed() ? image.getWidth() * 0.05f : 0);

		layout();
	}

	/**
	 * Returns true if this button is currently visible, enabled, and set to bounce.
	 */
	public boolean isActive() {
		return bouncing && isVisible() && !isDisabled();
	}

	@Override
	public BounceButtonStyle getStyle() {
		return style;
	}

	/**
	 * Resets the bouncing animation of this button. If this button is not "active" then this will
	 * stop the animation.
	 * @param bouncing Whether or not the button should bounce.
	 */
	public void resetBounce(boolean bouncing) {
		this.bouncing = bouncing;
		// When the button is inactive nothing here changes, so the offsets keep whatever value act
		// last wrote.
		if (isActive()) {
			timer = 0;
			bounces = 3;

			velocity = gravity * -0.3f;

			style.checkedOffsetY = 0;
			style.pressedOffsetY = 0;
			style.unpressedOffsetY = 0;
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (isActive()) {
			timer += delta;

			if (bounces > 0) {
				// Worked arc: launched at 150 upward, the image peaks at 22.5 after 0.3 s and
				// lands near 0.6 s; each landing reflects and halves the motion, so the second
				// peak is about 5.6.
				float position = style.unpressedOffsetY + velocity * delta;
				velocity += gravity * delta;

				if (position < 0) {
					position = -position / 2f;
					velocity = -velocity / 2f;
					bounces -= 1;
				}

				if (bounces == 0) {
					style.checkedOffsetY = 0;
					style.pressedOffsetY = 0;
					style.unpressedOffsetY = 0;
				} else {
					style.checkedOffsetY = position;
					style.pressedOffsetY = position;
					style.unpressedOffsetY = position;
				}
			}

			// Subtracting instead of zeroing keeps the leftover fraction, so restarts stay ten
			// seconds apart.
			if (timer >= 10f) {
				timer -= 10f;
				bounces = 3;

				velocity = gravity * -0.3f;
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
		resetBounce(bouncing);
	}

	@Override
	public void setStyle(ButtonStyle style) {
		if (!(style instanceof BounceButtonStyle)) {
			throw new IllegalArgumentException("style must be an ImageButtonStyle.");
		} else {
			super.setStyle(style);
			this.style = (BounceButtonStyle) style;
			if (image != null) {
				updateImage();
			}
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		resetBounce(bouncing);
	}

	protected static class BounceButtonStyle extends ButtonStyle {

		Drawable upDrawable;
		Drawable downDrawable;
		Drawable disabledDrawable;

		BounceButtonStyle(Drawable upDrawable, Drawable downDrawable, Drawable disabledDrawable) {
			super(null, null, null);

			this.upDrawable = upDrawable;
			this.downDrawable = downDrawable;
			this.disabledDrawable = disabledDrawable;
		}
	}
}
