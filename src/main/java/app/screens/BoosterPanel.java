/*
 * Shows one booster's count, image, description and crystal price in a nine-patch panel, and lets
 * the player buy another copy with crystals or close the panel. The constructor builds every child
 * once and chooses between a buy button and a not-enough label by comparing the price with the
 * crystal balance at that moment. handle turns change events from the close and buy buttons into a
 * Fonts.CloseEvent or a BoosterBoughtEvent fired from the panel. A purchase updates the saved
 * count and balance and may swap the buy button for the label. layout places the children over the
 * panel's current bounds.
 */
package app.screens;

import ui.LabeledImageButton;
import ui.MultiStateImageButton;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Booster;
import com.oblanix.bubbles.CostItem;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.Prefs;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * The panel is its own listener for both of its buttons, so handle tells them apart by the event's
 * listener actor.
 */
public class BoosterPanel extends WidgetGroup implements EventListener {
	private final Booster booster;
	private final NinePatch background;
	private final Image backgroundImage;
	private final Label nameLabel;
	private final VerticalGroup content;
	private final MultiStateImageButton closeButton;
	/**
	 * Stays null when the balance is too low at construction, so the buy branch in handle is then
	 * never taken.
	 */
	private LabeledImageButton buyButton;
	private final Label countLabel;
	private final Label priceLabel;
	/**
	 * Created in every case so handle can put it in place of the buy button once a purchase leaves
	 * too few crystals.
	 */
	private final Label notEnoughLabel;

	/*package*/ BoosterPanel(Booster booster, EventListener closeListener) {
		this.booster = booster;
		// The close listener sits on the panel itself, so it receives both the CloseEvent and the
		// BoosterBoughtEvent that handle fires from this actor.
		addListener(closeListener);

		FileHandle backgroundImagePath = Gdx.files.internal("interface/res_place.png");
		Texture backTexture = Assets.loadTexture(backgroundImagePath.path());
		backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Splits the texture into a 3x3 grid; for a 90-pixel-wide texture each border is 30
		// pixels, and these borders set the title strip and the padding in the size methods.
		int regionSize = backTexture.getWidth() / 3;
		background = new NinePatch(backTexture, regionSize, regionSize, regionSize, regionSize);
		backgroundImage = new Image(background);
		addActor(backgroundImage);

		String nameStr = booster.getName();
		nameLabel = new Label(nameStr,
				new Label.LabelStyle(Fonts.getTitleFont(), Color.WHITE));
		nameLabel.setAlignment(Align.center);
		nameLabel.setFontScaleY(0.9f);
		addActor(nameLabel);

		I18NBundle bundle = Assets.mapTextBundle();

		content = new VerticalGroup();
		content.center();
		content.space(5);

		String countText = String.format(bundle.get("boosters_panel_count"), booster.getCount());
		countLabel = new Label(countText,
				new Label.LabelStyle(Fonts.getTextFont(), Color.BLACK));
		countLabel.setAlignment(Align.center);
		countLabel.setFontScale(0.8f);
		content.addActor(countLabel);

		FileHandle itemImagePath = Gdx.files.internal(booster.getImagePath());
		Texture itemImage = Assets.loadTexture(itemImagePath.path());
		itemImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		content.addActor(new Image(itemImage));

		String descriptionText=booster.getDescription();
		Label description=new Label(descriptionText,
				new Label.LabelStyle(Fonts.getTextFont(), Color.BLACK));
		description.setAlignment(Align.center);
		description.setFontScale(0.7f);
		content.addActor(description);

		// The balance is read once here, so the buy choice and the price colour reflect this
		// snapshot until a purchase in handle checks it again.
		CostItem balance=Prefs.createResourceItem("crystal");
		int cost=booster.getPriceValue();
		boolean canBuy=cost<=balance.getCount();
		Table priceBlock=new Table();
		String priceStr=String.valueOf(cost);
		priceLabel=new Label(priceStr, new Label.LabelStyle(Fonts.getTextFont(),
				canBuy? Color.BLACK: Color.RED));
		priceLabel.setFontScale(0.9f);
		Texture crystalImage=balance.getImage();
		Image crystal = new Image(crystalImage);
		crystal.setScaling(Scaling.stretch);
		float height = priceLabel.getPrefHeight();
		// Sizes the crystal icon to the price text height while keeping its aspect ratio; a 40x20
		// icon next to 30-pixel text becomes 60x30.
		float widthImage = crystal.getPrefWidth() * height / crystal.getPrefHeight();
		priceBlock.add(crystal).size(widthImage, height);
		priceBlock.add(priceLabel);
		content.addActor(priceBlock);

		String notEnoughText=Assets.mapTextBundle().get("animal_panel_buy_not_enough");
		notEnoughLabel=new Label(notEnoughText,new Label.LabelStyle(Fonts.getTextFont(), Color.BLACK));
		notEnoughLabel.setAlignment(Align.center);
		notEnoughLabel.setFontScale(0.9f);

		if (canBuy) {
			buyButton = LabeledImageButton.create("interface/controls/v_button_gold.png",
					"interface/controls/v_button_cyan.png");
			buyButton.setText("buy_title");
			buyButton.addListener(this);
			content.addActor(buyButton);
		} else {
			content.addActor(notEnoughLabel);
		}

		addActor(content);

		closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
		closeButton.addListener(this);
		addActor(closeButton);
	}

	@Override
	public float getPrefHeight() {
		// The title sits inside the top border, so it adds no height beyond the content and the
		// two borders.
		float result = content.getPrefHeight() + background.getTopHeight() + background.getBottomHeight();
		return result;
	}

	@Override
	public float getPrefWidth() {
		// The width is never less than the height, so the panel is at least square; otherwise it
		// fits either the content plus 20 pixels or the title, each with both side borders added.
		float result = Math.max(getPrefHeight(),
				Math.max(
						content.getPrefWidth() + background.getLeftWidth() + background.getRightWidth() + 20f,
						nameLabel.getPrefWidth() + background.getLeftWidth() + background.getRightWidth()
				)
		);
		return result;
	}

	@Override
	public boolean handle(Event event) {
		Actor target = event.getListenerActor();
		if (event instanceof ChangeListener.ChangeEvent) {
			Event newEvent=null;
			if (target == closeButton) {
				newEvent = Pools.obtain(Fonts.CloseEvent.class);
			} else if (target == buyButton) {
				// Adds one booster, subtracts its price in crystals and flushes preferences so the
				// purchase is saved, then refreshes the count text.
				booster.addCount(1,true);
				Prefs.subtractResource("crystal",booster.getPriceValue());
				Prefs.flushPrefs();
				countLabel.setText(
						String.format(
								Assets.mapTextBundle().get("boosters_panel_count"),
								booster.getCount()));

				// Checks again against the new balance; with a price of 50 and 80 crystals before
				// the purchase, 30 remain, so the button gives way to the not-enough label and the
				// price turns red.
				if (booster.getPriceValue()>Prefs.createResourceItem("crystal").getCount()) {
					content.removeActor(buyButton);
					content.addActor(notEnoughLabel);
					// The shared style is changed in place, and the label is invalidated so it
					// redraws with the new colour.
					priceLabel.getStyle().fontColor= Color.RED;
					priceLabel.invalidate();
				}
				newEvent = Pools.obtain(BoosterBoughtEvent.class);
			} else {
				return false;
			}
			// The event goes back to the pool as soon as fire returns, so listeners must not keep
			// a reference to it.
			fire(newEvent);
			Pools.free(newEvent);
			return true;
		}
		return false;
	}

	@Override
	public void layout() {
		float width = getWidth();
		float height=getHeight();
		// The content spans the whole panel and is centred by the VerticalGroup, the title fills
		// the top border strip, and the close button sits in the top-right corner.
		content.setBounds(0, 0, width, height);
		content.validate();
		backgroundImage.setBounds(0, 0, width, height);
		backgroundImage.validate();
		nameLabel.setBounds(0, height - background.getTopHeight(), width, background.getTopHeight());
		nameLabel.validate();
		closeButton.setPosition(width - closeButton.getWidth(),
				height - closeButton.getHeight());
		closeButton.validate();
	}

	@Override
	public void setScale(float scaleXY) {
		// Children are laid out at the current size before the scale is applied.
		layout();
		super.setScale(scaleXY);
	}

	/**
	 * Carries no data and only signals that a purchase went through.
	 */
	static class BoosterBoughtEvent extends Event {

	}
}
