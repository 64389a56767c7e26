/*
 * Builds a booster button that shows the item's count, and can switch into a countdown with a
 * clock overlay. startTimer swaps the count label for a seconds-and-tenths readout. act then
 * counts down each frame while the button is visible, and the button returns to the count when
 * time runs out or stopTimer is called. Bomb items get no fixed image: they take a random colour
 * from the given choices, and nextChoice hands out the current colour and picks a new one. Each
 * draw refreshes the image from the disabled and pressed state.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

public class TimerButton extends Button
{
	protected static class TimerButtonStyle extends ButtonStyle
	{
		/** Optional. */
		Drawable imageDrawable;

		Drawable disabledImageDrawable;


		TimerButtonStyle(Drawable imageDrawable, Drawable disabledImageDrawable)
		{
			super(null, null, null);
			this.imageDrawable = imageDrawable;
			this.disabledImageDrawable = disabledImageDrawable;
		}
	}


	private final VerticalGroup column = new VerticalGroup();
	private final Stack stack = new Stack();

	private final Image itemImage = new Image();

	private final Table countTable = new Table();
	private final Label timeLabel;
	private final Label dotLabel;
	private final Label tenthLabel;
	private final Label countLabel;
	/**
	 * Index into choices of the colour now shown; -1 until the first pick.
	 */
	private int lastIndex = -1;

	private final Image clockImage;
	private final Container<Image> clockContainer;

	private final Booster item;
	private Array<Integer> choices;

	/**
	 * Set through the setStyle override, which runs from the super constructor before this class's
	 * field initializers.
	 */
	private TimerButtonStyle style;

	private float timeLeft;
	private float duration;

	public static TimerButton create(Booster item, Array<Integer> choices)
	{
		Drawable normal, unavail;

		// Only the bomb item falls back to a randomly chosen colour image.
		if ("bomb".compareTo(item.id) != 0)
		{
			Texture imageTex = Assets.loadTexture(item.getImagePath());
			imageTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			normal = new SpriteDrawable(new Sprite(imageTex));
		}
		else
			normal = null;

		Texture greyTex = Assets.loadTexture(item.getGreyImagePath());
		greyTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		unavail = new SpriteDrawable(new Sprite(greyTex));

		TimerButtonStyle style = new TimerButtonStyle(normal, unavail);
		return new TimerButton(style, item, choices);
	}

	private TimerButton(final TimerButtonStyle style, final Booster item, final Array<Integer> choices)
	{
		super(style);

		this.item = item;

		// A null image means the bomb path, so choices is kept and a first colour is picked here.
		if (style.imageDrawable == null)
		{
			this.choices = choices;
			randomizeImage();
		}

		Texture clockTex = Assets.loadTexture("minigame/clock.png");
		clockTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		clockImage = new Image(clockTex);
		clockImage.setScaling(Scaling.fit);
		clockImage.setRotation(0f);
		clockImage.setFillParent(false);
		clockImage.setAlign(Align.center);

		clockContainer = new Container<Image>(clockImage);
		// The bottom padding of 10 keeps the clock clear of the timer readout beneath it.
		clockContainer.pad(0, 0, 10, 0);

		itemImage.setScaling(Scaling.fill);

		stack.add(itemImage);

		timeLabel = new Label("00", new Label.LabelStyle(Fonts.getFont(), Color.WHITE));
		timeLabel.setFontScale(0.9f);

		dotLabel = new Label(".", new Label.LabelStyle(Fonts.getFont(), Color.WHITE));
		dotLabel.setFontScale(0.9f);

		tenthLabel = new Label("0", new Label.LabelStyle(Fonts.getFont(), Color.WHITE));
		tenthLabel.setFontScale(0.9f);

		// Each cell is fixed at its initial text width, so the digits don't make the row shift as
		// they change.
		float th = timeLabel.getPrefHeight();
		countTable.add(timeLabel).size(timeLabel.getPrefWidth(), th);
		countTable.add(dotLabel).size(dotLabel.getPrefWidth(), th);
		countTable.add(tenthLabel).size(tenthLabel.getPrefWidth(), th);

		countTable.setFillParent(false);

		column.setFillParent(true);
		column.padBottom(4);
		column.align(Align.bottom);

		countLabel = new Label("" + item.getCount(), new Label.LabelStyle(Fonts.getFont(), Color.WHITE));
		countLabel.setFillParent(false);
		countLabel.setAlignment(Align.bottom | Align.center);
		countLabel.setFontScale(0.9f);

		column.addActor(countLabel);

		stack.add(column);

		add(stack);
		setStyle(style);
		// Sizes the button to its content now, before it's placed in any layout.
		setSize(getPrefWidth(), getPrefHeight());

		Assets.preloadSound("button_click.wav");

		addListener( new ClickListener()
		{
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
            	Assets.playSound("button_click.wav");
			}
		});
	}

	/**
	 * Picks an index different from the last one, so the image visibly changes. The first call,
	 * with lastIndex -1, or a single choice, accepts any index. choices must not be empty.
	 */
	private void randomizeImage()
	{
		int lastIndex = this.lastIndex;

		do
		{
			this.lastIndex = Fonts.rng.nextInt(choices.size);
		}
		while (this.lastIndex == lastIndex && choices.size > 1);

		Texture imageTex = Assets.loadTexture(item.getImagePathForColor(choices.get(this.lastIndex)));
		imageTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		style.imageDrawable = new SpriteDrawable(new Sprite(imageTex));
	}

	private void updateTimeDisplay()
	{
		int seconds = (int)timeLeft;
		// For example, 12.37 seconds left shows "12" and "3"; values of 60 or more wrap, so 75
		// shows "15".
		int tenths = (int)((timeLeft - seconds) * 10);
		seconds = seconds % 60;
		char c0 = (char)('0' + seconds / 10);
		char c1 = (char)('0' + seconds % 10);
		timeLabel.setText("" + c0 + c1);

		c0 = (char)('0' + tenths);
		tenthLabel.setText("" + c0);

		// In the last three seconds the readout is white for the first half of each second and
		// grey for the second half, so it blinks once per second.
		if (timeLeft <= 3.0f)
		{
			Color color;

			if (tenths < 5)
				color = Color.WHITE;
			else
				color = Color.GRAY;

			timeLabel.setColor(color);
			dotLabel.setColor(color);
			tenthLabel.setColor(color);
		}

		clockImage.setOrigin(Align.center);
		// The clock turns from 180 degrees at the start to 0 as time runs out.
		clockImage.setRotation(180.0f * timeLeft / duration);
	}

	public Booster getItem()
	{
		return item;
	}

	public int getCount()
	{
		return item.getCount();
	}

	@Override
	public TimerButtonStyle getStyle()
	{
		return style;
	}

	public void setCount(int amount)
	{
		// The amount is removed from the item, the change is saved, and the label and image are
		// refreshed.
		item.removeCount(amount, true);
		Prefs.flushPrefs();
		countLabel.setText("" + item.getCount());
		updateImage();
	}

	public void startTimer(float time)
	{
		this.duration = time;
		timeLeft = time;

		// Swaps the count label for the timer readout and overlays the clock until stopTimer.
		column.removeActor(countLabel);
		column.addActor(countTable);
		stack.addActor(clockContainer);

		updateTimeDisplay();
	}

	public void stopTimer()
	{
		// Only acts while the timer readout is shown, so repeated calls do nothing.
		if (countTable.getParent() != null)
		{
			timeLeft = 0;

			column.removeActor(countTable);
			column.addActor(countLabel);
			stack.removeActor(clockContainer);
		}
	}

	public int nextChoice()
	{
		int colorId;

		if (choices != null)
		{
			// Returns the colour now shown and then picks a different one for the next use; items
			// without choices give -1.
			colorId = choices.get(lastIndex);
			randomizeImage();
		}
		else
			colorId = -1;

		return colorId;
	}

	private void updateImage()
	{
		// may be called from the super constructor before the field is set
		if (itemImage != null)
		{
			itemImage.setDrawable(isDisabled() ? style.disabledImageDrawable : style.imageDrawable);
			// When pressed and enabled, padding of 5% of the image width shrinks the image; an
			// 80-wide image gets 4 on each side.
			float padding = isPressed() && !isDisabled() ? itemImage.getImageWidth() * 0.05f : 0f;
			pad(padding);
			layout();
		}
	}

	@Override
	public void act(float delta)
	{
		// The timer stops advancing while the button is hidden.
		if (isVisible() && timeLeft > 0)
		{
			timeLeft -= delta;

			if (timeLeft <= 0)
				stopTimer();
			else
				updateTimeDisplay();
		}

		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		// Refreshed every frame so changes to the disabled or pressed state show without explicit
		// calls.
		updateImage();
		super.draw(batch, parentAlpha);
	}

	@Override
	public void setStyle(ButtonStyle style)
	{
		if (!(style instanceof TimerButtonStyle))
			throw new IllegalArgumentException("style must be an ImageButtonStyle.");

		super.setStyle(style);

		// Stored here as the subtype so updateImage can read the image drawables.
		this.style = (TimerButtonStyle)style;
		updateImage();
	}
}
