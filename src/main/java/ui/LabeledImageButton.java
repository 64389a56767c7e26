/*
 * A button that draws one stretched Image, taken from its style's up, down or disabled drawable,
 * with an optional centered text label on top. It plays a click sound on each click. draw picks
 * the drawable every frame, and updateImage then calls layout, which insets the image by 5% per
 * side while pressed. create builds the up and down drawables as nine-patches from two textures.
 */
package ui;

import com.badlogic.gdx.graphics.Texture;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Fonts;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class LabeledImageButton extends Button {
  /**
   * Assigned only after the Button constructor returns. Button's constructor already calls the
   * overriding setStyle, so image is still null there.
   */
  private final Image image = new Image();
  /**
   * Horizontal space kept on each side of the label when computing preferred width.
   */
  private final float padding;
  private TriStateButtonStyle style;
  private Label label;
  /**
   * Stored for callers through the getter and setter. Nothing else in this class reads it.
   */
  private int actionCode;
  private boolean pressedEffect = true;

  protected LabeledImageButton(TriStateButtonStyle style, float padding) {
    super(style);
    this.padding = padding;

    image.setAlign(Align.center);
    image.setScaling(Scaling.stretch);
    add(image);
    // Called again after super so that the image, which now exists, gets its first drawable.
    setStyle(style);
    setSize(getPrefWidth(), getPrefHeight());

    addListener(
        new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            Assets.playSound("button_click.wav");
          }
        });
  }

  public static LabeledImageButton create(String imageNotPressed, String imagePressed) {
    Texture texUp = Assets.loadTexture(imageNotPressed);
    texUp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    // Left and right splits are a third of the width each. Top and bottom are 0, so no rows are held fixed.
    int splitUp = texUp.getWidth() / 3;
    NinePatchDrawable up = new NinePatchDrawable(new NinePatch(texUp, splitUp, splitUp, 0, 0));
    Texture texDown = Assets.loadTexture(imagePressed);
    texDown.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    int splitDown = texDown.getWidth() / 3;
    NinePatchDrawable down = new NinePatchDrawable(new NinePatch(texDown, splitDown, splitDown, 0, 0));

    // The down texture's third-width split also becomes the label padding.
    return new LabeledImageButton(new TriStateButtonStyle(up, down, null), splitDown);
  }

  private void updateImage() {
    // The disabled drawable wins only when it exists. With a null down drawable, the up drawable
    // is shown in every state.
    if (style.disabledDrawable != null && isDisabled()) {
      image.setDrawable(style.disabledDrawable);
    } else if (style.downDrawable == null) {
      image.setDrawable(style.upDrawable);
    } else {
      image.setDrawable(isPressed() ? style.downDrawable : style.upDrawable);
    }
    layout();
  }

  public int getActionCode() {
    return actionCode;
  }

  @Override
  public TriStateButtonStyle getStyle() {
    return style;
  }

  public void setActionCode(int actionCode) {
    this.actionCode = actionCode;
  }

  /**
   * Replaces any earlier label instead of stacking a second one, then resizes the button to fit
   * the new text.
   */
  public void applyLabel(String text) {
    if (label != null) {
      removeActor(label);
    }
    label =
        new Label(text, new Label.LabelStyle(Fonts.getFont(),
                Color.WHITE));
    label.setAlignment(Align.center);
    label.setFontScaleY(0.8f);
    addActor(label);

    setSize(
        getPrefWidth(),
        getPrefHeight());
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    // Choosing the drawable on every draw keeps the image in step with pressed and disabled state
    // without a listener.
    updateImage();
    super.draw(batch, parentAlpha);
  }

  @Override
  public float getPrefWidth() {
    // Example: padding 20 and a label 100 wide give a width of at least 140.
    float prefWidth = super.getPrefWidth();
    if (label != null) {
      return Math.max(prefWidth, padding * 2 + label.getPrefWidth());
    }
    return prefWidth;
  }

  @Override
  public void layout() {
    final float width = getWidth();
    final float height = getHeight();
    // shrink the image slightly while pressed
    float offsetX = pressedEffect && isPressed() && !isDisabled() ? width * 0.05f : 0;
    float offsetY = pressedEffect && isPressed() && !isDisabled() ? height * 0.05f : 0;

    image.setBounds(
        offsetX,
        offsetY,
        width - (offsetX * 2), height - (offsetY * 2));
    image.validate();

    if (label != null) {
      // Centered on the whole button, regardless of the image inset.
      label.setPosition(width / 2, height / 2, Align.center);
      label.validate();
    }
  }

  @Override
  public void setStyle(ButtonStyle style) {
    if (!(style instanceof TriStateButtonStyle)) {
      throw new IllegalArgumentException("style must be an ImageButtonStyle.");
    }
    super.setStyle(style);
    this.style = (TriStateButtonStyle) style;
    if (image != null) {
      updateImage();
    }
  }

  public void setText(String text) {
    // text is a key into the text bundle. The looked-up string becomes the label.
    applyLabel(Assets.mapTextBundle().get(text));
  }

  /**
   * The drawables live here while ButtonStyle's own up, down and checked are passed as null, so
   * Button draws no background of its own.
   */
  protected static class TriStateButtonStyle extends ButtonStyle {
    Drawable upDrawable;
    Drawable downDrawable;
    Drawable disabledDrawable;

    TriStateButtonStyle(Drawable updDrawable, Drawable down, Drawable disabledDrawable) {
      super(null, null, null);
      this.upDrawable = updDrawable;
      this.downDrawable = down;
      this.disabledDrawable = disabledDrawable;
    }
  }
}
