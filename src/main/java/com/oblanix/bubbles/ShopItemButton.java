/*
 * Draws one shop entry for a Wife item in a button carousel. It is built through create, which
 * loads the icon texture and, for special items, a shelf drawn behind the icon. Items with prices
 * show a buy label above a row of resource costs. Items without prices show a choose label that
 * swaps places with a check mark as setChecked toggles. The background drawable follows the
 * pressed and highlighted states, and a disabled button is drawn through a separate shader.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

public class ShopItemButton extends ButtonCarousel.CarouselButton {

    private static class ShopItemButtonStyle extends Button.ButtonStyle {
        Drawable normal;
        Drawable pressed;
        Drawable highlighted;
        Drawable decor;
        Drawable icon;
        ShopItemButtonStyle(Drawable normal, Drawable pressed, Drawable highlighted, Drawable decor, Drawable icon) {
            super(null, null, null);
            this.normal = normal;
            this.pressed = pressed;
            this.highlighted = highlighted;
            this.decor = decor;
            this.icon = icon;
        }
    }

    public static ShopItemButton create(Wife model,
                                        Drawable normal, Drawable pressed, Drawable highlighted) {
        Drawable decor = null;
        // Only special items get the shelf decor; the others pass a null decor, and the
        // constructor then skips the decor image.
        if (model.isSpecialType()) {
            // Set up the decor
            final Texture shelf = Assets.loadTexture("interface/wifeshop/cl_stoika.png");
            shelf.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            decor = new SpriteDrawable(new Sprite(shelf));
        }

        // Set up the icon
        final Texture wallpaper = Assets.loadTexture(model.getTexturePath());
        wallpaper.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Drawable image = new SpriteDrawable(new Sprite(wallpaper));
        ShopItemButtonStyle s = new ShopItemButtonStyle(normal, pressed, highlighted, decor, image);
        return new ShopItemButton(s, model);
    }


    private final Wife item;

    private final Image background = new Image();
    private final Image icon = new Image();

    private Image decor; // the shelf, for special items

    private Label label; // the label on top of the price table
    private Table priceTable; // the table of the prices

    private Image checkMark; // the image of the check mark (only for items without a price)

    private final float iconSize;
    private final float spacing;

    private boolean checked = false; // whether the check mark is shown
    private boolean highlighted = false;


    private void initDecor() {
        // buyable here means the item has no prices. Such items get a choose label, which is
        // hidden while the check mark is shown.
        final boolean buyable = item.getPrices().size == 0;
        if (buyable) {
            label = new Label(Assets.mapTextBundle().get("decor_choose"), new Label.LabelStyle(Fonts.regular(), Color.GREEN));
            label.setVisible(!checked);
            addActor(label);
        }
        final Texture checkImage = Assets.loadTexture("interface/controls/check_mark.png");
        checkImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        checkMark = new Image();
        checkMark.setVisible(checked);
        checkMark.setDrawable(new SpriteDrawable(new Sprite(checkImage)));
        checkMark.setSize(checkMark.getPrefWidth(), checkMark.getPrefHeight());
        addActor(checkMark);
    }

    public boolean isPurchasable() {
        return !isDisabled() && item.getPrices().size == 0;
    }

    public Wife getItem() {
        return item;
    }

    public String getItemName() {
        return item.id;
    }

    public void setHighlighted(boolean highlighted) {
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            updateImage();
        }
    }

    private ShopItemButton(ShopItemButtonStyle s, Wife item) {
        this.item = item;

        setLayoutEnabled(true);

        // Margins scale with the normal background: a minimum height of 300 gives iconSize 50 and
        // spacing 10.
        iconSize = s.normal.getMinHeight() / 6;
        spacing = iconSize / 5;

        add(background);
        if (s.decor != null) {
            // Added before the icon, so the shelf is drawn beneath it.
            decor = new Image();
            addActor(decor);
            decor.setDrawable(s.decor);
        }
        addActor(icon);
        icon.setDrawable(s.icon);

        Array<CostItem> all = item.getPrices();
        // Priced items get the buy label and a row of resource icons with amounts; unpriced items
        // get the choose label and the check mark instead.
        if (all != null && all.size > 0) {
            label = new Label(Assets.mapTextBundle().get("animal_btn_buy_for"), new Label.LabelStyle(Fonts.regular(), Color.WHITE));
            addActor(label);

            priceTable = new Table();
            for (CostItem i: all) {
                Label amountLabel = new Label(String.valueOf(i.getCount()), new Label.LabelStyle(Fonts.regular(), Color.WHITE));
                Image image = new Image(i.getImage());
                image.setScaling(Scaling.fit);

                float h = amountLabel.getPrefHeight();
                // Each resource icon is scaled to its amount label's height and keeps its aspect
                // ratio.
                float w = image.getPrefWidth() * h / image.getPrefHeight();
                priceTable.add(image).size(w, h);

                priceTable.add(amountLabel);
            }
            addActor(priceTable);
        } else {
            initDecor();
        }

        setStyle(s);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The disabled shader covers only this button's drawing and is reset to the default
        // afterwards, so later actors draw normally.
        if (isDisabled()) {
            batch.setShader(Fonts.Shaders.getDisabledShader());
        }
        super.draw(batch, parentAlpha);
        if (isDisabled()) {
            batch.setShader(null);
        }
    }

    @Override
    public float getPrefHeight() {
        float h = 0;
        // The icon and its margins count only when a label exists. Using the numbers above, an
        // icon of 200, a label of 30 and a price table of 40 give 30 + 200 + 100 + 10 + 40 = 380.
        float base = icon.getPrefHeight() + 2 * iconSize + spacing;
        // the icon and margins only count together with the label
        if (label != null) {
            h += label.getPrefHeight() + base;
        }
        if (priceTable != null) {
            h += priceTable.getPrefHeight();
        }
        return h;
    }

    @Override
    public float getPrefWidth() {
        float w = 0;
        if (icon != null) {
            w = Math.max(w, icon.getPrefWidth());
        }
        if (label != null) {
            w = Math.max(w, label.getPrefWidth());
        }
        if (priceTable != null) {
            w = Math.max(w, priceTable.getPrefWidth());
        }
        // iconSize also serves as the margin on the left and on the right.
        w += 2 * iconSize;
        return w;
    }

    @Override
    public void layout() {
        float w = getWidth();
        float h = getHeight();

        background.setBounds(0, 0, w, h);
        background.validate();

        float iconWidth = icon.getPrefWidth();
        float iconHeight = icon.getPrefHeight();

        if (decor != null) { // apply the shelf
            // The shelf and the icon share the same bounds, iconSize below the top edge.
            decor.setBounds((w - iconWidth) / 2, h - iconHeight - iconSize, iconWidth, iconHeight);
            decor.validate();
        }

        // Setup the icon
        icon.setBounds((w - iconWidth) / 2, h - iconHeight - iconSize, iconWidth, iconHeight);
        icon.validate();
        // icon is set!

        float y = (h - 2 * iconSize - iconHeight - spacing) / 2 + iconSize;

        if (priceTable != null) {
            float priceWidth = priceTable.getPrefWidth();
            float priceHeight = priceTable.getPrefHeight();
            // The price table hangs below y, and the label then sits on y above it. Without a
            // price table, the label is centered on y instead.
            priceTable.setBounds((w - priceWidth) / 2, y - priceHeight, priceWidth, priceHeight);
            priceTable.validate();
        }

        if (label != null) {
            float labelWidth = label.getPrefWidth();
            float labelHeight = label.getPrefHeight();
            if (priceTable != null) {
                label.setBounds((w - labelWidth) / 2, y, labelWidth, labelHeight);
            } else {
                label.setBounds((w - labelWidth) / 2, y - labelHeight / 2, labelWidth, labelHeight);
            }
            label.validate();
        }

        if (checkMark != null) {
            // Centered on the same point as the label, and setChecked shows only one of the two at
            // a time.
            checkMark.setPosition(w / 2, y, 1); // centered
            checkMark.validate();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Only enabled items without prices can be checked, so priced items ignore the call and
        // keep their label and prices.
        if (!isPurchasable()) {
            return;
        }
        this.checked = checked;

        if (checkMark != null) {
            if (checked) {
                if (label != null) {
                    label.setVisible(false);
                }
                checkMark.setVisible(true);
                if (priceTable != null) {
                    priceTable.setVisible(false);
                }
            } else {
                if (label != null) {
                    label.setVisible(true);
                }
                checkMark.setVisible(false);
                if (priceTable != null) {
                    priceTable.setVisible(true);
                }
            }
        }
        // The background is refreshed even when the checked state did not change.
        updateImage();
    }

    @Override
    protected void updateImage() {
        ShopItemButtonStyle buttonStyle = (ShopItemButtonStyle) style;
        final Drawable drawable;
        // Pressed takes precedence over highlighted, which takes precedence over normal.
        if (isPressed()) {
            drawable = buttonStyle.pressed;
        } else if (highlighted) {
            drawable = buttonStyle.highlighted;
        } else {
            drawable = buttonStyle.normal;
        }
        background.setDrawable(drawable);
    }
}
