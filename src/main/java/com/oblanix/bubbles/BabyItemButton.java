/*
 * Builds a carousel card for a BabyShopItem. The static factory loads the item's icon texture and
 * bundles it with three background drawables in a private style. The constructor then creates
 * every child actor once. Whether the card shows a price row or a bought label is fixed at
 * construction from the item's loaded costs. Preferred size is summed from padding, icon, label
 * and price row, and layout stacks these from the top using the same padding and spacing. After
 * construction only the background changes, picked in updateImage from the pressed and checked
 * states, and a disabled card is drawn through a shader.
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
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Array;

/**
 * Baby item card: a background from the style, an icon with an optional overlay, and either a
 * "bought" label or a "buy for" label above a row of price images and counts.
 */
public class BabyItemButton extends ButtonCarousel.CarouselButton {

	private final Image background = new Image();
	private final Image icon = new Image();
	/**
	 * Stays null unless the style carries an overlay drawable, which never happens through create.
	 */
	private Image overlay;
	/**
	 * Holds either the buy-for or the bought label; both constructor branches set it, so it is
	 * never null after construction.
	 */
	private Label label;
	/**
	 * Null when the item has no costs, which also makes layout centre the label instead of
	 * stacking it over a price row.
	 */
	private Table priceTable;
	/**
	 * Both are fixed at construction from the normal drawable's minimum height, so later size
	 * changes do not rescale them.
	 */
	private final float padding, spacing;
	/**
	 * Starts false; only setSelected changes it, and it affects the background image alone.
	 */
	private boolean checked;
	private final BabyShopItem item;

	public static BabyItemButton create(BabyShopItem item, Drawable up, Drawable down, Drawable check) {
		// The icon texture is loaded from the item's image path every time a button is built. The
		// overlay is passed as null, so buttons made here never get an overlay image.
		SpriteDrawable image = new SpriteDrawable(new Sprite(Assets.loadTexture(item.getImagePath())));
		BabyItemStyle style = new BabyItemStyle(up, down, check, null, image);
		return new BabyItemButton(style, item);
	}

	/**
	 * The flag is kept in this class's own field, and the change only reaches the screen through
	 * updateImage.
	 */
	public void setSelected(boolean checked) {
		// The background is only rebuilt when the checked state actually changes.
		if (this.checked != checked) {
			this.checked = checked;
			updateImage();
		}

	}

	public BabyShopItem getItem() {
		return item;
	}

	/**
	 * Children are added in draw order: the background first, then the optional overlay and the
	 * icon, then the label and price row, so later actors draw on top. The normal drawable must
	 * not be null because its minimum height sets the padding.
	 */
	private BabyItemButton(BabyItemStyle style, BabyShopItem item) {
		super();
		this.item = item;
		setLayoutEnabled(true);
		// Padding and spacing scale with the normal drawable, e.g. min height 120 gives padding 20
		// and spacing 4.
		padding = style.normalDrawable.getMinHeight() / 6;
		spacing = padding / 5;
		add(background);
		if (style.overlayDrawable != null) {
			overlay = new Image();
			// The overlay is added before the icon so it draws beneath it.
			addActor(overlay);
			overlay.setDrawable(style.overlayDrawable);
		}
		addActor(icon);
		icon.setDrawable(style.iconDrawable);

		// Items that still cost something show their price, the others are marked as bought
		Array<CostItem> priceItems = item.loadCosts();
		// A null cost list is treated the same as an empty one.
		if (priceItems == null || priceItems.size <= 0) {
			showBoughtLabel();
		}
		else {
			// The heading and every count label each get a fresh white LabelStyle using the shared
			// font.
			Label.LabelStyle labelStyle = new Label.LabelStyle(Fonts.getFont(), Color.WHITE);
			label = new Label(Assets.mapTextBundle().get("cave_item_btn_buy_for"), labelStyle);
			addActor(label);
			priceTable = new Table();
			for (CostItem priceItem : priceItems) {
				Label priceLabel = new Label(String.valueOf(priceItem.getCount()), new Label.LabelStyle(Fonts.getFont(), Color.WHITE));
				Image priceImage = new Image(priceItem.getImage());
				priceImage.setScaling(Scaling.stretch);
				// Each price image is scaled to the label's height while keeping its aspect ratio,
				// e.g. a 60x40 image next to a 30-high label becomes 45x30.
				float imgH = priceLabel.getPrefHeight();
				float imgW = priceImage.getPrefWidth() * imgH / priceImage.getPrefHeight();
				// Each cost adds an image cell and then a count cell to the same row, so several
				// costs line up side by side.
				priceTable.add(priceImage).size(imgW, imgH);
				priceTable.add(priceLabel);
			}
			addActor(priceTable);
		}
		// This comes last: updateImage casts the stored style to BabyItemStyle.
		setStyle(style);
	}

	/**
	 * The green text marks the item as owned; in this case it is the only text actor, with no
	 * price row.
	 */
	private void showBoughtLabel() {
		label = new Label(Assets.mapTextBundle().get("cave_item_bought"), new Label.LabelStyle(Fonts.getFont(), Color.GREEN));
		addActor(label);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The shader is switched only while this card and its children draw, and passing null
		// afterwards restores the batch's default shader.
		if (isDisabled())
			batch.setShader(Fonts.Shaders.getDisabledShader());
		super.draw(batch, parentAlpha);
		if (isDisabled())
			batch.setShader(null);
	}

	@Override
	public float getPrefHeight() {
		// For example, padding 20, icon 80, spacing 4, label 30 and price table 30 gives
		// 20+20+80+4+30+30 = 184.
		float height = padding * 2 + icon.getPrefHeight() + spacing;
		if (label != null)
			height += label.getPrefHeight();
		if (priceTable != null) {
			height += priceTable.getPrefHeight();
		}
		return height;
	}

	@Override
	public float getPrefWidth() {
		float width = icon != null ? Math.max(0, icon.getPrefWidth()) : 0;
		if (label != null) {
			width = Math.max(width, label.getPrefWidth());
		}
		if (priceTable != null) {
			width = Math.max(width, priceTable.getPrefWidth());
		}
		// Width is the widest of the icon, label and price row, plus padding on both sides.
		return width + padding * 2;
	}

	@Override
	public void layout() {
		// Coordinates run from the bottom-left corner, so the icon is centred horizontally and its
		// top edge sits one padding below the card's top.
		float width = getWidth(), height = getHeight();
		background.setBounds(0, 0, width, height);
		background.validate();
		float iconWidth = icon.getPrefWidth(), iconHeight = icon.getPrefHeight();
		// The overlay gets exactly the icon's bounds.
		if (overlay != null) {
			overlay.setBounds((width - iconWidth) / 2, height - iconHeight - padding, iconWidth, iconHeight);
			overlay.validate();
		}
		icon.setBounds((width - iconWidth) / 2, height - iconHeight - padding, iconWidth, iconHeight);
		icon.validate();
		// rem is half the height left under the icon and spacing. With height 184 it is 30, so y =
		// 50 is the middle of that area.
		float rem = (height - padding - padding - iconHeight - spacing) / 2;
		float y = padding + rem;
		if (priceTable != null) {
			float priceTableWidth = priceTable.getPrefWidth();
			float priceTableHeight = priceTable.getPrefHeight();
			// The price row sits just below y, e.g. from 20 to 50.
			priceTable.setBounds((width - priceTableWidth) / 2, y - priceTableHeight, priceTableWidth, priceTableHeight);
			priceTable.validate();
		}
		if (label != null) {
			float labelWidth = label.getPrefWidth();
			float labelHeight = label.getPrefHeight();
			if (priceTable != null) {
				// With a price row the label sits just above y, e.g. from 50 to 80, leaving the 4
				// of spacing under the icon.
				label.setBounds((width - labelWidth) / 2, y, labelWidth, labelHeight);
			}
			else {
				// Without a price row the label is centred on y.
				label.setBounds((width - labelWidth) / 2, y - labelHeight / 2, labelWidth, labelHeight);
			}
			label.validate();
		}
	}

	@Override
	protected void updateImage() {
		// The cast holds only because the constructor passes a BabyItemStyle to setStyle.
		// updateImage must not run before that call.
		BabyItemStyle style = (BabyItemStyle) super.style;
		// Pressed wins over checked, and checked wins over normal.
		background.setDrawable(isPressed() ? style.pressedDrawable : (checked ? style.checkedDrawable : style.normalDrawable));
	}

	/**
	 * Passing nulls to the parent leaves its up, down and checked drawables empty, so the parent
	 * has no background of its own to draw.
	 */
	private static class BabyItemStyle extends Button.ButtonStyle {

		/**
		 * Normal, pressed and checked feed the background image. Overlay and icon are set once on
		 * their own images.
		 */
		Drawable normalDrawable, pressedDrawable, checkedDrawable, overlayDrawable, iconDrawable;

		BabyItemStyle(Drawable normal, Drawable pressed, Drawable checked, Drawable overlay, Drawable icon) {
			super(null, null, null);
			normalDrawable = normal;
			pressedDrawable = pressed;
			checkedDrawable = checked;
			overlayDrawable = overlay;
			iconDrawable = icon;
		}
	}
}
