/*
 * Builds a carousel card for a BoyShopItem. The factory loads the icon texture and wraps it, with
 * three background drawables, in a private style. The constructor builds the icon, the optional
 * overlay and either a buy-for label with a cost row or a bought label, then stores the style. The
 * preferred size and layout stack these parts under the icon using padding and a gap taken from
 * the background's minimum height. Afterwards setBought and the pressed state only swap the
 * background drawable in updateImage.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

/**
 * Carousel card with the item icon and either a "buy for" label with its costs or a "bought"
 * label.
 */
public class BoyItemButton extends ButtonCarousel.CarouselButton
{
	/**
	 * Holds the five drawables this card reads itself. The parent style's drawables are left null,
	 * so the parent has no background of its own to draw.
	 */
	private static class BoyItemStyle extends Button.ButtonStyle
	{
		Drawable background;
		Drawable pressedBackground;
		Drawable boughtBackground;
		Drawable icon;
		Drawable overlay;

		/**
		 * Arguments are stored as given, with overlay placed before icon in the parameter list.
		 */
		BoyItemStyle(Drawable background, Drawable pressedBackground, Drawable boughtBackground,
				Drawable overlay, Drawable icon)
		{
			super(null, null, null);
			this.background = background;
	 		this.pressedBackground = pressedBackground;
	 		this.boughtBackground = boughtBackground;
	 		this.overlay = overlay;
	 		this.icon = icon;
	 	}
	}

	private final BoyShopItem item;
	private final Image background = new Image();
	/**
	 * Created in the constructor rather than at declaration, and never null once the constructor
	 * has run.
	 */
	private final Image iconImage;
	private final float padding;
	private final float gap;

	/**
	 * Stays null unless the style has an overlay drawable.
	 */
	private Image overlayImage;
	/**
	 * Null when the item had no requirements; layout then centres the label alone.
	 */
	private Table costTable;
	/**
	 * Shows the buy-for text when costs exist and the bought text otherwise.
	 */
	private Label buyLabel;

	/**
	 * Only chooses the background drawable; changing it never swaps the labels.
	 */
	private boolean bought;

	/**
	 * Loads the icon texture from the item's image path on every call.
	 */
	public static BoyItemButton create(BoyShopItem item, Drawable background,
			Drawable pressedBackground, Drawable boughtBackground)
	{
		Texture tex = Assets.loadTexture(item.getImagePath());
		SpriteDrawable iconDrawable = new SpriteDrawable(new Sprite(tex));

		BoyItemStyle style = new BoyItemStyle(background, pressedBackground,
				boughtBackground, null, iconDrawable);

		return new BoyItemButton(style, item);
	}

	private void addBoughtLabel()
	{
		buyLabel = new Label(Assets.mapTextBundle().get("cave_item_bought"), new Label.LabelStyle(Fonts.getLabelFont(), Color.GREEN));
		addActor(buyLabel);
	}

	public BoyShopItem getItem()
	{
		return item;
	}

	/**
	 * Refreshes the background only when the flag actually changes, so repeated calls with the
	 * same value do nothing.
	 */
	public void setBought(boolean bought)
	{
		if (this.bought != bought)
		{
			this.bought = bought;
			updateImage();
		}
	}

	private BoyItemButton(BoyItemStyle style, BoyShopItem item)
	{
		// The background drawable must be non-null, since its minimum height sets padding and gap.
		this.item = item;
		setLayoutEnabled(true);
		// For example, a background min height of 60 gives padding 10 and gap 2.
		padding = style.background.getMinHeight() / 6f;
		gap = padding / 5f;

		// Added before any other actor, so everything else is drawn on top of it.
		add(background);

		// create always passes a null overlay, so no overlay is added in that path.
		if (style.overlay != null)
		{
			overlayImage = new Image();
			addActor(overlayImage);
			overlayImage.setDrawable(style.overlay);
		}

		iconImage = new Image();
		addActor(iconImage);
		iconImage.setDrawable(style.icon);

		// build cost table here
		Array<CostItem> costs = item.loadRequirements();

		// Null (a failed price parse) or empty costs show the bought label. This is decided once
		// here; setBought later changes only the background.
		if (costs != null && costs.size > 0)
		{
			buyLabel = new Label(Assets.mapTextBundle().get("cave_item_btn_buy_for"), new Label.LabelStyle(Fonts.getLabelFont(), Color.WHITE));
			addActor(buyLabel);

			costTable = new Table();
			// Every requirement adds an icon cell and then a count cell to one row.
			for (CostItem cost : costs)
			{
				Label count = new Label("" + cost.getCount(), new Label.LabelStyle(Fonts.getLabelFont(), Color.WHITE));
				Image crystalImage = new Image(cost.getImage());
				crystalImage.setScaling(Scaling.stretch);

				float h = count.getPrefHeight();
				// Each resource icon is scaled to the text height and keeps its aspect.
				float w = crystalImage.getPrefWidth() * h / crystalImage.getPrefHeight();

				costTable.add(crystalImage).size(w, h);
				costTable.add(count);
			}

			addActor(costTable);
		}
		else
		{
			// show "bought" label here

			addBoughtLabel();
		}

		setStyle(style);
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		// The tint shader is reset to the default after drawing so later actors in the batch are
		// not tinted.
		if (isDisabled())
			batch.setShader(Fonts.Shaders.getDisabledShader());

		super.draw(batch, parentAlpha);

		if (isDisabled())
			batch.setShader(null);
	}

	@Override
	public float getPrefHeight()
	{
		// For example, icon 100, padding 10, gap 2 and a 30-high label give 100+20+2+30 = 152,
		// before the cost table's height is added.
		float total = iconImage.getPrefHeight();
		total += padding * 2;
		total += gap;

		float result = 0;

		// Both constructor branches create buyLabel, so the icon, pads and gap are always counted.
		if (buyLabel != null)
			result = buyLabel.getPrefHeight() + total;

		if (costTable != null)
			result += costTable.getPrefHeight();

		return result;
	}

	@Override
	public float getPrefWidth()
	{
		// The widest of the icon, label and cost row sets the width, with padding added on both
		// sides. For example, a 120-wide row with padding 10 gives 140.
		float width = 0;

		if (iconImage != null)
			width = Math.max(width, iconImage.getPrefWidth());

		if (buyLabel != null)
			width = Math.max(width, buyLabel.getPrefWidth());

		if (costTable != null)
			width = Math.max(width, costTable.getPrefWidth());

		return width + padding * 2;
	}

	@Override
	public void layout()
	{
		// Coordinates run from the bottom-left corner, so the icon's top edge sits one padding
		// below the card's top.
		float width = getWidth();
		float height = getHeight();

		background.setBounds(0, 0, width, height);
		background.validate();

		float w = iconImage.getPrefWidth();
		float h = iconImage.getPrefHeight();

		if (overlayImage != null)
		{
			// The overlay uses exactly the icon's bounds so it sits on top of it.
			overlayImage.setBounds((width - w) / 2f, height - h - padding, w, h);
			overlayImage.validate();
		}

		iconImage.setBounds((width - w) / 2f, height - h - padding, w, h);
		iconImage.validate();

		// This is the midpoint of the space below the icon and gap, between the pads. For example,
		// height 200, padding 10, icon 100 and gap 2 give 10 + 39 = 49.
		float centerY = padding + (height - padding - padding - h - gap) / 2f;

		if (costTable != null)
		{
			w = costTable.getPrefWidth();
			h = costTable.getPrefHeight();

			// The cost table hangs just below centerY, and the buy label sits just above it.
			costTable.setBounds((width - w)/2f, centerY - h, w, h);
			costTable.validate();
		}

		if (buyLabel != null)
		{
			w = buyLabel.getPrefWidth();
			h = buyLabel.getPrefHeight();

			// With no cost table, the bought label is centred vertically on centerY.
			if (costTable != null)
				buyLabel.setBounds((width - w)/2f, centerY, w, h);
			else
				buyLabel.setBounds((width - w)/2f, centerY - h/2f, w, h);

			buyLabel.validate();
		}
	}

	@Override
	protected void updateImage()
	{
		// The cast relies on the constructor having passed a BoyItemStyle to setStyle.
		BoyItemStyle style = (BoyItemStyle)this.style;
		// The pressed background takes priority over the bought background.
		background.setDrawable(isPressed() ? style.pressedBackground :
			bought ? style.boughtBackground : style.background);
	}
}
