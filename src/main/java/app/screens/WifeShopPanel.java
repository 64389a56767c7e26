/*
 * Builds a shop panel for picking decor items in three groups (hair, clothes, necklace), plus the
 * dialog panels that show a single decor item. The main panel stacks three overlapping tabs over a
 * scrolling carousel of item buttons, with arrows on the sides and a close button in the corner.
 * It registers itself as the listener on each control and, in handle, turns button changes into
 * tab switches, scrolls, or pooled close and selection events for outer code. Carousels are built
 * the first time their tab is shown and reused after that, and the chosen tab lives in a static
 * field. BaseDecorPanel lays out a titled dialog whose content populate fills during construction.
 * BuyDecorPanel fills it with the item picture and its costs, and offers a buy button that fires a
 * BuyRequestEvent only when the owned resources cover every cost.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import ui.LabeledImageButton;
import ui.MultiStateImageButton;
import ui.TabButton;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.ButtonCarousel;
import com.oblanix.bubbles.CostItem;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.ItemDef;
import com.oblanix.bubbles.Prefs;
import com.oblanix.bubbles.ResourceItem;
import com.oblanix.bubbles.ShopItemButton;
import com.oblanix.bubbles.Wife;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Pools;

import java.util.HashMap;

public class WifeShopPanel extends WidgetGroup implements EventListener {
    /**
     * Indexed by tab number: 0 is hair, 1 is clothes and 2 is necklace, matching the branches in
     * showTab.
     */
    private final static String[] titleKeys = {"hair_title", "clothes_title", "necklace_title"};

    /**
     * Static, so every panel instance shares it, and a newly built panel opens on the tab that was
     * last shown by any instance.
     */
    private static int currentTab = 0;

    /**
     * items holds the costs passed to the constructor, and purchases is seeded in the constructor
     * with amber and crystal resource entries.
     */
    private final Array<CostItem> items, purchases = new Array<CostItem>();
    private final NinePatch background;
    private final Image backgroundImage;
    private final MultiStateImageButton closeButton;
    private final Label titleLabel;
    private final TabButton necklaceTab, clothesTab, hairTab;
    private final MultiStateImageButton arrowLeft, arrowRight;
    private final Drawable normalBg, pressedBg, activeBg;

    /**
     * activeList is the carousel currently attached as a child. The other three are built on first
     * use in showTab and kept for the life of this panel.
     */
    private ButtonCarousel activeList, hairList, clothesList, necklaceList;
    private ShopItemButton selectedItem;

    public WifeShopPanel(final Array<CostItem> costs, final Wife selectedWife) {
        this.items = costs;

        // Both resources are looked up by id through ItemDef.findById before being wrapped as
        // ResourceItem entries.
        purchases.add(new ResourceItem(ItemDef.findById(ItemDef.RESOURCE, "amber")));
        purchases.add(new ResourceItem(ItemDef.findById(ItemDef.RESOURCE, "crystal")));

        Texture texture = Assets.loadTexture("interface/res_place.png");
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The same third of the texture width is used as the fixed border on all four sides, so
        // only the middle part stretches. For a 90-pixel texture, each border is 30 pixels.
        int pad = texture.getWidth() / 3;
        background = new NinePatch(texture, pad, pad, pad, pad);
        backgroundImage = new Image(background);
        addActor(backgroundImage);

        necklaceTab = TabButton.create("interface/tab_down_active.png", "interface/tab_down_noactive.png", false);
        necklaceTab.setIcons("interface/wifeshop/icon_necklace_active.png", "interface/wifeshop/icon_necklace_noactive.png");
        necklaceTab.addListener(this);
        addActor(necklaceTab);

        clothesTab = TabButton.create("interface/tab_down_active.png", "interface/tab_down_noactive.png", false);
        clothesTab.setIcons("interface/wifeshop/icon_clothes_active.png", "interface/wifeshop/icon_clothes_noactive.png");
        clothesTab.addListener(this);
        addActor(clothesTab);

        hairTab = TabButton.create("interface/tab_down_active.png", "interface/tab_down_noactive.png", false);
        hairTab.setIcons("interface/wifeshop/icon_hairstyle_active.png", "interface/wifeshop/icon_hairstyle_noactive.png");
        hairTab.addListener(this);
        addActor(hairTab);

        arrowLeft = MultiStateImageButton.createFromOne("interface/controls/arrow_left.png");
        arrowLeft.addListener(this);
        addActor(arrowLeft);

        arrowRight = MultiStateImageButton.createFromOne("interface/controls/arrow_right.png");
        arrowRight.addListener(this);
        addActor(arrowRight);

        // Uses the static currentTab, so the title matches whichever tab showTab will open at the
        // end of this constructor.
        titleLabel = new Label(Assets.mapTextBundle().get(
                titleKeys[currentTab]), new Label.LabelStyle(Fonts.getTitleFont(), Color.WHITE));
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScaleY(0.8f);
        addActor(titleLabel);

        closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
        closeButton.addListener(this);
        addActor(closeButton);

        texture = Assets.loadTexture("interface/passive_place.png");
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        pad = texture.getWidth() / 3;
        normalBg = new NinePatchDrawable(new NinePatch(texture, pad, pad, pad, pad));

        texture = Assets.loadTexture("interface/press_place.png");
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        pad = texture.getWidth() / 3;
        pressedBg = new NinePatchDrawable(new NinePatch(texture, pad, pad, pad, pad));

        texture = Assets.loadTexture("interface/active_place.png");
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        pad = texture.getWidth() / 3;
        activeBg = new NinePatchDrawable(new NinePatch(texture, pad, pad, pad, pad));

        // Must run last, because it uses the tabs, the title and the three item backgrounds set up
        // above. Since activeList is still null here, the tab is always built, even when the index
        // equals currentTab.
        showTab(currentTab, selectedWife);
    }

    /**
     * The event comes from a pool and goes back to it once fire returns, so listeners must not
     * keep a reference to it after handling.
     */
    private void fireSelect(ShopItemButton selected) {
        DecorSelectedEvent e = Pools.obtain(DecorSelectedEvent.class);
        e.decor = selected.getItem();
        fire(e);
        Pools.free(e);
    }

    private void fireClose() {
        Fonts.CloseEvent e = Pools.obtain(Fonts.CloseEvent.class);
        fire(e);
        Pools.free(e);
    }

    /**
     * Does nothing when idx is already the current tab and a carousel is shown. Otherwise it
     * updates the title and tab states, detaches the old carousel, builds or reuses the carousel
     * for idx, marks the saved item, and attaches the carousel. A non-null selected wife is
     * highlighted in place of the saved one.
     */
    private void showTab(int idx, Wife selected) {
        if ((currentTab != idx) || (activeList == null)) {
            if (idx == 0) {
                currentTab = 0;
                if (titleLabel != null) {
                    titleLabel.setText(Assets.mapTextBundle().get(titleKeys[currentTab]));
                }
                // The tabs overlap, so the toFront order sets which one is drawn on top. Here
                // necklace ends lowest and hair on top. For tab 1 only clothes is raised, and for
                // tab 2 necklace ends on top.
                necklaceTab.toFront();
                clothesTab.toFront();
                hairTab.toFront();
                hairTab.setActive(true);
                clothesTab.setActive(false);
                necklaceTab.setActive(false);
            } else if (idx == 1) {
                currentTab = 1;
                titleLabel.setText(Assets.mapTextBundle().get(titleKeys[currentTab]));
                clothesTab.toFront();
                clothesTab.setActive(true);
                hairTab.setActive(false);
                necklaceTab.setActive(false);
            } else if (idx == 2) {
                currentTab = 2;
                titleLabel.setText(Assets.mapTextBundle().get(titleKeys[currentTab]));
                clothesTab.toFront();
                hairTab.toFront();
                necklaceTab.toFront();
                necklaceTab.setActive(true);
                hairTab.setActive(false);
                clothesTab.setActive(false);
            }

            // Removing this panel as listener before detaching means a hidden carousel's scroll
            // and selection events no longer reach handle.
            if (activeList != null) {
                activeList.removeListener(this);
                removeActor(activeList);
                activeList = null;
            }

            final String currentId;
            if (idx == 0) {
                // Built once from Wife.getMidWives, one ShopItemButton per wife, all sharing the
                // three backgrounds loaded in the constructor. Later visits to this tab reuse the
                // same carousel and its buttons.
                if (hairList == null) {
                    Array<Wife> wives = Wife.getMidWives();
                    Array<Button> buttons = new Array<Button>(wives.size);
                    for (final Wife w : wives) {
                        buttons.add(ShopItemButton.create(w, normalBg, pressedBg, activeBg));
                    }
                    hairList = new ButtonCarousel(buttons, false);
                    hairList.setupGestures();
                }
                activeList = hairList;
                // Each branch pairs its carousel with the matching saved choice from Prefs, so the
                // loop below can mark the item currently in use.
                currentId = Prefs.getCurrentHair();
            } else if (idx == 1) {
                if (clothesList == null) {
                    Array<Wife> wives = Wife.getLowWives();
                    Array<Button> buttons = new Array<Button>(wives.size);
                    for (final Wife w : wives) {
                        buttons.add(ShopItemButton.create(w, normalBg, pressedBg, activeBg));
                    }
                    clothesList = new ButtonCarousel(buttons, false);
                    clothesList.setupGestures();
                }
                activeList = clothesList;
                currentId = Prefs.getCurrentClothes();
            } else {
                if (necklaceList == null) {
                    Array<Wife> wives = Wife.getHighWives();
                    Array<Button> buttons = new Array<Button>(wives.size);
                    for (final Wife w : wives) {
                        buttons.add(ShopItemButton.create(w, normalBg, pressedBg, activeBg));
                    }
                    necklaceList = new ButtonCarousel(buttons, false);
                    necklaceList.setupGestures();
                }
                activeList = necklaceList;
                currentId = Prefs.getCurrentNecklace();
            }

            // Reset so that a tab with no matching item leaves no stale highlight from the
            // previous tab.
            selectedItem = null;
            for (final Button b : activeList.getItems()) {
                final ShopItemButton shopItem = (ShopItemButton) b;
                // The name match is case-insensitive and only ticks the saved item. It also takes
                // the highlight when no wife was passed in.
                if (shopItem.getItemName().compareToIgnoreCase(currentId) == 0) {
                    shopItem.setChecked(true);
                    if (selected == null) {
                        shopItem.setHighlighted(true);
                        selectedItem = shopItem;
                    }
                }
                // An explicit wife is matched by object identity rather than by name. When several
                // buttons match, the last one in the carousel wins selectedItem.
                if (selected != null) {
                    if (shopItem.getItem() == selected) {
                        shopItem.setHighlighted(true);
                        selectedItem = shopItem;
                    }
                }
            }

            if (selectedItem != null) {
                // Only called when something matched, so a tab with no saved or passed item keeps
                // the carousel's own initial selection.
                activeList.setInitialSelection(selectedItem);
            }

            activeList.addListener(this);
            addActor(activeList);
        }
    }

    @Override
    public float getPrefHeight() {
        // Requires activeList to be non-null, which the constructor guarantees through showTab.
        // For example, with 20-pixel borders and a 200-pixel carousel, the height is 20 + 200 + 6
        // + 20 = 246.
        float h = background.getTopHeight();
        h += activeList.getPrefHeight();
        h += 6;
        h += background.getBottomHeight();
        return h;
    }

    @Override
    public boolean handle(Event e) {
        if (e instanceof ChangeListener.ChangeEvent) {
            // The panel is added directly as a listener on each button, so the listener actor is
            // the control that changed. A change bubbling up through the carousel reports the
            // carousel instead, matches no branch here, and returns false.
            Actor source = e.getListenerActor();
            if (source == closeButton) {
                fireClose();
                return true;
            } else if (source == arrowLeft) {
                // Guarded because handle can run while no carousel is attached.
                if (activeList != null) activeList.scrollPrevious();
                return true;
            } else if (source == arrowRight) {
                if (activeList != null) activeList.scrollNext();
                return true;
            } else if (source == hairTab) {
                showTab(0, null);
                return true;
            } else if (source == clothesTab) {
                showTab(1, null);
                return true;
            } else if (source == necklaceTab) {
                showTab(2, null);
                return true;
            }
        } else if (e instanceof ButtonCarousel.ScrollEvent) {
            if (e.getListenerActor() == activeList) {
                // The carousel reports whether it can move each way, and each arrow is hidden at
                // the end it cannot scroll past.
                arrowLeft.setVisible(((ButtonCarousel.ScrollEvent) e).canScrollPrevious);
                arrowRight.setVisible(((ButtonCarousel.ScrollEvent) e).canScrollNext);
                return true;
            }
        } else if (e instanceof ButtonCarousel.ItemSelectedEvent) {
            if (e.getListenerActor() == activeList) {
                // The cast holds because every carousel button is built with ShopItemButton.create
                // in showTab.
                fireSelect((ShopItemButton) ((ButtonCarousel.ItemSelectedEvent) e).item);
                return true;
            }
        }
        return false;
    }

    @Override
    public void layout() {
        float ph = hairTab.getPrefHeight();
        float w = getWidth();
        float h = getHeight();

        backgroundImage.setBounds(0, 0, w, h);
        backgroundImage.validate();

        float bw = background.getLeftWidth();
        // Tabs sit at y = 4.5, near the bottom edge. Each next tab starts one third of the tab
        // height before the previous one ends, which creates the overlap that the toFront order in
        // showTab resolves. With a 20-pixel left border, 90-wide tabs and a height of 60, they
        // start at 20, 90 and 160.
        hairTab.setBounds(bw, 4.5f, hairTab.getPrefWidth(), ph);
        hairTab.validate();
        bw += hairTab.getPrefWidth() - ph / 3;
        clothesTab.setBounds(bw, 4.5f, clothesTab.getPrefWidth(), ph);
        clothesTab.validate();
        bw += clothesTab.getPrefWidth() - ph / 3;
        necklaceTab.setBounds(bw, 4.5f, necklaceTab.getPrefWidth(), ph);
        necklaceTab.validate();

        // The carousel spans the inner width between the nine-patch side borders, at its preferred
        // height, centred in the panel.
        activeList.setSize(w - background.getLeftWidth() - background.getRightWidth(), activeList.getPrefHeight());
        activeList.setPosition(w / 2, h / 2, Align.center);
        activeList.validate();

        arrowLeft.setPosition(10, h / 2, Align.left);
        arrowLeft.validate();

        arrowRight.setPosition(w - 10, h / 2, Align.right);
        arrowRight.validate();

        if (titleLabel != null) {
            // The title fills the top border band across the full width, so its height follows the
            // nine-patch top border.
            titleLabel.setBounds(0, h - background.getTopHeight(),
                    w, background.getTopHeight());
            titleLabel.validate();
        }

        closeButton.setPosition(w - closeButton.getWidth(),
                h - closeButton.getHeight());
        closeButton.validate();
    }

    @Override
    public void setScale(final float scaleXY) {
        // Copied into a local so the null check and the call use the same reference. The y scale
        // stays at 0.8 of the x scale, matching the 0.8 set in the constructor.
        final Label titleLabel = this.titleLabel;
        if (titleLabel != null) {
            titleLabel.setFontScale(scaleXY, scaleXY * 0.8f);
        }
        // Layout runs before the group's own scale is updated. The layout of this class does not
        // read the scale, so only the title font reflects it directly.
        layout();
        super.setScale(scaleXY);
    }

    /**
     * Fired when the carousel reports a selection, carrying the Wife behind the selected button.
     */
    public static class DecorSelectedEvent extends Event {
        public Wife decor;
    }

    /**
     * Fired by BuyDecorPanel with its own copy of the costs and the decor being bought.
     */
    public static class BuyRequestEvent extends Event {
        public Array<CostItem> items;
        public Wife decor;
    }

    /**
     * A titled dialog holding a vertical content group, a close button and an optional confirm
     * button. Subclasses fill the content in populate and react to the confirm button in onAction.
     * confirmButton stays null unless a subclass creates it, and the sizing and layout code treat
     * null as no button.
     */
    public abstract static class BaseDecorPanel extends WidgetGroup implements EventListener {
        protected final NinePatch background;
        protected final Label titleLabel;
        VerticalGroup content;
        LabeledImageButton confirmButton;
        private final Image backgroundImage;
        private final MultiStateImageButton closeButton;
        final Array<CostItem> items;
        final Wife decor;
        final boolean interactive;

        BaseDecorPanel(final Wife decor,
                       final boolean interactive,
                       final Array<CostItem> costs) {
            this.decor = decor;
            this.interactive = interactive;
            this.items = costs;

            Texture texture = Assets.loadTexture("interface/res_place.png");
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            int pad = texture.getWidth() / 3;
            background = new NinePatch(texture, pad, pad, pad, pad);
            backgroundImage = new Image(background);
            addActor(backgroundImage);

            titleLabel = new Label("", new Label.LabelStyle(Fonts.getTitleFont(), Color.WHITE));
            titleLabel.setAlignment(Align.center);
            titleLabel.setFontScaleY(0.8f);
            addActor(titleLabel);

            content = new VerticalGroup();
            content.center();
            addActor(content);

            closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
            closeButton.addListener(this);
            addActor(closeButton);

            // Called last, after decor, interactive, items, title and content are set, so populate
            // can use them. It runs before any subclass constructor body, so a subclass must not
            // rely on its own constructor work inside populate.
            populate();
        }

        public Wife getDecor() {
            return decor;
        }

        @Override
        public float getPrefHeight() {
            float ph = content.getPrefHeight() + background.getTopHeight() + background.getBottomHeight();
            // Half the confirm button's height is added, matching the bottom offset that layout
            // reserves under the content.
            ph += (confirmButton != null) ? confirmButton.getPrefHeight() / 2 : 0;
            ph += 10 * getScaleX();
            return ph;
        }

        @Override
        public float getPrefWidth() {
            float h = getPrefHeight();
            float pw = content.getPrefWidth() + background.getLeftWidth() + background.getRightWidth() + 20;
            float tw = titleLabel.getPrefWidth() + background.getLeftWidth() + background.getRightWidth();
            // The width is never less than the preferred height. For example, with a height of
            // 200, content 150 wide plus 20-pixel sides plus 20, and a title 100 wide plus sides,
            // the result is max(200, 210, 140) = 210.
            return Math.max(h, Math.max(pw, tw));
        }

        @Override
        public boolean handle(Event e) {
            if (e instanceof ChangeListener.ChangeEvent) {
                Actor source = e.getListenerActor();
                // confirmButton may be null here; then no event source equals it and only the
                // close branch can match.
                if (source == confirmButton) {
                    onAction();
                    return true;
                } else if (source == closeButton) {
                    // Pooled like the events in the outer panel, so listeners must not keep the
                    // event after fire returns.
                    final Fonts.CloseEvent ce = Pools.obtain(Fonts.CloseEvent.class);
                    fire(ce);
                    Pools.free(ce);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void layout() {
            float w = getWidth();
            float h = getHeight();

            // Sizes here are multiplied by getScaleX, so child bounds are given in scaled units.
            final float swidth = w * getScaleX();
            final float middle = swidth / 2;
            final float bottom = confirmButton != null ? (confirmButton.getPrefHeight() / 2) : 0;
            final float pad = 10 * getScaleX();

            content.space(pad);
            content.setBounds(0f, bottom, swidth, h * getScaleX() - bottom);
            content.validate();

            final float closePad = closeButton.getWidth() / 6;
            // The dialog is as wide as the content plus side borders and padding, or as wide as
            // the title plus two close-button widths, whichever is larger. It is then centred
            // horizontally in the group.
            final float dialogWidth = Math.max(
                    content.getPrefWidth() + background.getLeftWidth() + background.getRightWidth() + 20 * getScaleX(),
                    titleLabel.getPrefWidth() + closeButton.getWidth() * 2);
            backgroundImage.setBounds(
                    (w - dialogWidth) * getScaleX() / 2,
                    (h - h) * getScaleX() / 2,
                    dialogWidth * getScaleX(),
                    h * getScaleX());
            backgroundImage.validate();

            titleLabel.setBounds(
                    0,
                    (h * 2 / 2 - background.getTopHeight()) * getScaleX(),
                    swidth,
                    background.getTopHeight() * getScaleX());
            titleLabel.validate();

            // The close button is placed at the dialog's top-right corner and pushed out by a
            // sixth of its width, so it sticks past both edges.
            closeButton.setPosition(
                    (w + dialogWidth) * getScaleX() / 2 - closeButton.getWidth() + closePad,
                    h * 2 * getScaleX() / 2 - closeButton.getHeight() + closePad);
            closeButton.validate();

            float approxBtnY = backgroundImage.getY() + pad;
            if (confirmButton != null) {
                // The confirm button is anchored by its bottom centre, one pad above the
                // background's bottom edge, in the horizontal middle.
                confirmButton.setPosition(middle, approxBtnY, Align.bottom);
                confirmButton.setSize(confirmButton.getPrefWidth(), confirmButton.getPrefHeight());
                confirmButton.validate();
            }
        }

        /**
         * Called when the confirm button changes.
         */
        abstract void onAction();

        /**
         * Fills the title and content. It runs from the base constructor.
         */
        abstract void populate();
    }

    /**
     * Dialog for buying one decor item. populate shows the picture, the caption and the price
     * heading, and the constructor then adds the cost row plus either a buy button or a not-enough
     * message.
     */
    public static class BuyDecorPanel extends BaseDecorPanel {
        public BuyDecorPanel(final Wife decor,
                             final Array<CostItem> costs,
                             final Array<CostItem> purchases) {
            super(decor, true, costs);

            // Runs after populate, so the cost table and the message or button come below the
            // price heading that populate added.
            if (items != null && items.size > 0) {
                boolean enough = true;

                // Owned amounts are looked up by cost id. A missing entry counts the same as
                // owning too few.
                final HashMap<String, CostItem> rmap = CostItem.toMergedMap(purchases);
                final Table table = new Table();
                table.padTop(-10);

                for (final CostItem ci : items) {
                    Texture t = ci.getImage();
                    table.add(new Image(t)).size(t.getWidth(), t.getHeight());
                    Color color = Color.BLACK;
                    final CostItem r = rmap.get(ci.id);
                    // Any single shortfall turns that count red and blocks buying. For example, a
                    // cost of 5 amber against 3 owned shows a red 5, and no buy button is created.
                    if ((r == null) || (r.getCount() < ci.getCount())) {
                        color = Color.RED;
                        enough = false;
                    }
                    table.add(new Label("" + ci.getCount(), new Label.LabelStyle(
                            Fonts.getTextFont(), color))).height(t.getHeight()).spaceRight(30);
                }

                content.addActor(table);

                // The buy button is added to the group rather than to content, and layout
                // positions it separately at the dialog's bottom.
                if (enough) {
                    confirmButton = LabeledImageButton.create(
                            "interface/controls/v_button_gold.png",
                            "interface/controls/v_button_cyan.png");
                    confirmButton.setText("buy_title");
                    confirmButton.addListener(this);
                    addActor(confirmButton);
                } else {
                    Label label = new Label(Assets.mapTextBundle().get(
                            "not_enough_res"), new Label.LabelStyle(Fonts.getTextFont(), Color.BLACK));
                    label.setAlignment(Align.center);
                    content.addActor(label);
                }
            } else {
                // With no costs, a paid item is shown as already bought. A free item gets no extra
                // line.
                if (!decor.isFree()) {
                    final Label l = new Label(Assets.mapTextBundle().get(
                            "decor_bought"), new Label.LabelStyle(Fonts.getTitleFont(), Color.GREEN));
                    l.setFontScaleY(0.8f);
                    l.setAlignment(Align.center);
                    content.addActor(l);
                }
            }
        }

        @Override
        void onAction() {
            // Guarded like the constructor, so an item without costs fires nothing.
            if (items != null && items.size > 0) {
                // The costs are copied into fresh ResourceItem entries, so the request does not
                // share the panel's cost array.
                final Array<CostItem> resources = new Array<CostItem>(items.size);
                for (final CostItem ci : items) {
                    resources.add(new ResourceItem(ci.item, ci.getCount()));
                }
                final BuyRequestEvent event = Pools.obtain(BuyRequestEvent.class);
                event.items = resources;
                event.decor = decor;
                fire(event);
                Pools.free(event);
            }
        }

        @Override
        void populate() {
            final Wife decor = this.decor;
            final I18NBundle tb = Assets.mapTextBundle();
            // The title text key is formed by prefixing the decor id.
            titleLabel.setText(tb.get("wife_" + decor.id));

            Stack si = new Stack();

            final Table table = new Table();
            final float imgHeight;
            // Special items are drawn over a stand image, and the stack is sized to the stand
            // texture so its height drives the caption height.
            if (decor.isSpecialType()) {
                Stack st = new Stack();
                Texture t = Assets.loadTexture("interface/wifeshop/cl_stoika.png");
                t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                st.add(new Image(t));
                st.add(new Image(decor.getImage()));
                imgHeight = t.getHeight();
                table.add(st).size(t.getWidth(), t.getHeight());
            } else {
                Texture t = decor.getImage();
                imgHeight = t.getHeight();
                table.add(new Image(t)).size(t.getWidth(), t.getHeight());
            }
            // A caption appears for free decor or for decor with a positive bonus, and the
            // bonus text is formatted with that bonus.
            if (decor.isFree() || (decor.getBonus() > 0)) {
                String text;
                // The dec00 id takes precedence over the bonus and free cases.
                if (decor.id.compareTo("dec00") == 0) {
                    text = tb.get("wife_decor_cross");
                } else if (!decor.isFree()) {
                    text = String.format(tb.get(
                            "wife_decor_bonus"), decor.getBonus());
                } else {
                    text = tb.get("wife_decor_free");
                }
                final Label l = new Label(text, new Label.LabelStyle(Fonts.getTextFont(), Color.BLACK));
                // The caption gets the same height as the picture, so it lines up beside it in the
                // same table row.
                table.add(l).height(imgHeight).padLeft(10);
            }

            si.add(table);
            content.addActor(si);

            // Price caption, shown only when the decor has a cost
            if (items != null && items.size > 0) {
                final Label label = new Label(Assets.mapTextBundle().get("sell_price"), new Label.LabelStyle(Fonts.getTextFont(), Color.BLACK));
                label.setAlignment(Align.center);
                content.addActor(label);
            }
        }
    }
}
