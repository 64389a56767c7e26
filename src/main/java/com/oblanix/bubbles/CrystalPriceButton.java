/*
 * Builds a carousel button that shows a booster's icon above its crystal price, on a nine-patch
 * background that swaps when pressed. The static factory loads the textures and packs them into a
 * private style, then the private constructor builds the child actors. All spacing follows from
 * the background's minimum height: the preferred size and layout both use the same padding and
 * gap. Layout pins the icon near the top and centres the price row in the space below it.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Scaling;

public class CrystalPriceButton extends ButtonCarousel.CarouselButton
{
	private final Image background = new Image();
	private final Image icon = new Image();

	private Table costTable;

	private final float iconPad;
	private final float gap;

	private final Booster item;

	private static class CrystalPriceButtonStyle extends Button.ButtonStyle
	{
		Drawable background;
		Drawable pressedBackground;
		Drawable icon;

		CrystalPriceButtonStyle(Drawable background, Drawable pressedBackground, Drawable icon)
		{
			super(null, null, null);
			this.background = background;
	 		this.pressedBackground = pressedBackground;
	 		this.icon = icon;
	 	}
	}


	public static CrystalPriceButton create(Booster item, String bgPath, String pressedBgPath)
	{
		Texture bgTex = Assets.loadTexture(bgPath);
		bgTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		// The three borders are each a third of the texture width; a 96-pixel-wide texture gives
		// borders of 32.
		int pad = bgTex.getWidth() / 3;
		NinePatchDrawable bgDrawable = new NinePatchDrawable(new NinePatch(bgTex, pad, pad, pad, pad));

		Texture pressedTex = Assets.loadTexture(pressedBgPath);
		pressedTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		pad = pressedTex.getWidth() / 3;
		NinePatchDrawable pressedDrawable = new NinePatchDrawable(new NinePatch(pressedTex, pad, pad, pad, pad));

		Texture iconTex = Assets.loadTexture(item.getInterfaceImagePath());
		iconTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		SpriteDrawable iconDrawable = new SpriteDrawable(new Sprite(iconTex));

		CrystalPriceButtonStyle style = new CrystalPriceButtonStyle(bgDrawable, pressedDrawable, iconDrawable);
		return new CrystalPriceButton(style, item);
	}

	public Booster getItem()
	{
		return item;
	}

	@Override
	public Vector2 stageToLocalCoordinates(Vector2 stageCoords)
	{
		return super.stageToLocalCoordinates(stageCoords);
	}

 	private CrystalPriceButton(CrystalPriceButtonStyle style, Booster item)
	{
		this.item = item;
		setLayoutEnabled(true);
		// For example, a minimum height of 63 gives an icon padding of 9 and a gap of 6.
		iconPad = style.background.getMinHeight() / 7f;
		gap = iconPad * 2f / 3f;

		add(background);

		icon.setDrawable(style.icon);
		addActor(icon);

		costTable = new Table();

		Label count = new Label("" + item.getPriceValue(), new Label.LabelStyle(Fonts.getLabelFont(), Color.WHITE));
		// The price row pairs a crystal image with the booster's price value.
		ItemDef crystalItem = ItemDef.findById(32L, "crystal");

		ResourceItem resItem = new ResourceItem(crystalItem);

		Image crystalImage = new Image(resItem.getImage());
		crystalImage.setScaling(Scaling.stretch);

		float h = count.getPrefHeight();
		// Scales the crystal image to the label height while keeping its aspect; a 40x50 image
		// next to a 20-high label becomes 16 wide.
		float w = crystalImage.getPrefWidth() * h / crystalImage.getPrefHeight();

		costTable.add(crystalImage).size(w, h);
		costTable.add(count);

		addActor(costTable);

		// Called last because setStyle triggers updateImage, which reads the background drawables.
		setStyle(style);
	}

	@Override
	public float getPrefHeight()
	{
		// The sum is icon height, padding above and below, the gap, and the price row height.
		float total = icon.getPrefHeight();
		total += iconPad * 2;
		total += gap;
		total += costTable.getPrefHeight();

		return total;
	}

	@Override
	public float getPrefWidth()
	{
		return Math.max(icon.getPrefWidth(), costTable.getPrefWidth()) + iconPad * 2;
	}

	@Override
	public void layout()
	{
		float width = getWidth();
		float height = getHeight();

		background.setBounds(0, 0, width, height);
		background.validate();

		float w = icon.getPrefWidth();
		float h = icon.getPrefHeight();
		// Height of the band under the icon left for the price row, after both paddings and the
		// gap.
		float centerY = height - h - iconPad * 2 - gap;

		icon.setBounds((width - w) / 2f, height - iconPad - h, w, h);
		icon.validate();

		w = costTable.getPrefWidth();
		h = costTable.getPrefHeight();

		// Centres the row in that band; with height 100, icon 50, padding 9, gap 6 and row 20, the
		// band is 26 and the row sits at y 12.
		costTable.setBounds((width - w)/2f, iconPad + (centerY - (h)) / 2f, w, h);
		costTable.validate();
	}

	@Override
	protected void updateImage()
	{
		CrystalPriceButtonStyle style = (CrystalPriceButtonStyle)this.style;
		// The pressed state picks the pressed nine-patch, otherwise the normal one.
		background.setDrawable(isPressed() ? style.pressedBackground : style.background);
	}
}
