/*
 * Builds a carousel tile for a CaveItem. The factory loads the item's icon texture and packs it
 * with three background drawables into a private style. The constructor adds the background, the
 * optional overlay and the icon. It then adds a buy-for label with a cost row if costs remain;
 * otherwise it adds a bought label, or nothing for a free item. The preferred size and layout
 * stack these parts under the icon using padding and spacing derived from the normal drawable.
 * Later only the background changes, chosen in updateImage from the pressed and selected states.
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

/**
 * Carousel tile showing a background, an optional overlay and the item icon. Below them it shows
 * either a "buy for" label with a cost table or a bought label.
 */
public class CaveShopButton extends ButtonCarousel.CarouselButton {
    /**
     * Read in the constructor for its costs and in addBoughtLabel for isFree.
     */
    private final CaveItem item;

    private final Image background = new Image();
    private final Image icon = new Image();
    /**
     * Padding and spacing are fixed once at construction and are not recomputed when the tile
     * resizes.
     */
    private final float padding;
    private final float spacing;

    /**
     * Stays null unless the style has an overlay, and create never supplies one.
     */
    private Image overlay;
    /**
     * Null when the item has no costs; layout then centres the status label alone.
     */
    private Table costTable;
    /**
     * Holds the buy-for text or the bought text, or stays null for a free item with no costs.
     */
    private Label statusLabel;

    /**
     * Only drives which background updateImage picks.
     */
    private boolean selected;

    /**
     * The icon is loaded from the item's image path, and create never supplies an overlay. up,
     * background and defaultIcon become the normal, pressed and selected drawables.
     */
    public static CaveShopButton create(CaveItem item, Drawable up, Drawable background, Drawable defaultIcon) {
        // A new texture is loaded for every tile created.
        Sprite ccb = new Sprite(Assets.loadTexture(item.getImagePath()));
        SpriteDrawable spriteDrawable = new SpriteDrawable(ccb);

        return new CaveShopButton(new CaveItemStyle(up, background, defaultIcon, null, spriteDrawable), item);
    }

    private void addBoughtLabel(){
        // A free item with no costs gets no status label at all. Only a priced item whose costs
        // were emptied shows "bought".
        if (!item.isFree()){
            statusLabel = new Label(Assets.mapTextBundle().get("cave_item_bought"), new Label.LabelStyle(Fonts.defaultFont(), Color.GREEN));
            addActor(statusLabel);
        }
    }

    public CaveItem getItem() {
        return item;
    }

    /**
     * Calls updateImage only on an actual change, so repeated calls with the same value do
     * nothing.
     */
    public void setSelected(boolean selected) {
        if(this.selected != selected) {
            this.selected = selected;
            updateImage();
        }
    }

    private CaveShopButton(CaveItemStyle style, CaveItem item) {
        this.item = item;

        setLayoutEnabled(true);

        // Both values come from the normal drawable's min height. For example, 120 gives padding
        // 20 and spacing 4. The normal drawable must not be null.
        padding = style.normal.getMinHeight() / 6;
        spacing = padding / 5;

        // Added first so the overlay and icon draw over it.
        add(background);

        if(style.overlay != null){
            overlay = new Image();
            addActor(overlay);
            overlay.setDrawable(style.overlay);
        }

        addActor(icon);
        icon.setDrawable(style.icon);

        Array<CostItem> costs = item.getCosts();
        // A non-empty cost list means the item is still for sale. A bought item's list was emptied
        // by initCosts.
        if(costs!= null && costs.size > 0) {
            // White heading shown while the item is still for sale.
            statusLabel = new Label(Assets.mapTextBundle().get("cave_item_btn_buy_for"), new Label.LabelStyle(Fonts.defaultFont(), Color.WHITE));
            addActor(statusLabel);

            costTable = new Table();
            Label cntLabel;
            Image costImage;
            float height, width;
            // Each cost contributes an image cell and then a count cell, all in one row.
            for (CostItem cost : costs) {
                cntLabel = new Label(String.valueOf(cost.getCount()), new Label.LabelStyle(Fonts.defaultFont(), Color.WHITE));
                costImage = new Image(cost.getImage());
                costImage.setScaling(Scaling.stretch);
                height = cntLabel.getPrefHeight();
                // Scales each cost image to the count label's height and keeps its aspect ratio.
                // For example, a 64x32 image beside a 20-high label becomes 40x20.
                width = costImage.getPrefWidth() * height / costImage.getPrefHeight();
                costTable.add(costImage).size(width, height);
                costTable.add(cntLabel);
            }
            addActor(costTable);
        } else {
            // For a free item this adds nothing, so statusLabel stays null and only the icon is
            // sized and laid out.
            addBoughtLabel();
        }

        setStyle(style);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch change is made only for a disabled button and is undone after super.draw, so
        // later actors are not affected.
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
        // the icon and paddings always count
        float height = icon.getPrefHeight() + 2 * padding + spacing;
        if(statusLabel != null) {
            height += statusLabel.getPrefHeight();
        }
        if(costTable != null) {
            height+= costTable.getPrefHeight();
        }
        return height;
    }

    @Override
    public float getPrefWidth() {
        // Takes the widest of the icon, label and cost row, then adds padding on both sides. For
        // example, widths 60, 80 and 70 with padding 20 give 120.
        float width = 0;
        if (icon != null){
            width = Math.max(width, icon.getPrefWidth());
        }
        if (statusLabel != null){
            width = Math.max(width, statusLabel.getPrefWidth());
        }
        if (costTable != null){
            width = Math.max(width, costTable.getPrefWidth());
        }

        width += 2 * padding;
        return width;
    }

    @Override
    public void layout() {
        // Coordinates run from the bottom-left corner, so the icon is centred horizontally and its
        // top edge sits one padding below the tile's top.
        float width = getWidth();
        float height = getHeight();

        background.setBounds(0, 0, width, height);
        background.validate();

        float iconWidth = icon.getPrefWidth();
        float iconHeight = icon.getPrefHeight();

        if(overlay != null) {
            // The overlay gets the same bounds as the icon. It was added first, so the icon draws
            // over it.
            overlay.setBounds((width - iconWidth) / 2, height - iconHeight - padding, iconWidth, iconHeight);
            overlay.validate();
        }

        icon.setBounds((width - iconWidth) / 2, height - iconHeight - padding, iconWidth, iconHeight);
        icon.validate();

        // Midline of the space below the icon. For example, height 148, padding 20, icon 60 and
        // spacing 4 give 20 + (148-40-60-4)/2 = 42.
        float height2 = padding + (height - padding - padding - iconHeight - spacing) / 2;

        // With the example midline 42 and a 20-high table, the table spans 22 to 42 and a 24-high
        // label above it spans 42 to 66.
        if (costTable != null){
            float costsWidth = costTable.getPrefWidth();
            float costsHeight = costTable.getPrefHeight();

            // The cost table hangs just below the midline.
            costTable.setBounds((width - costsWidth) / 2, height2 - costsHeight, costsWidth, costsHeight);
            costTable.validate();
        }

        if (statusLabel != null) {
            float statusWidth = statusLabel.getPrefWidth();
            float statusHeight = statusLabel.getPrefHeight();

            // With costs, the label sits on top of the table. Alone, it is centred on the midline.
            if(costTable != null) {
                statusLabel.setBounds((width - statusWidth) / 2, height2, statusWidth, statusHeight);
            } else {
                // For example, a 24-high label alone at midline 42 spans 30 to 54.
                statusLabel.setBounds((width - statusWidth) / 2, height2 - statusHeight / 2, statusWidth, statusHeight);
            }
            statusLabel.validate();

        }
    }
    @Override
    protected void updateImage() {
        Drawable newImage;
        // The cast holds because the constructor's setStyle call passes a CaveItemStyle. Pressed
        // takes priority over selected, and selected over normal.
        CaveItemStyle style = (CaveItemStyle) this.style;
        if (isPressed())
            newImage = style.pressed;
        else if (this.selected){
            newImage = style.selected;
        } else {
            newImage = style.normal;
        }
        background.setDrawable(newImage);
    }

    /**
     * The drawables are read only by this button. The parent style's up, down and checked are all
     * null.
     */
    private static class CaveItemStyle extends Button.ButtonStyle {
        Drawable normal;
        Drawable pressed;
        Drawable selected;
        Drawable overlay;
        Drawable icon;

        /**
         * pressedOverlay is stored as the overlay, which the constructor shows permanently beneath
         * the icon whenever it is non-null, not only while the tile is pressed.
         */
        CaveItemStyle(Drawable up, Drawable background, Drawable defaultIcon, Drawable pressedOverlay, Drawable icon) {
            super(null, null, null);
            this.normal = up;
            this.pressed = background;
            this.selected = defaultIcon;

            this.overlay = pressedOverlay;
            this.icon = icon;
        }
    }


}
