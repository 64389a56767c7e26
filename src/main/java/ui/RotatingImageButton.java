/*
 * A button that swaps between two sprite images according to pressed state. On each click it flips
 * a toggled flag, which act turns into a 0 to 90 degree rotation animated over 0.2 seconds. draw
 * picks the drawable every frame. The click sound plays from toggle, which does nothing while the
 * button is disabled. create loads both textures with linear filtering.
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

public class RotatingImageButton extends Button {
  private final Image image = new Image();
  private SpriteButtonStyle style;
  /**
   * Animation time within 0..0.2. It rises while toggled and falls back otherwise.
   */
  private float progress;
  private boolean toggled;

  /**
   * Private, so create is the only way to build one.
   */
  private RotatingImageButton(SpriteButtonStyle style) {
    super(style);

    image.setScaling(Scaling.fit);
    add(image);
    setStyle(style);
    setSize(getPrefWidth(), getPrefHeight());
    // Rotation pivots on the image's center, taken from its preferred size.
    image.setOrigin(image.getPrefWidth() / 2, image.getPrefHeight() / 2);

    // Prepares the sound that toggle plays.
    Assets.preloadSound("button_click.wav");

    addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            toggle();
          }
        });
  }

  public static RotatingImageButton create(String imageNotPressed, String imagePressed) {
    Texture texUp = Assets.loadTexture(imageNotPressed);
    texUp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    SpriteDrawable up = new SpriteDrawable(new Sprite(texUp));

    Texture texDown = Assets.loadTexture(imagePressed);
    texDown.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    SpriteDrawable down = new SpriteDrawable(new Sprite(texDown));

    return new RotatingImageButton(new SpriteButtonStyle(up, down));
  }

  private void updateImage() {
    // No disabled drawable here, unlike LabeledImageButton.
    image.setDrawable(isPressed() ? style.downDrawable : style.upDrawable);
    layout();
  }

  public void toggle() {
    if (!isDisabled()) {
      Assets.playSound("button_click.wav");
      // Flips only the target state. act moves the rotation toward it over the following frames,
      // so a quick second click reverses from the current angle.
      toggled = !toggled;
    }
  }

  @Override
  public SpriteButtonStyle getStyle() {
    return style;
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    // Example: progress 0.1 gives 45 degrees. At either end act returns before touching the image.
    if (toggled && progress < 0.2f) {
      progress = Math.min(progress + delta, 0.2f);
    } else if (!toggled && progress > 0) {
      progress = Math.max(progress - delta, 0);
    } else {
      return;
    }
    // a full toggle turns the image by 90 degrees over 0.2 seconds
    image.setRotation((90.0f * progress) / 0.2f);
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    updateImage();
    super.draw(batch, parentAlpha);
  }

  @Override
  public void setStyle(ButtonStyle style) {
    // image is null while the Button constructor runs this, which is why updateImage is guarded
    // below.
    if (!(style instanceof SpriteButtonStyle)) {
      throw new IllegalArgumentException("style must be an ImageButtonStyle.");
    }
    super.setStyle(style);
    this.style = (SpriteButtonStyle) style;
    if (image != null) {
      updateImage();
    }
  }

  protected static class SpriteButtonStyle extends ButtonStyle {
    Drawable upDrawable;
    Drawable downDrawable;

    SpriteButtonStyle(Drawable upDrawable, Drawable downDrawable) {
      super(null, null, null);
      this.upDrawable = upDrawable;
      this.downDrawable = downDrawable;
    }
  }
}
