/*
 * A scene2d button showing a centred label over a stretched background that swaps from the gold
 * image to the cyan one while pressed. An optional animal image and heal icon sit centred on the
 * left edge. createButton builds the text and both nine-patches from a bubble. setAnimal swaps the
 * images and label text, then resizes the button. On each draw the background drawable is chosen
 * again and the children are placed by the overridden layout.
 */
package com.oblanix.bubbles;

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

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;

public class LevelButton extends Button {
    /**
     * Passes null drawables to ButtonStyle so Button paints no background itself; both images live
     * here and are shown through backgroundImage.
     */
    private static class LevelButtonStyle extends ButtonStyle {
        Drawable upDrawable;
        Drawable downDrawable;

        LevelButtonStyle(Drawable _up, Drawable _down) {
            super(null, null, null);
            upDrawable = _up;
            downDrawable = _down;
        }
    }

    /**
     * Child image sized to the whole button; its drawable is replaced on every draw.
     */
    private final Image backgroundImage = new Image();
    private LevelButtonStyle buttonStyle;
    /**
     * One third of the cyan texture width, handed in by createButton.
     */
    private final float padding;
    private Label label;
    private Image animalImage;
    private Image healIcon;
    /**
     * Set together with animalImage and used to tell whether an animal image must be removed.
     */
    private String animalName;
    /**
     * The original text, restored by setAnimal when the animal is owned.
     */
    private String labelText;

    /**
     * Level bubbles get "btn_play" with their level number, a null bubble gets "game_over_btn",
     * and any other bubble must be an MObjectBubble because it is cast to get "btn_level" with its
     * level.
     */
    public static LevelButton createButton(BaseBubble _bubble) {
        I18NBundle i18n = Assets.mapTextBundle();
        String text = _bubble != null ?
                String.format(i18n.get(_bubble instanceof Bubble.LevelBubble ? "btn_play" : "btn_level"),
                        Integer.valueOf(_bubble instanceof Bubble.LevelBubble ? ((Bubble.LevelBubble) _bubble).getLevelNumber() : ((Bubble.MObjectBubble) _bubble).getLevel())) :
                i18n.get("game_over_btn");
        Texture goldTex = Assets.loadTexture("interface/controls/v_button_gold.png");
        goldTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        int corner = goldTex.getWidth() / 3;
        // Left and right borders are a third of the width each and top and bottom are 0, so only
        // the middle third stretches: a 90 px texture keeps 30 px fixed on each side.
        NinePatchDrawable up = new NinePatchDrawable(new NinePatch(goldTex, corner, corner, 0, 0));
        Texture tex = Assets.loadTexture("interface/controls/v_button_cyan.png");
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        corner = tex.getWidth() / 3;
        NinePatchDrawable down = new NinePatchDrawable(new NinePatch(tex, corner, corner, 0, 0));
        // corner now holds the cyan value, and it becomes the button padding.
        return new LevelButton(new LevelButtonStyle(up, down), corner, text);
    }

    @Override
    public LevelButtonStyle getStyle() {
        return buttonStyle;
    }

    /**
     * Removes any previous animal image and heal icon first; with a null name only the images are
     * removed and the label keeps its last text.
     */
    public void setAnimal(String name) {
        if (animalName != null) {
            removeActor(animalImage);
            animalImage = null;
        }
        if (healIcon != null) {
            removeActor(healIcon);
            healIcon = null;
        }
        if (name != null) {
            Texture tex = Assets.loadTexture("main/animals/play_btn/" + name + ".png");
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            animalImage = new Image(tex);
            addActor(animalImage);
            Animal animal = Animal.findById(name);
            // An animal whose owned count is below its price gets the heal icon and the "btn_heal"
            // text instead of the play text.
            if (animal.getOwned() < animal.getPrice()) {
                tex = Assets.loadTexture("main/icon_heart_cross.png");
                tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                healIcon = new Image(tex);
                addActor(healIcon);
                label.setText(Assets.mapTextBundle().get("btn_heal"));
            } else
                label.setText(labelText);
        }
        animalName = name;
        // Resizes because the preferred width grows by half the animal image width.
        setSize(getPrefWidth(), getPrefHeight());
        validate();
    }

    private LevelButton(LevelButtonStyle style, float _padding, String text) {
        super(style);
        padding = _padding;
        backgroundImage.setAlign(Align.center);
        backgroundImage.setScaling(Scaling.fit);
        // Because layout is overridden without calling Table's, this cell is not positioned by
        // Table; layout sets the image bounds itself.
        add(backgroundImage);
        labelText = text;
        label = new Label(text, new Label.LabelStyle(Fonts.getButtonFont(), Color.WHITE));
        label.setAlignment(Align.center);
        // Squashes the text to 80% height while keeping its width.
        label.setFontScaleY(.8f);
        addActor(label);
        // Applied again once backgroundImage exists, so updateImage can run.
        setStyle(style);
        setSize(getPrefWidth(), getPrefHeight());
        // Only plays the click sound; callers add their own listeners for actions.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.playSound("button_click.wav");
            }
        });
    }

    private void updateImage() {
        if (buttonStyle.downDrawable != null) {
            // The cyan drawable shows only while pressed and enabled; otherwise the gold one
            // shows.
            backgroundImage.setDrawable(isPressed() && !isDisabled() ? buttonStyle.downDrawable : buttonStyle.upDrawable);
        } else {
            backgroundImage.setDrawable(buttonStyle.upDrawable);
        }
        layout();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Picks the drawable and re-places children before drawing, so the pressed look tracks
        // input frame by frame.
        updateImage();
        super.draw(batch, parentAlpha);
    }

    public float getMaxWidth() {
        // A wider variant of getPrefWidth: twice the padding and 1.5 animal widths instead of 1.5
        // and 0.5.
        float width = label != null ? Math.max(super.getPrefWidth(), (label.getPrefWidth() + padding * 2)) : super.getPrefWidth();
        if (animalImage != null)
            width += animalImage.getImageWidth() * 3 / 2f;
        return width;
    }

    public float getPrefWidth() {
        // With padding 30, a label 100 wide and an animal image 80 wide: max(base width, 145) +
        // 40.
        float width = label != null ? Math.max(super.getPrefWidth(), (label.getPrefWidth() + padding * 3 / 2)) : super.getPrefWidth();
        if (animalImage != null)
            width += animalImage.getImageWidth() / 2;
        return width;
    }

    public void layout() {
        float width = getWidth(), height = getHeight();
        backgroundImage.setBounds(0, 0, width - 0, height - 0);
        backgroundImage.validate();
        if (animalImage != null) {
            // Centred on x = 0, so half the animal hangs left of the button, which is why the
            // preferred width adds only half of it.
            animalImage.setPosition(0, height / 2, Align.center);
            animalImage.validate();
        }
        if (healIcon != null) {
            // Same spot as the animal; it was added after it, so it draws on top.
            healIcon.setPosition(0, height / 2, Align.center);
            healIcon.validate();
        }
        if (label != null) {
            // The label sits half a padding right of centre, clear of the animal image.
            label.setPosition(width / 2 + padding / 2, height / 2, Align.center);
            label.validate();
        }
    }

    public void setStyle(ButtonStyle style) {
        // Any other style type is rejected, including the one Button's constructor passes in.
        if (!(style instanceof LevelButtonStyle))
            throw new IllegalArgumentException("style must be an ImageButtonStyle.");
        super.setStyle(style);
        buttonStyle = (LevelButtonStyle) style;
        // Null while the super constructor applies the style.
        if (backgroundImage != null)
            updateImage();
    }
}
