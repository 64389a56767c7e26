/*
 * Builds a cave shop popup: a nine-patch frame holding a carousel of every non-free cave item,
 * scroll arrows, a title and a close button, plus detail panels that show one item and let the
 * user pay for it. The widget is its own listener on its children. Arrow clicks scroll the
 * carousel, carousel scroll events show or hide the arrows, a carousel selection is re-fired as
 * ItemSelectEvent, and the close button fires Fonts.CloseEvent. ItemPanel lays out a frame, name,
 * content group, close button and optional action button, and calls buildContent from its
 * constructor. Every event is taken from Pools, fired synchronously and freed at once.
 */
package app.screens;

import ui.LabeledImageButton;
import ui.MultiStateImageButton;

import com.oblanix.bubbles.ButtonCarousel;
import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.CaveItem;
import com.oblanix.bubbles.CaveShopButton;
import com.oblanix.bubbles.CostItem;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.ItemDef;
import com.oblanix.bubbles.ResourceItem;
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
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Pools;

import java.util.HashMap;

/**
 * Registered as listener on the arrows, close button and carousel; handle tells them apart by the
 * event's listener actor.
 */
public class CaveItemsWidget extends WidgetGroup implements EventListener {

  /**
   * Fired upward when the carousel selection changes; item is the CaveItem of the chosen button,
   * and the pooled instance is only valid during fire.
   */
  public static class ItemSelectEvent extends Event {
    public CaveItem item;
  }

  /**
   * Fired by BuyItemPanel's action; items holds new ResourceItem copies of the panel's cost
   * entries, and item is the panel's CaveItem.
   */
  public static class SellEvent extends Event {
    public CaveItem item;
    public Array<CostItem> items;
  }

  /**
   * Filled once in the constructor with an amber and a crystal resource entry.
   */
  private final Array<CostItem> rewards = new Array<CostItem>();

  private final Array<CostItem> items;

  /**
   * Its border widths also give the preferred size and the carousel's inner width in layout.
   */
  private final NinePatch background;

  private final Image backgroundImage;

  private final MultiStateImageButton leftArrow;

  private final MultiStateImageButton rightArrow;

  private final Label title;

  private final MultiStateImageButton closeButton;

  /**
   * Shared by every carousel button for its passive, pressed and active looks.
   */
  private final Drawable passiveDrawable;
  private final Drawable pressDrawable;
  private final Drawable activeDrawable;
  private final ButtonCarousel itemList;
  /**
   * The button whose item is the constructor's selectedItem, or null when none matched.
   */
  private CaveShopButton selectedButton;

  public CaveItemsWidget(Array<CostItem> items, CaveItem selectedItem) {
    this.items = items;

    rewards.add(new ResourceItem(ItemDef.findById(ItemDef.RESOURCE, "amber")));
    rewards.add(new ResourceItem(ItemDef.findById(ItemDef.RESOURCE, "crystal")));

    Texture t = Assets.loadTexture("interface/res_place.png");
    t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    // Each border is a third of the texture width, so a 96-pixel texture gives 32-pixel borders
    // around a 32-pixel stretchable centre.
    int m = t.getWidth() / 3;
    background = new NinePatch(t, m, m, m, m);
    backgroundImage = new Image(background);
    // Actors draw in the order they are added, so the background goes first and everything later
    // draws on top.
    addActor(backgroundImage);

    leftArrow = MultiStateImageButton.createFromOne("interface/controls/arrow_left.png");
    leftArrow.addListener(this);
    addActor(leftArrow);

    rightArrow = MultiStateImageButton.createFromOne("interface/controls/arrow_right.png");
    rightArrow.addListener(this);
    addActor(rightArrow);

    title = new Label(Assets.mapTextBundle().get("cave_items_title"),
                      new Label.LabelStyle(Fonts.getTitleFont(), Color.WHITE));
    title.setAlignment(Align.center);
    title.setFontScaleY(0.8f);
    addActor(title);

    closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
    closeButton.addListener(this);
    addActor(closeButton);

    t = Assets.loadTexture("interface/passive_place.png");
    t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    m = t.getWidth() / 3;
    passiveDrawable = new NinePatchDrawable(new NinePatch(t, m, m, m, m));

    t = Assets.loadTexture("interface/press_place.png");
    t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    m = t.getWidth() / 3;
    pressDrawable = new NinePatchDrawable(new NinePatch(t, m, m, m, m));

    t = Assets.loadTexture("interface/active_place.png");
    t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    m = t.getWidth() / 3;
    activeDrawable = new NinePatchDrawable(new NinePatch(t, m, m, m, m));

    // Free items are skipped, so the carousel lists only items that cost something.
    Array<CaveItem> allItems = CaveItem.loadAll();

    Array<Button> itemButtons = new Array<Button>(allItems.size);

    for (CaveItem item : allItems) {
      if (!item.isFree()) {
        CaveShopButton button = CaveShopButton.create(item, passiveDrawable, pressDrawable,
                                                        activeDrawable);
        itemButtons.add(button);
        // Matching is by identity, so selectedItem only takes effect when it is the same instance
        // that CaveItem.loadAll returned.
        if (selectedItem != null && button.getItem() == selectedItem) {
          button.setSelected(true);
          this.selectedButton = button;
        }
      }
    }

    itemList = new ButtonCarousel(itemButtons, false);
    itemList.setupGestures();

    // Without a matching button the carousel keeps its default initial selection.
    if (this.selectedButton != null) {
      itemList.setInitialSelection(this.selectedButton);
    }
    // Needed to receive the carousel's ScrollEvent and ItemSelectedEvent in handle.
    itemList.addListener(this);
    addActor(itemList);
  }

  private void fireItemSelected(CaveShopButton button) {
    // The event is freed right after fire returns, so listeners must copy item rather than keep
    // the event.
    ItemSelectEvent ev = Pools.obtain(ItemSelectEvent.class);
    ev.item = button.getItem();
    fire(ev);
    Pools.free(ev);
  }

  private void fireClose() {
    Fonts.CloseEvent ev = Pools.obtain(Fonts.CloseEvent.class);
    fire(ev);
    Pools.free(ev);
  }

  @Override
  public float getMaxWidth() {
    // With 32-pixel borders and a 600-pixel carousel maximum this gives 664.
    return background.getLeftWidth() + itemList.getMaxWidth() + background.getRightWidth();
  }

  @Override
  public float getPrefHeight() {
    // Adds a fixed 6 pixels of slack above the carousel's preferred height and the two borders.
    return background.getTopHeight() + itemList.getPrefHeight() + 6 + background.getBottomHeight();
  }

  @Override
  public boolean handle(Event event) {
    if (event instanceof ChangeListener.ChangeEvent) {
      // The same listener sits on several actors, so the listener actor tells which child the
      // event is passing. A ChangeEvent bubbling up from a carousel button reaches here with the
      // carousel as listener actor and falls through to false.
      Actor target = event.getListenerActor();
      if (target == closeButton) {
        fireClose();
        return true;
      } else if (target == leftArrow) {
        if (itemList != null) itemList.scrollPrevious();
        return true;
      } else if (target == rightArrow) {
        if (itemList != null) itemList.scrollNext();
        return true;
      }
    } else if (event instanceof ButtonCarousel.ScrollEvent) {
      if (event.getListenerActor() == itemList) {
        ButtonCarousel.ScrollEvent se = (ButtonCarousel.ScrollEvent)event;
        // Each arrow is hidden when the carousel can no longer scroll that way.
        leftArrow.setVisible(se.canScrollPrevious);
        rightArrow.setVisible(se.canScrollNext);
        return true;
      }
    }
    else if (event instanceof ButtonCarousel.ItemSelectedEvent) {
      if (event.getListenerActor() == itemList) {
        ButtonCarousel.ItemSelectedEvent se = (ButtonCarousel.ItemSelectedEvent)event;
        // The cast holds because every button handed to the carousel was built by
        // CaveShopButton.create.
        fireItemSelected((CaveShopButton)se.item);
        return true;
      }
      
    }
    // Unhandled events return false so they keep propagating.
    return false;
  }

  @Override
  public void layout() {
    float w = getWidth(), h = getHeight();

    backgroundImage.setBounds(0, 0, w, h);
    backgroundImage.validate();
    // The carousel takes the inner width between the side borders and its own preferred height,
    // centred in the widget.
    itemList.setSize(w - background.getLeftWidth() - background.getRightWidth(),
                     itemList.getPrefHeight());
    itemList.setPosition(w / 2, h / 2, Align.center);
    itemList.validate();

    // position the left/right arrows
    leftArrow.setPosition(10, h / 2, Align.left);
    leftArrow.validate();

    rightArrow.setPosition(w - 10, h / 2, Align.right);
    rightArrow.validate();
    
    if (title != null) {
      // The title fills the top border strip, from h minus the top height up to h.
      title.setBounds(0, h - background.getTopHeight(), w, background.getTopHeight());
      title.validate();
    }
    
    // Places the close button flush in the top-right corner.
    closeButton.setPosition(w - closeButton.getWidth(), h - closeButton.getHeight());
    closeButton.validate();
  }

  @Override
  public void setScale(float scaleXY) {
    if (title != null) {
      // Keeps the 0.8 vertical-to-horizontal font ratio set in the constructor.
      title.setFontScale(scaleXY, 0.8f * scaleXY);
    }
    layout();
    super.setScale(scaleXY);
  }

  /**
   * Base for item detail panels; subclasses fill content in buildContent and react to the action
   * button in fireAction.
   */
  public static abstract class ItemPanel extends WidgetGroup implements EventListener {

    /**
     * Stays null unless a subclass creates it; getPrefHeight and layout both check for null.
     */
    LabeledImageButton actionButton;

    final CaveItem item;

    final boolean interactive;

    final Array<CostItem> items;

    protected final NinePatch background;

    protected final Label nameLabel;

    private final Image backgroundImage;

    VerticalGroup content;

    private final MultiStateImageButton closeButton;

    ItemPanel(CaveItem item, boolean interactive, Array<CostItem> items) {
      this.item = item;
      this.interactive = interactive;
      this.items = items;

      Texture t = Assets.loadTexture("interface/res_place.png");
      t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
      int m = t.getWidth() / 3;
      background = new NinePatch(t, m, m, m, m);
      backgroundImage = new Image(background);
      addActor(backgroundImage);

      nameLabel = new Label("", new Label.LabelStyle(Fonts.getTitleFont(), Color.WHITE));
      nameLabel.setAlignment(Align.center);
      nameLabel.setFontScaleY(0.8f);
      addActor(nameLabel);

      content = new VerticalGroup();
      content.center();
      addActor(content);

      closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
      closeButton.addListener(this);
      addActor(closeButton);

      // Runs before the subclass constructor body, so anything that body adds to content comes
      // after what buildContent added.
      buildContent();
    }

    public CaveItem getItem() {
      return item;
    }

    @Override
    public float getPrefHeight() {
      // Example: content 200, borders 32 each, action button 80 high (counted as 40), scale 1
      // gives 200 + 64 + 40 + 10 = 314.
      return content.getPrefHeight() + background.getTopHeight() + background.getBottomHeight()
             + (actionButton != null ? actionButton.getPrefHeight() / 2 : 0) + 10 * getScaleX();
    }

    @Override
    public float getPrefWidth() {
      // The width is never below the preferred height; otherwise the wider of padded content and
      // the name label, each with both side borders.
      return Math.max(getPrefHeight(), Math.max(content.getPrefWidth() + background.getLeftWidth()
                                                + background.getRightWidth() + 20,
                                                nameLabel.getPrefWidth() + background.getLeftWidth()
                                                + background.getRightWidth()));
    }

    @Override
    public boolean handle(Event event) {
      if (event instanceof ChangeListener.ChangeEvent) {
        Actor target = event.getListenerActor();
        if (target == actionButton) {
          fireAction();
          return true;
        } else if (target == closeButton) {
          Fonts.CloseEvent ev = Pools.obtain(Fonts.CloseEvent.class);
          fire(ev);
          Pools.free(ev);
          return true;
        }
      }
      return false;
    }

    @Override
    public void layout() {
      float w = getWidth(), h = getHeight();
      float scale = getScaleX();
      float sw = w * scale;
      float selfH = sw / 2;
      // Half the action button's height is reserved below the content.
      float h2 = actionButton != null ? actionButton.getPrefHeight() / 2 : 0;
      float vspace = 10;

      content.space(vspace * scale);
      content.setBounds(0, h2, sw, h * scale - h2);
      content.validate();

      // The close button is pushed out by a sixth of its width so it overhangs the frame corner.
      float closeInset = closeButton.getWidth() / 6;

      // Reuses sw as the frame width: the wider of content plus borders and 20 scaled padding, or
      // the name label with room for a close-button width on each side.
      sw = Math.max(content.getPrefWidth() + background.getLeftWidth() + background.getRightWidth()
                    + 20 * scale, nameLabel.getPrefWidth() + closeButton.getWidth() * 2);
      // Centres the frame horizontally within the panel width.
      backgroundImage.setBounds(((w - sw) * scale) / 2, ((h - h) * scale) / 2, sw * scale,
                                h * scale);
      backgroundImage.validate();

      nameLabel.setBounds(0, (h * 2 / 2 - background.getTopHeight()) * scale,
                          w * scale, background.getTopHeight() * scale);
      nameLabel.validate();

      // Anchors the close button to the frame's top-right corner, shifted outward by closeInset.
      closeButton.setPosition(((w + sw) * scale) / 2 - closeButton.getWidth() + closeInset,
                              (h * 2 * scale) / 2 - closeButton.getHeight() + closeInset);
      closeButton.validate();

      // The action button's bottom sits one scaled vspace above the frame's bottom, horizontally
      // at selfH.
      h2 = backgroundImage.getY() + vspace * scale;

      if (actionButton != null) {
        actionButton.setPosition(selfH, h2, Align.bottom);
        actionButton.setSize(actionButton.getPrefWidth(), actionButton.getPrefHeight());
        actionButton.validate();
      }
    }

    abstract void fireAction();

    abstract void buildContent();

  }

  /**
   * Adds a cost row to the base content: one icon and count per cost entry, then a buy button or a
   * not-enough message; with no cost entries a non-free item gets a bought label instead.
   */
  public static class BuyItemPanel extends ItemPanel {

    public BuyItemPanel(CaveItem item, Array<CostItem> items, Array<CostItem> userItems) {
      super(item, true, items);

      boolean canBuy = true;

      if ((this.items != null) && (this.items.size > 0)) {
        // Lookup of the user's holdings by cost item id, used to check each cost entry.
        HashMap<String, CostItem> available = CostItem.toMergedMap(userItems);

        Table table = new Table();
        table.padTop(-10);
        for (CostItem ci: this.items) {
          Texture ct = ci.getImage();
          table.add(new Image(ct)).size(ct.getWidth(), ct.getHeight());

          Color c = Color.BLACK;
          CostItem avail = available.get(ci.id);
          // A missing or short resource turns its count red and blocks buying; for example a cost
          // of 5 amber against 3 held.
          if ((avail == null) || (avail.getCount() < ci.getCount())) {
            canBuy = false;
            c = Color.RED;
          }
          table.add(new Label(ci.getCount() + "", new Label.LabelStyle(Fonts.getBodyFont(), c)))
            .height(ct.getHeight()).spaceRight(30);
        }
        content.addActor(table);

        // The action button exists only when every cost entry is covered; otherwise the message
        // takes its place.
        if (canBuy) {
          actionButton = LabeledImageButton.create("interface/controls/v_button_gold.png",
                                                   "interface/controls/v_button_cyan.png");
          actionButton.setText("buy_title");
          actionButton.addListener(this);
          addActor(actionButton);
        } else {
          Label label = new Label(Assets.mapTextBundle().get("not_enough_res"), new Label.LabelStyle(Fonts.getBodyFont(), Color.BLACK));
          label.setAlignment(Align.center);
          content.addActor(label);
        }
      }
      else if (!item.isFree())  {
        Label label = new Label(Assets.mapTextBundle().get("cave_item_bought"), new Label.LabelStyle(Fonts.getTitleFont(), Color.GREEN));
        label.setAlignment(Align.center);
        label.setFontScaleY(0.8f);
        content.addActor(label);
      }
    }

    @Override
    void fireAction() {
      // Copies each cost entry into a new ResourceItem with the same item and count, and sends
      // them with this item in a SellEvent; a null or empty list fires nothing.
      if (items != null) {
        int s = items.size;
        if (s > 0) {
          Array<CostItem> rewards = new Array<CostItem>(s);
          for (CostItem ci: items) {
            rewards.add(new ResourceItem(ci.item, ci.getCount()));
          }
          SellEvent ev = Pools.obtain(SellEvent.class);
          ev.items = rewards;
          ev.item = item;
          fire(ev);
          Pools.free(ev);
        }
      }
    }

    @Override
    void buildContent() {
      CaveItem item = this.item;
      I18NBundle b = Assets.mapTextBundle();

      // The item's display name is looked up in the text bundle under its id.
      nameLabel.setText(b.get(item.id));

      Stack stack = new Stack();
      
      Table table = new Table();

      Texture t = Assets.loadTexture(item.getImagePath());
      float h = t.getHeight();
      table.add(new Image(t)).size(t.getWidth(), h);
      int amberBonus = item.getAmberBonus();
      int ballBonus = item.getBallBonus();
      String text;
      // A bonus label is added only for a positive bonus, its number formatted into the bundle
      // text.
      if (amberBonus > 0) {
        text = String.format(b.get("cave_item_amber_bonus"), amberBonus);
        table.add(new Label(text, new Label.LabelStyle(Fonts.getBodyFont(), Color.BLACK))).height(h).padLeft(10);
      }

      if (ballBonus > 0) {
        text = String.format(b.get("cave_item_ball_bonus"), ballBonus);
        table.add(new Label(text, new Label.LabelStyle(Fonts.getBodyFont(), Color.BLACK))).height(h).padLeft(10);
      }
      
      stack.add(table);
      content.addActor(stack);
      // The price caption appears only when cost entries exist; in BuyItemPanel the cost row is
      // added after it by the constructor, so it shows beneath the caption.
      int s = items != null ? items.size : 0;
      if ((s > 0)) {
        text = Assets.mapTextBundle().get("sell_price");
        Label label = new Label(text, new Label.LabelStyle(Fonts.getBodyFont(), Color.BLACK));
        label.setAlignment(Align.center);
        content.addActor(label);
      }
    }

  }

}
