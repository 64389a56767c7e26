/*
 * Provides a dialog that shows every baby shop item as a scrollable carousel of buttons with arrow
 * and close controls, plus nested panels for showing and buying a single item. ItemListDialog
 * builds one BabyItemButton per item and preselects the one that is identical to the given item.
 * It turns carousel and button events into its own ItemSelectedEvent or a Fonts.CloseEvent, and
 * shows each arrow only while the carousel reports that it can scroll that way. ItemPanel is the
 * shared panel frame, and its constructor calls populate before a subclass constructor body runs.
 * BuyItemPanel appends a price block checked against owned resources and fires a PurchaseEvent
 * with copies of the costs when its buy button is pressed.
 */
package app.screens;

import ui.LabeledImageButton;
import ui.MultiStateImageButton;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.BabyShopItem;
import com.oblanix.bubbles.ButtonCarousel;
import com.oblanix.bubbles.BabyItemButton;
import com.oblanix.bubbles.CostItem;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.ItemDef;
import com.oblanix.bubbles.ResourceItem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import java.util.HashMap;

public class ItemListDialog extends WidgetGroup implements EventListener {
	private final MultiStateImageButton leftArrow;
	private final MultiStateImageButton rightArrow;
	private final Image backgroundImage;
	private final NinePatch background;
	private final Label titleLabel;
	private final MultiStateImageButton closeButton;
	private final ButtonCarousel itemList;
	private final Drawable passiveDrawable;
	private final Drawable pressDrawable;
	private final Drawable activeDrawable;
	private final Array<CostItem> items;
	private final Array<CostItem> startingItems = new Array<>();
	/**
	 * Holds the button whose item is the same instance as the constructor's select argument, or
	 * null when select is null or nothing matched.
	 */
	private BabyItemButton selectedButton;

	public ItemListDialog(Array<CostItem> costItems, BabyShopItem select) {
		this.items = costItems;
		// Starting items
		startingItems.add(new ResourceItem(ItemDef.findById(ItemDef.RESOURCE, "amber")));
		startingItems.add(new ResourceItem(ItemDef.findById(ItemDef.RESOURCE, "crystal")));

		Texture backTexture = Assets.loadTexture("interface/res_place.png");
		backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Uses the same one-third border split as the other panels; these borders set the title
		// strip height and the side padding used by getMaxWidth and layout.
		int regionSize = backTexture.getWidth() / 3;
		background = new NinePatch(backTexture, regionSize, regionSize, regionSize, regionSize);
		backgroundImage = new Image(background);
		addActor(backgroundImage);

		leftArrow = MultiStateImageButton.createFromOne("interface/controls/arrow_left.png");
		leftArrow.addListener(this);
		addActor(leftArrow);
		
		rightArrow =MultiStateImageButton.createFromOne("interface/controls/arrow_right.png");
		rightArrow.addListener(this);
		addActor(rightArrow);

		I18NBundle textBundle = Assets.mapTextBundle();
		String titleStr = textBundle.get("baby_items_title");
		titleLabel = new Label(titleStr,new Label.LabelStyle(Fonts.getTitleFont(), Color.WHITE));
		titleLabel.setAlignment(Align.center);
		titleLabel.setFontScaleY(0.8f);
		addActor(titleLabel);

		closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
		closeButton.addListener(this);
		addActor(closeButton);

		// Three nine-patch backgrounds for the item buttons' passive, pressed and active states,
		// each split into thirds of its own texture width.
		Texture btnBackTexture = Assets.loadTexture("interface/passive_place.png");
		btnBackTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		int drawableSize = btnBackTexture.getWidth() / 3;
		passiveDrawable = new NinePatchDrawable(new NinePatch(btnBackTexture, drawableSize, drawableSize, drawableSize, drawableSize));

		btnBackTexture = Assets.loadTexture("interface/press_place.png");
		btnBackTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		drawableSize = btnBackTexture.getWidth() / 3;
		pressDrawable = new NinePatchDrawable(new NinePatch(btnBackTexture, drawableSize, drawableSize, drawableSize, drawableSize));

		btnBackTexture = Assets.loadTexture("interface/active_place.png");
		btnBackTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		drawableSize = btnBackTexture.getWidth() / 3;
		activeDrawable = new NinePatchDrawable(new NinePatch(btnBackTexture, drawableSize, drawableSize, drawableSize, drawableSize));

		Array<BabyShopItem> caveItems = BabyShopItem.getAll();
		Array<Button> buttons = new Array<>(caveItems.size);
		for (BabyShopItem caveItem : caveItems) {
			BabyItemButton button = BabyItemButton.create(caveItem, passiveDrawable, pressDrawable, activeDrawable);
			buttons.add(button);
			// Matching is by identity, so select must be the very instance that
			// BabyShopItem.getAll returns, not an equal copy; if several buttons matched, each
			// would be marked selected but only the last would be remembered.
			if (select != null && button.getItem() == select) {
				button.setSelected(true);
				selectedButton = button;
			}
		}

		// Every entry in buttons is a BabyItemButton, which is what makes the cast in handle hold.
		itemList = new ButtonCarousel(buttons, false);
		itemList.setupGestures();
		if (selectedButton != null) {
			itemList.setInitialSelection(selectedButton);
		}
		// The dialog listens on the carousel for its ScrollEvent and ItemSelectedEvent, both
		// handled in handle.
		itemList.addListener(this);
		addActor(itemList);
	}

	/**
	 * Notifies listeners that an item was selected in the list
	 */
	private void fireItemSelected(BabyItemButton button) {
		// The item is set before fire so listeners can read it while fire runs. Pools.free is called
		// only after fire has returned.
		ItemSelectedEvent event = Pools.obtain(ItemSelectedEvent.class);
		event.item = button.getItem();
		fire(event);
		Pools.free(event);
	}

	/**
	 * Follows the same obtain, fire and free order as fireItemSelected; the close event carries no
	 * data.
	 */
	private void fireCloseEvent() {
		Fonts.CloseEvent closeEvent = Pools.obtain(Fonts.CloseEvent.class);
		fire(closeEvent);
		Pools.free(closeEvent);
	}

	@Override
	public float getMaxWidth() {
		// The carousel's max width plus both side borders, matching layout, which gives the
		// carousel the width minus those borders.
		return background.getLeftWidth() + itemList.getMaxWidth() + background.getRightWidth();
	}

	@Override
	public float getPrefHeight() {
		// Adds a fixed 6 pixels to the carousel and both borders; with 30-pixel borders and a
		// 100-pixel carousel the preferred height is 166.
		return background.getTopHeight() + itemList.getPrefHeight() + 3 * 2 + background.getBottomHeight();
	}

	@Override
	public boolean handle(Event event) {
		if (event instanceof ChangeListener.ChangeEvent) {
			Actor target = event.getListenerActor();
			if (target == closeButton) {
				fireCloseEvent();
				return true;
			} else if (target == leftArrow) {
				if (itemList != null) {
					itemList.scrollPrevious();
				}
				return true;
			} else if (target == rightArrow) {
				if (itemList != null) {
					itemList.scrollNext();
				}
				return true;
			}
		} else if (event instanceof ButtonCarousel.ScrollEvent) {
			if (event.getListenerActor() == itemList) {
				// Each arrow is visible only while the carousel's event says scrolling in that
				// direction is possible.
				leftArrow.setVisible(((ButtonCarousel.ScrollEvent) event).canScrollPrevious);
				rightArrow.setVisible(((ButtonCarousel.ScrollEvent) event).canScrollNext);
				return true;
			}
		} else if (event instanceof ButtonCarousel.ItemSelectedEvent) {
			if (event.getListenerActor() == itemList) {
				// This cast holds because the carousel was built only from BabyItemButtons in the
				// constructor.
				fireItemSelected((BabyItemButton) ((ButtonCarousel.ItemSelectedEvent) event).item);
				return true;
			}
		}
		// Matched events return true, which marks them handled in scene2d; anything else returns
		// false.
		return false;
	}

	@Override
	public void layout() {
		float width = getWidth();
		float height = getHeight();
		backgroundImage.setBounds(0, 0, width, height);
		backgroundImage.validate();
		// The carousel and both arrows share this vertical centre.
		float elementY = height / 2;

		// The list gets the width left between the background's left and right borders, centred at
		// mid height.
		float listWidth = width - background.getLeftWidth() - background.getRightWidth();
		itemList.setSize(listWidth, itemList.getPrefHeight());
		itemList.setPosition(width / 2, elementY, Align.center);
		itemList.validate();

		// The arrows sit 10 pixels inside the left and right edges and are aligned by their outer
		// side.
		leftArrow.setPosition(0 + 10, elementY, Align.left);
		leftArrow.validate();

		rightArrow.setPosition(width - 10, elementY, Align.right);
		rightArrow.validate();

		if (titleLabel != null) {
			// The title fills a strip at the top that is as tall as background.getTopHeight().
			titleLabel.setBounds(0, height - background.getTopHeight(), width, background.getTopHeight());
			titleLabel.validate();
		}
		// The close button's top-right corner is placed on the dialog's top-right corner.
		closeButton.setPosition(width - closeButton.getWidth(), height - closeButton.getHeight());
		closeButton.validate();
	}

	@Override
	public void setScale(float scaleXY) {
		if (titleLabel != null) {
			// Keeps the title's vertical scale at 0.8 of its horizontal scale, the ratio set in
			// the constructor; a scale of 1.5 gives 1.5 by 1.2.
			titleLabel.setFontScale(scaleXY, scaleXY * 0.8f);
		}
		// Children are laid out at the current size before the scale is applied.
		layout();
		super.setScale(scaleXY);
	}

	/**
	 * item is set before firing and the event is freed right after, so listeners should read item
	 * while fire is running.
	 */
	public static class ItemSelectedEvent extends Event {
		public BabyShopItem item;
	}

	/**
	 * onConfirm fills items with a newly built array of copies, so a listener can keep that array
	 * after the event is freed.
	 */
	public static class PurchaseEvent extends Event {
		public Array<CostItem> items;
		public BabyShopItem item;
	}

	public static class BuyItemPanel extends ItemPanel {
		/**
		 * Passes true for allowSell; by now the super constructor has run populate, so content
		 * already holds the icon block, and the price block is appended after it.
		 */
		public BuyItemPanel(BabyShopItem babyShopItem, Array<CostItem> itemsWithCounts, Array<CostItem> allAmber) {
			super(babyShopItem, true, itemsWithCounts);
			Label priceLabel;
			if (items != null && items.size > 0) {
				// Builds an id-keyed map of owned resources from allAmber so each cost can be
				// checked against one entry; a cost whose id is missing counts as unaffordable.
				HashMap<String, CostItem> cave_chart = CostItem.toMergedMap(allAmber);
				boolean baby_can_be_bought = true;
				Table priceBlock = new Table();
				priceBlock.padTop(-10);
				for (CostItem ai : items) {
					Texture iconTexture = ai.getImage();
					Image icon = new Image(iconTexture);
					priceBlock.add(icon).size(iconTexture.getWidth(), iconTexture.getHeight());
					Color color = Color.BLACK;
					CostItem chart = cave_chart.get(ai.id);
					// A cost of 5 against 3 owned turns that price red and blocks the buy button,
					// yet every cost is still listed.
					if (chart == null || chart.getCount() < ai.getCount()) {
						baby_can_be_bought = false;
						color = Color.RED;
					}
					priceLabel = new Label(ai.getCount() + "",
							new Label.LabelStyle(Fonts.getTextFont(), color));
					priceBlock.add(priceLabel).height(iconTexture.getHeight()).spaceRight(30);
				}
				content.addActor(priceBlock);

				if (baby_can_be_bought) {
					buyButton = LabeledImageButton.create(
							"interface/controls/v_button_gold.png",
							"interface/controls/v_button_cyan.png"
					);
					buyButton.setText("buy_title");
					buyButton.addListener(this);
					// The buy button is added to the panel, not to content, so ItemPanel.layout
					// places it at the bottom of the background; returning skips the shared label
					// code, so an affordable item shows no extra text.
					addActor(buyButton);
					return;
				} else {
					String notEnoughAmber = Assets.mapTextBundle().get("not_enough_res");
					priceLabel = new Label(notEnoughAmber,
							new Label.LabelStyle(Fonts.getTextFont(), Color.BLACK));
				}
			} else if (babyShopItem.isFree()) {
				return;
			} else {
				// With no costs and an item that is not free, the cave_item_bought text is shown
				// in the green title font.
				String alreadyHaveAnimalAmber = Assets.mapTextBundle().get("cave_item_bought");
				priceLabel = new Label(alreadyHaveAnimalAmber,
						new Label.LabelStyle(Fonts.getTitleFont(), Color.GREEN));
				priceLabel.setFontScaleY(0.8f);
			}
			priceLabel.setAlignment(Align.center);
			content.addActor(priceLabel);
		}

		@Override
		void onConfirm() {
			// Does nothing when there are no costs; otherwise each cost becomes a new ResourceItem
			// with the same item and count, so the event's array is separate from the panel's
			// items.
			if (items != null && items.size > 0) {
				Array<CostItem> toSpend = new Array<>(items.size);
				for (CostItem costItem : items) {
					toSpend.add(new ResourceItem(costItem.item, costItem.getCount()));
				}
				PurchaseEvent event = Pools.obtain(PurchaseEvent.class);
				event.items = toSpend;
				event.item = item;
				fire(event);
				Pools.free(event);
			}
		}

		@Override
		void populate() {
			// Runs inside the ItemPanel constructor, so only fields set there before the call
			// (item, items, allowSell, content, descriptionLabel) can be used.
			BabyShopItem item = this.item;
			I18NBundle textBundle = Assets.mapTextBundle();
			// The panel's title text is looked up in the bundle using the item's id as the key.
			descriptionLabel.setText(textBundle.get(this.item.id));

			Texture iconTexture;

			Stack stack = new Stack();
			Table itemIconBlock = new Table();
			iconTexture = Assets.loadTexture(item.getImagePath());
			Image icon = new Image(iconTexture);
			float height = iconTexture.getHeight();
			itemIconBlock.add(icon).size(iconTexture.getWidth(), height);
			int amberValue = item.getAmberBonus();
			// The bonus label appears only for a positive bonus, next to the icon at the icon's
			// height with 10 pixels of left padding.
			if (amberValue > 0) {
				String amberBoost = String.format(textBundle.get("cave_item_amber_bonus"), amberValue);
				Label amber_boost = new Label(amberBoost,
						new Label.LabelStyle(Fonts.getTextFont(), Color.BLACK));
				itemIconBlock.add(amber_boost).height(height).padLeft(10);
			}

			stack.add(itemIconBlock);
			content.addActor(stack);

			// This heading is shown only when there are costs, and it sits above the price block
			// that the BuyItemPanel constructor appends later.
			if (items != null && items.size > 0) {
				String sellPrice = Assets.mapTextBundle().get("sell_price");
				Label label = new Label(sellPrice,
						new Label.LabelStyle(Fonts.getTextFont(), Color.BLACK));
				label.setAlignment(Align.center);
				content.addActor(label);
			}
		}
	}

	/**
	 * Subclass constructor bodies run after populate, so anything populate adds to content comes
	 * before what they add.
	 */
	public static abstract class ItemPanel extends WidgetGroup implements EventListener {
		protected final Label descriptionLabel;
		protected final NinePatch background;
		/*package*/ final Array<CostItem> items;
		/*package*/ final BabyShopItem item;
		/*package*/ final boolean allowSell;
		private final MultiStateImageButton closeButton;
		private final Image backgroundImage;
		/**
		 * Null unless a subclass creates it; getPrefHeight and layout reserve half its height only
		 * when it is set, and handle sends its change events to onConfirm.
		 */
		LabeledImageButton buyButton;
		VerticalGroup content;

		/*package*/ ItemPanel(BabyShopItem babyShopItem, boolean allowSell, Array<CostItem> items) {
			this.item = babyShopItem;
			this.allowSell = allowSell;
			this.items = items;

			Texture backTexture = Assets.loadTexture("interface/res_place.png");
			backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			int regionSize = backTexture.getWidth() / 3;
			background = new NinePatch(backTexture, regionSize, regionSize, regionSize, regionSize);
			backgroundImage = new Image(background);
			addActor(backgroundImage);

			// Starts empty; populate supplies the text.
			String captionStr = "";
			descriptionLabel = new Label(captionStr, new Label.LabelStyle(Fonts.getTitleFont(), Color.WHITE));
			descriptionLabel.setAlignment(Align.center);
			descriptionLabel.setFontScaleY(0.8f);
			addActor(descriptionLabel);

			content = new VerticalGroup();
			content.center();
			addActor(content);

			closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
			closeButton.addListener(this);
			addActor(closeButton);

			populate();
		}

		public BabyShopItem getItem() {
			return item;
		}

		/**
		 * Called when user confirms 'buy' action
		 */
		abstract void onConfirm();

		@Override
		public float getPrefHeight() {
			// For example, 200 of content, 60 of borders, a 60-pixel buy button and a scale of 1
			// give 200 + 60 + 30 + 10 = 300.
			float result = content.getPrefHeight() + background.getTopHeight() + background.getBottomHeight();
			if (buyButton != null) {
				result += buyButton.getPrefHeight() / 2;
			}
			return result + getScaleX() * 10;
		}

		/**
		 * Add additional content items to dialog
		 */
		abstract void populate();

		@Override
		public float getPrefWidth() {
			// As in the booster panel, the width is never less than the height, so the panel is at
			// least square.
			float result = Math.max(getPrefHeight(),
					Math.max(
							content.getPrefWidth() + background.getLeftWidth() + background.getRightWidth() + 20,
							descriptionLabel.getPrefWidth() + background.getLeftWidth() + background.getRightWidth()
					)
			);
			return result;
		}

		@Override
		public boolean handle(Event event) {
			if (event instanceof ChangeListener.ChangeEvent) {
				Actor target = event.getListenerActor();
				if (target == buyButton) {
					onConfirm();
					return true;
				} else if (target == closeButton) {
					Fonts.CloseEvent closeEvent = Pools.obtain(Fonts.CloseEvent.class);
					fire(closeEvent);
					Pools.free(closeEvent);
					return true;
				}
			}
			return false;
		}

		@Override
		public void layout() {
			float width = getWidth();
			float height = getHeight();

			// Works in scaled units: the width is multiplied by the scale up front and the height
			// wherever it is used, and the background is centred within the scaled width.
			float scale = getScaleX();

			width *= scale;
			float halfWidth = width / 2;

			float verticalInsets = 0;
			if (buyButton != null) {
				verticalInsets = buyButton.getPrefHeight() / 2;
			}

			content.space(10 * scale);
			// Content starts half a buy button's height above the bottom, leaving room for the
			// button below it.
			content.setBounds(0, verticalInsets, width, height * scale - verticalInsets);
			content.validate();

			// The close button is pushed a sixth of its width past the background's top-right
			// corner.
			float delta = closeButton.getWidth() / 6;

			// The background is the wider of the content plus borders and 20 scaled pixels, or the
			// title plus room for two close buttons.
			float dialogWidth = Math.max(content.getPrefWidth() + background.getLeftWidth() + background.getRightWidth() + 10f * 2 * scale,
					descriptionLabel.getPrefWidth() + 2 * closeButton.getWidth());

			backgroundImage.setBounds((this.getWidth() - dialogWidth) * this.getScaleX() / 2,

					(this.getHeight() - height) * this.getScaleX() / 2,
					dialogWidth * this.getScaleX(), height * this.getScaleX());
			backgroundImage.validate();

			descriptionLabel.setBounds(0, (this.getHeight() * 2 / 2 - background.getTopHeight()) * this.getScaleX(),
					width, background.getTopHeight() * this.getScaleX());
			descriptionLabel.validate();

			closeButton.setPosition((this.getWidth() + dialogWidth) * this.getScaleX() / 2 - closeButton.getWidth() + delta,
					this.getHeight() * 2 * this.getScaleX() / 2 - closeButton.getHeight() + delta);
			closeButton.validate();

			// The buy button's bottom edge sits 10 scaled pixels above the background's bottom,
			// centred on halfWidth.
			float buttonY = backgroundImage.getY() + 10f * scale;
			if (buyButton != null) {
				buyButton.setPosition(halfWidth, buttonY, Align.bottom);
				buyButton.setSize(buyButton.getPrefWidth(), buyButton.getPrefHeight());
				buyButton.validate();
			}
		}
	}
}
