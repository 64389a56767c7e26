/*
 * Builds a shop panel: a nine-patch background with a centered title image on its top edge and a
 * row of four cards. One card is for watching a rewarded video and three are gem packs of 50, 150
 * and 400. Each card's button carries an action code and has this panel as listener, and handle
 * fires a pooled Fonts.CloseEvent and then maps the code to a GameScreen call. The ad card starts
 * disabled unless a rewarded video is loaded and may show a cooldown countdown. It is re-enabled
 * from act when gameState.consumePending(1) returns true. ThankYouPanel builds a separate card
 * showing a pack's picture, count and bonus.
 */
package app.screens;

import ui.LabeledImageButton;
import ui.TimedLabelButton;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.GameScreen;
import com.oblanix.bubbles.ItemDef;
import com.oblanix.bubbles.ResourceItem;
import com.oblanix.bubbles.Prefs;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Pools;

public class ShopPanel extends WidgetGroup implements EventListener {

	/**
	 * Supplies product state, button labels and the ad and product actions that the buttons
	 * trigger.
	 */
	private final GameScreen gameState;
	
	private final NinePatch shopBackground;
	private final Image backgroundImage;
	private final HorizontalGroup gemsRow;
	private final Image titleImage;
	
	private final WatchAdButton adButton;
	
	ShopPanel(GameScreen gameState) {
		this.gameState = gameState;
		
		// Read once; nothing in this class changes the gem buttons' disabled state after
		// construction.
		boolean shopvisible = gameState.isProductLoaded();
		
		Texture background = Assets.loadTexture("interface/shop/shop_place01.png");
		background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Borders are a third of the texture width on every side, so a 90 px wide texture gives 30
		// px borders.
		int borderedge = background.getWidth() / 3;
		
		this.shopBackground = new NinePatch(background, borderedge, borderedge, borderedge, borderedge);
		this.backgroundImage = new Image(this.shopBackground);
		this.addActor(this.backgroundImage);
		
		this.gemsRow = new HorizontalGroup();
		this.gemsRow.space(10.0f);
		
		Texture gemBonusBack = Assets.loadTexture("interface/shop/shop_place02.png");
		gemBonusBack.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		ItemDef gemDef = ItemDef.findById(ItemDef.RESOURCE, "crystal");
		// Used only for its image, which serves as the star icon on every card.
		ResourceItem gemStack = new ResourceItem(gemDef);

		String bonusStr = Assets.mapTextBundle().get("bonus_str");

		// The last argument is stored with setActionCode and read back in handle() as the action
		// code. Here 0 means the ad button, and 1 to 3 mean the gem buttons below.
		this.adButton = new WatchAdButton(gemBonusBack, gemStack.getImage(), bonusStr, 1, this, 0);
		this.adButton.setDisabled(!gameState.isRewardedVideoLoaded());
		this.gemsRow.addActor(this.adButton);
		
		// Each gem card passes a picture file, a gem count, a bonus count and a button label from
		// gameState. A bonus of 0, as here, hides the card's bonus row.
		GemButton gems50 = new GemButton(gemBonusBack, "shop_gems01.png", gemStack.getImage(), bonusStr, 50, 0, gameState.getProductTitle(), this, 1);
		gems50.setDisabled(!shopvisible);
		this.gemsRow.addActor(gems50);
		
		GemButton gems150 = new GemButton(gemBonusBack, "shop_gems02.png", gemStack.getImage(), bonusStr, 150, 15, gameState.getProductSubtitle(), this, 2);
		gems150.setDisabled(!shopvisible);
		this.gemsRow.addActor(gems150);
		
		GemButton gems400 = new GemButton(gemBonusBack, "shop_gems03.png", gemStack.getImage(), bonusStr, 400, 60, gameState.getProductIconName(), this, 3);
		gems400.setDisabled(!shopvisible);
		this.gemsRow.addActor(gems400);
		
		this.addActor(this.gemsRow);
		
		I18NBundle source = Assets.fileTextBundle();
		
		Texture title = Assets.loadTexture("interface/shop/" + source.get("shop_title"));
		title.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		this.titleImage = new Image(title);
		this.addActor(this.titleImage);
	}
	
	/**
	 * Fired on each handled button click, before the action runs. The pooled event is freed once
	 * fire returns, so listeners must not hold on to it.
	 */
	private void fireShopEvent() {
		Fonts.CloseEvent event = Pools.obtain(Fonts.CloseEvent.class);
		this.fire(event);
		Pools.free(event);
	}
	
	@Override
	public void act(float delta) {
		// Polls every frame, but only while the ad button is disabled. A true result from
		// consumePending(1) re-enables it, which also sets its text back.
		super.act(delta);
		
		if (this.adButton.isDisabled()) {
			if(gameState.consumePending(1)){
				this.adButton.setDisabled(false);
			}
		}
	}
	
	@Override
	public float getPrefHeight() {
		// Only two thirds of each nine-patch border is counted, so the row overlaps the border
		// edges. For example, 30 px top and bottom borders add 20 + 20 to the row height and half
		// the title height.
		return (this.shopBackground.getTopHeight() * 2.0f) / 3.0f + this.gemsRow.getPrefHeight() + (this.shopBackground.getBottomHeight() * 2.0f) / 3.0f + this.titleImage.getPrefHeight() / 2.0f;
	}
	
	@Override
	public float getPrefWidth() {
		return (this.shopBackground.getLeftWidth() * 2.0f) / 3.0f + this.gemsRow.getPrefWidth() + (this.shopBackground.getRightWidth() * 2.0f) / 3.0f;
	}
	
	@Override
	public boolean handle(Event event) {
		// The panel is registered as a listener on every button, so getListenerActor() is the
		// clicked button. Its action code is the one set in the constructor.
		if (event instanceof ChangeListener.ChangeEvent) {
			Actor actor = event.getListenerActor();
			if (actor instanceof LabeledImageButton) {
				// The close event is fired before the switch, so it goes out for every
				// LabeledImageButton click. Codes the switch does not match still return true.
				fireShopEvent();
				
				switch (((LabeledImageButton)actor).getActionCode()) {
				case 0:
					gameState.showRewardedVideoAd();
					return true;
				case 1:
					gameState.activateProduct();
					return true;
				case 2:
					gameState.showProduct();
					return true;
				case 3:
					gameState.hideProduct();
					return true;
				case 4:
					gameState.resetProduct();
					return true;
				}
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void layout() {
		float left = 0.0f;
		float bottom = 0.0f;
		float width = this.getWidth();
		float height = this.getHeight();
		
		// Half the title sits above the background. For example, height 400 and a 60 px title give
		// an anchor of 370, a background from 0 to 370, and a title centered on 370, from 340 to
		// 400, at its own preferred width.
		float titleAnchor = height - this.titleImage.getPrefHeight() / 2.0f;
		
		this.backgroundImage.setBounds(left, bottom, width, titleAnchor - bottom);
		this.backgroundImage.validate();
		
		this.titleImage.setBounds((width - this.titleImage.getPrefWidth()) / 2.0f, titleAnchor - this.titleImage.getPrefHeight() / 2.0f, this.titleImage.getPrefWidth(), this.titleImage.getPrefHeight());
		this.titleImage.validate();
		
		// The row gets its preferred size and is centered horizontally, and vertically within the
		// background area below the anchor.
		this.gemsRow.setBounds((width - this.gemsRow.getPrefWidth()) / 2.0f, (titleAnchor - bottom - this.gemsRow.getPrefHeight()) / 2.0f, this.gemsRow.getPrefWidth(), this.gemsRow.getPrefHeight());
		this.gemsRow.validate();
	}
	
	@Override
	public void setScale(float scaleXY) {
		// Children are positioned from the current width and height before the new scale is
		// applied.
		this.layout();
		super.setScale(scaleXY);
	}
	
	/**
	 * Non-static so onTimeout can reach the outer panel's gameState. It stacks a nine-patch card
	 * holding a text, an ad picture and a bonus row above a timed button.
	 */
	class WatchAdButton extends VerticalGroup implements TimedLabelButton.TimerListener {
		private final TimedLabelButton button;
		private boolean disabled;
		
		/**
		 * textsize becomes the button's action code, not a size, and listener receives the
		 * button's clicks.
		 */
		WatchAdButton(Texture backTexture, Texture starTexture, String bonusStr, int bonus, EventListener listener, int textsize) {
			this.space(10.0f);
			
			I18NBundle maptext = Assets.mapTextBundle();
			
			Stack stack = new Stack();
			int borderedge = backTexture.getWidth() / 3;
			NinePatch background = new NinePatch(backTexture, borderedge, borderedge, borderedge, borderedge);
			Image backImage = new Image(background);
			stack.addActor(backImage);
			
			VerticalGroup content = new VerticalGroup();
			content.space(10.0f);
			
			Label actionLabel = new Label(maptext.get("watch_ad_str"), new Label.LabelStyle(Fonts.getFont(), Color.BLACK));
			actionLabel.setAlignment(Align.center);
			content.addActor(actionLabel);
			
			Texture adImage = Assets.loadTexture("interface/shop/shop_reclam.png");
			adImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			content.addActor(new Image(adImage));
			
			Table bonusTable = new Table();
			Label actionNum = new Label(bonusStr, new Label.LabelStyle(Fonts.getFont(), Color.BLACK));
			bonusTable.add(actionNum).height(starTexture.getHeight());
			Image starImage = new Image(starTexture);
			bonusTable.add(starImage).size(starTexture.getWidth(), starTexture.getHeight());
			
			Label starNum = new Label(String.valueOf(bonus), new Label.LabelStyle(Fonts.getFont(), Color.BLACK));
			bonusTable.add(starNum).height(starTexture.getHeight()).padRight(5.0f);
			
			content.addActor(bonusTable);
			
			bonusTable.setVisible(bonus > 0);
			
			Container<VerticalGroup> container = new Container<VerticalGroup>(content);
			// Top padding is half the top border plus 5 px, sides use the full borders, and the
			// bottom uses half its border.
			container.pad(background.getTopHeight() / 2.0f + 5.0f, background.getLeftWidth(), background.getBottomHeight() / 2.0f, background.getRightWidth());
			
			stack.addActor(container);
			
			this.addActor(stack);
			
			this.button = TimedLabelButton.createTimed("interface/controls/v_button_gold.png", "interface/controls/v_button_cyan.png");
			this.button.applyLabel(maptext.get("watch_str"));
			this.button.addListener(listener);
			this.button.setActionCode(textsize);
			
			this.addActor(this.button);
		}
		
		
		@Override
		public void draw(Batch batch, float parentAlpha) {
			// The disabled shader covers the whole card and its button. It is reset to null
			// afterwards, so later actors draw with the batch's default shader.
			if (this.isDisabled()) {
				batch.setShader(Fonts.Shaders.getDisabledShader());
			}
			
			super.draw(batch, parentAlpha);
			
			if (this.isDisabled()) {
				batch.setShader(null);
			}
		}
		
		public boolean isDisabled() {
			return this.disabled;
		}
		
		@Override
		public void onTimeout() {
			button.setText("loading_str");
			gameState.preloadRewardedVideoAd();
		}
		
		public void setDisabled(boolean disabled) {
			// Acts only when the state flips, so repeated calls do not restart the countdown.
			if (this.disabled != disabled) {
				this.disabled = disabled;
				
				this.button.setDisabled(disabled);
				
				if (!disabled) {
					button.setText("watch_str");
				} else {
					// while the reward cooldown runs, the button shows a countdown
					long cooldown = Prefs.getVideoRewardCooldownLeft();
					if (cooldown > 0) {
						button.startTimer(cooldown, this);
					} else {
						button.setText("loading_str");
					}
				}
			}
		}
	}
	
	/**
	 * Static, as it needs no outer state. The card shows the pack picture, a row with the star and
	 * gem count, and a row with the bonus text, star and bonus count, above a labeled button.
	 */
	static class GemButton extends VerticalGroup {
		private final LabeledImageButton button;
		private boolean disabled;
		
		/**
		 * textsize is stored as the button's action code, which handle switches on; listener
		 * receives the clicks.
		 */
		GemButton(Texture backTexture, String picture, Texture starTexture, String bonusStr, int count, int bonus, String textButton, EventListener listener, int textsize) {
			this.space(10.0f);
			
			Stack stack = new Stack();
			int borderedge = backTexture.getWidth() / 3;
			NinePatch background = new NinePatch(backTexture, borderedge, borderedge, borderedge, borderedge);
			Image backImage = new Image(background);
			stack.addActor(backImage);
			
			VerticalGroup content = new VerticalGroup();
			
			Texture actionImage = Assets.loadTexture("interface/shop/" + picture);
			actionImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			content.addActor(new Image(actionImage));
			
			Table bonusTableR = new Table();
			
			Image starImageR = new Image(starTexture);
			bonusTableR.add(starImageR).size(starTexture.getWidth(), starTexture.getHeight());
			
			Label actionNumR = new Label(String.valueOf(count), new Label.LabelStyle(Fonts.getFont(), Color.BLACK));
			bonusTableR.add(actionNumR).height(starTexture.getHeight()).padRight(5.0f);
			
			content.addActor(bonusTableR);
			
			Table bonusTableL = new Table();
			
			Label actionL = new Label(bonusStr, new Label.LabelStyle(Fonts.getFont(), Color.BLACK));
			bonusTableL.add(actionL).height(starTexture.getHeight());
			
			Image starImageL = new Image(starTexture);
			bonusTableL.add(starImageL).size(starTexture.getWidth(), starTexture.getHeight());
			
			Label starNumL = new Label(String.valueOf(bonus), new Label.LabelStyle(Fonts.getFont(), Color.BLACK));
			bonusTableL.add(starNumL).height(starTexture.getHeight()).padRight(5.0f);
			
			content.addActor(bonusTableL);
			
			bonusTableL.setVisible(bonus > 0);
			
			Container<VerticalGroup> container = new Container<VerticalGroup>(content);
			// Full top border as padding, but half of each of the other borders.
			container.pad(background.getTopHeight(), background.getLeftWidth() / 2.0f, background.getBottomHeight() / 2.0f, background.getRightWidth() / 2.0f);
			
			stack.addActor(container);
			
			this.addActor(stack);
			
			this.button = LabeledImageButton.create("interface/controls/v_button_gold.png", "interface/controls/v_button_cyan.png");
			this.button.applyLabel(textButton);
			this.button.addListener(listener);
			this.button.setActionCode(textsize);
			// With a null or empty label, the button width is set to 200 so it still gets a width.
			if(textButton == null || textButton.length() == 0){
				this.button.setWidth(200);
			}
			
			this.addActor(this.button);
		}
		
		
		@Override
		public void draw(Batch batch, float parentAlpha) {
			if (this.isDisabled()) {
				batch.setShader(Fonts.Shaders.getDisabledShader());
			}
			
			super.draw(batch, parentAlpha);
			
			if (this.isDisabled()) {
				batch.setShader(null);
			}
		}
		
		public boolean isDisabled() {
			return this.disabled;
		}
		
		public void setDisabled(boolean disabled) {
			if (this.disabled != disabled) {
				this.disabled = disabled;
				this.button.setDisabled(disabled);
			}
		}
	}
	
	/**
	 * Builds the same card layout as GemButton, without any button, inside a shop background with
	 * a thank-you line above it. picture is a file name under interface/shop/.
	 */
	public static class ThankYouPanel extends Stack {
		
		ThankYouPanel(String picture, int count, int bonus) {
			Texture background = com.oblanix.bubbles.Assets.loadTexture("interface/shop/shop_place01.png");
			background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			int borderedge = background.getWidth() / 3;
			
			NinePatch ninePatch = new NinePatch(background, borderedge, borderedge, borderedge, borderedge);
			this.addActor(new Image(ninePatch));
			
			VerticalGroup content = new VerticalGroup();
			content.space(10.0f);
			
			Container<VerticalGroup> container = new Container<VerticalGroup>(content);
			// Inner padding is two thirds of each border, the same share ShopPanel counts in its
			// preferred size.
			container.pad(ninePatch.getTopHeight() * 2.0f / 3.0f, ninePatch.getLeftWidth() * 2.0f / 3.0f, ninePatch.getBottomHeight() * 2.0f / 3.0f, ninePatch.getRightWidth() * 2.0f / 3.0f);
			
			this.addActor(container);
			
			I18NBundle map = Assets.mapTextBundle();
			
			Label thanks = new Label(map.get("thank_you"), new Label.LabelStyle(Fonts.getFont(), Color.BLACK));
			thanks.setAlignment(Align.center);
			thanks.setFontScaleY(0.8f);
			content.addActor(thanks);
			
			Texture gemBonusBack = com.oblanix.bubbles.Assets.loadTexture("interface/shop/shop_place02.png");
			gemBonusBack.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			
			ItemDef gemDef = ItemDef.findById(ItemDef.RESOURCE, "crystal");
			ResourceItem gemStack = new ResourceItem(gemDef);
			
			Texture starTexture = gemStack.getImage();
			
			String bonusStr = map.get("bonus_str");
			
			Stack stack = new Stack();
			int stackborderedge = gemBonusBack.getWidth() / 3;
			NinePatch cardBackground = new NinePatch(gemBonusBack, stackborderedge, stackborderedge, stackborderedge, stackborderedge);
			Image backImage = new Image(cardBackground);
			stack.addActor(backImage);
			
			VerticalGroup cardContent = new VerticalGroup();
			
			Texture actionImage = Assets.loadTexture("interface/shop/" + picture);
			actionImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			cardContent.addActor(new Image(actionImage));
			
			Table bonusTableR = new Table();
			
			Image starImageR = new Image(starTexture);
			bonusTableR.add(starImageR).size(starTexture.getWidth(), starTexture.getHeight());
			
			Label actionNumR = new Label(String.valueOf(count), new Label.LabelStyle(Fonts.getFont(), Color.BLACK));
			bonusTableR.add(actionNumR).height(starTexture.getHeight()).padRight(5.0f);
			
			cardContent.addActor(bonusTableR);
			
			Table bonusTableL = new Table();
			
			Label actionL = new Label(bonusStr, new Label.LabelStyle(Fonts.getFont(), Color.BLACK));
			bonusTableL.add(actionL).height(starTexture.getHeight());
			
			Image starImageL = new Image(starTexture);
			bonusTableL.add(starImageL).size(starTexture.getWidth(), starTexture.getHeight());
			
			Label starNumL = new Label(String.valueOf(bonus), new Label.LabelStyle(Fonts.getFont(), Color.BLACK));
			bonusTableL.add(starNumL).height(starTexture.getHeight()).padRight(5.0f);
			
			cardContent.addActor(bonusTableL);
			
			// The bonus row is hidden when bonus is 0 or less.
			bonusTableL.setVisible(bonus > 0);
			
			Container<VerticalGroup> cardContainer = new Container<VerticalGroup>(cardContent);
			// Half of each card border on all four sides, unlike GemButton, which pads by the full
			// top border.
			cardContainer.pad(cardBackground.getTopHeight() / 2.0f, cardBackground.getLeftWidth() / 2.0f, cardBackground.getBottomHeight() / 2.0f, cardBackground.getRightWidth() / 2.0f);
			
			stack.addActor(cardContainer);
			
			content.addActor(stack);
		}
		
	}
}
