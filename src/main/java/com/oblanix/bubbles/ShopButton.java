/*
 * Builds a shop tile for one totem. The tile has a background that swaps between up and down
 * drawables as it is pressed, a centered icon near the top, and below the icon either a buy-for
 * title over a row of price icons and counts or a bought label. Sizes follow the style's up
 * drawable: padding is a sixth of its minimum height and spacing a fifth of the padding.
 * getPrefWidth and getPrefHeight work out the size from the children, and layout places each child
 * by hand. Disabled tiles draw with a disabled shader.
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

public class ShopButton extends ButtonCarousel.CarouselButton {

    private final Totem totem;

    /**
     * Holds the four drawables itself and passes nulls to the base style, so the base button draws
     * no background of its own; updateImage chooses the background.
     */
    private static class ShopButtonStyle extends Button.ButtonStyle {
        Drawable upDrawable;
        Drawable downDrawable;
        Drawable extraDrawable;
        Drawable iconDrawable;

        ShopButtonStyle( Drawable upDrawable, Drawable downDrawable, Drawable extraDrawable, Drawable iconDrawable) {
            super(null, null, null);
            this.upDrawable = upDrawable;
            this.downDrawable = downDrawable;
            this.extraDrawable = extraDrawable;
            this.iconDrawable = iconDrawable;
        }
    }

    /**
     * The icon comes from the totem's texture. Since the constructor is private, create is the
     * only way to build a ShopButton, and it passes no extra drawable.
     */
    public static ShopButton create(Totem totem, Drawable upDrawable, Drawable downDrawable) {
        SpriteDrawable drawable = new SpriteDrawable(new Sprite(totem.getImage()));
        ShopButtonStyle style = new ShopButtonStyle(upDrawable, downDrawable,
                null,
                drawable);
        ShopButton button = new ShopButton(style, totem);
        return button;
    }

    private final Image backgroundImage = new Image();

    private final Image iconImage = new Image();

    /**
     * These stay null when absent, and getPrefWidth, getPrefHeight and layout skip null parts.
     */
    private Image extraImage;
    private Label titleLabel;
    private Table priceTable;

    private final float padding;

    private final float spacing;

    public Totem getTotem() {
        return totem;
    }

    private ShopButton(ShopButtonStyle style, Totem totem) {
        this.totem = totem;

        setLayoutEnabled(true);

        // Example: an up drawable 120 high gives a padding of 20 and a spacing of 4.
        padding = style.upDrawable.getMinHeight() / 6f;

        spacing = padding / 5f;

        // The background is the only child added as a table cell; the other children are plain
        // actors that layout positions.
        this.add(backgroundImage);

        // The extra image is added before the icon, so it is drawn beneath it.
        if ( style.extraDrawable != null ) {
            extraImage = new Image();
            this.addActor(extraImage);
            extraImage.setDrawable(style.extraDrawable);
        }

        this.addActor(iconImage);
        iconImage.setDrawable(style.iconDrawable);

		// A bought totem's prices were cleared to an empty list, and a parse failure leaves them
		// null. Both cases take the bought-label branch.
		Array<CostItem> prices = totem.getPrices();
		if ( prices != null && prices.size > 0 ) {

			this.addActor( titleLabel = new Label(Assets.mapTextBundle().get("totem_btn_buy_for"), new Label.LabelStyle(Fonts.getFont(), Color.WHITE)) );

			priceTable = new Table();

			for ( CostItem priceStack : prices ) {
                Label priceLabel = new Label(String.valueOf(priceStack.getCount()), new Label.LabelStyle(Fonts.getFont(), Color.WHITE));
                Image priceImage = new Image(priceStack.getImage());
				priceImage.setScaling(Scaling.stretch);

                // Each cost icon is scaled to the label's height and keeps its aspect: a 64x32
                // image beside a label 24 high becomes 48x24.
                float iconHeight = priceLabel.getPrefHeight();
                float iconWidth = priceImage.getPrefWidth() * iconHeight / priceImage.getPrefHeight();

                priceTable.add(priceImage).size(iconWidth, iconHeight);
                priceTable.add(priceLabel);
            }

			this.addActor( priceTable );
        } else {
            // Only a totem whose prices were parsed gets the green bought label. A free totem gets
            // no title at all, so its preferred height is 0.
            addBoughtLabel();
        }

        setStyle(style);
    }

    private void addBoughtLabel() {
        if ( !totem.isFree() ) {
            addActor( titleLabel = new Label(Assets.mapTextBundle().get("totem_bought"), new Label.LabelStyle(Fonts.getFont(), Color.GREEN)) );
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The shader swap wraps only this button's drawing and is reset afterwards to null, the
        // batch's default.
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
        // Example: an icon 80 high with padding 20 and spacing 4 gives an icon area of 124. Adding
        // a title 30 high and a price row 28 high makes the height 182.
        float iconHeight = iconImage.getPrefHeight() + padding * 2f + spacing;
        float height = 0;

        // the icon area is only counted together with the title
        if ( titleLabel != null ) {
            height += titleLabel.getPrefHeight() + iconHeight;
        }

        if ( priceTable != null ) {
            height += priceTable.getPrefHeight();
        }

        return height;
    }

    @Override
    public float getPrefWidth() {
        float width = 0;

        if ( iconImage != null ) {
            width = Math.max(width, iconImage.getPrefWidth());
        }

        if ( titleLabel != null ) {
            width = Math.max(width, titleLabel.getPrefWidth());
        }

        if ( priceTable != null ) {
            width = Math.max(width, priceTable.getPrefWidth());
        }
        // Padding is added on both sides and spacing is not: a widest child of 100 with padding 20
        // gives 140.
        width += padding * 2f;
        return width;
    }

    @Override
    public void layout() {

        final float width = getWidth();
        final float height = getHeight();

        backgroundImage.setBounds(0, 0, width, height);
        backgroundImage.validate();

        float iconWidth = iconImage.getPrefWidth();
        float iconHeight = iconImage.getPrefHeight();

        if ( extraImage != null ) {
            // Same bounds as the icon: centered horizontally, with padding below the top edge.
            extraImage.setBounds((width - iconWidth) / 2f, height - iconHeight - padding, iconWidth, iconHeight);
            extraImage.validate();
        }

        iconImage.setBounds((width - iconWidth) / 2f, height - iconHeight - padding, iconWidth, iconHeight);
        iconImage.validate();

        // y is the middle of the space under the icon area. With height 182, padding 20, icon 80
        // and spacing 4 it is (182-40-80-4)/2 + 20 = 49.
        float y = (height - padding - padding - iconHeight - spacing) / 2f;
        y += padding;

        if ( priceTable != null ) {
            float tableWidth = priceTable.getPrefWidth();
            float tableHeight = priceTable.getPrefHeight();
            // The price row hangs below y, with its top edge at y.
            priceTable.setBounds((width - tableWidth) / 2f, y - tableHeight, tableWidth, tableHeight);
            priceTable.validate();
        }

        if ( titleLabel != null ) {
            float titleWidth = titleLabel.getPrefWidth();
            float titleHeight = titleLabel.getPrefHeight();
            // With prices, the title sits on y above the row; without prices, it is centered
            // vertically on y.
            if ( priceTable != null ) {
                titleLabel.setBounds((width - titleWidth) / 2f, y, titleWidth, titleHeight);
            } else {
                titleLabel.setBounds((width - titleWidth) / 2f, y - titleHeight / 2f, titleWidth, titleHeight);
            }
            titleLabel.validate();
        }
    }

    @Override
    protected void updateImage() {
        // The cast is unchecked, so the style must be a ShopButtonStyle, as create makes it.
        ShopButtonStyle shopStyle = (ShopButtonStyle)style;
        backgroundImage.setDrawable(isPressed() ? shopStyle.downDrawable : shopStyle.upDrawable);
    }
}
