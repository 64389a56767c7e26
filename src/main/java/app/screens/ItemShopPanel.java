/*
 * Shows every BoyShopItem as a button in a paged carousel framed by a nine-patch background, with
 * arrow buttons, a title and a close button. The panel listens to its own children and turns their
 * change, scroll and selection events into its own ItemSelectedEvent and CloseEvent. The nested
 * DetailPanel is an abstract framed panel with a title, a vertical content group, a close button
 * and an optional buy button, filled in by subclasses. BuyPanel checks an item's costs against the
 * resources it is given and offers a buy button only when every cost is covered, firing
 * BuyRequestEvent. Every event is taken from Pools, fired and freed at once, so listeners must
 * copy what they need during dispatch.
 */
package app.screens;

import ui.LabeledImageButton;
import ui.MultiStateImageButton;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.ButtonCarousel;
import com.oblanix.bubbles.ButtonCarousel.ScrollEvent;
import com.oblanix.bubbles.BoyShopItem;
import com.oblanix.bubbles.BoyItemButton;
import com.oblanix.bubbles.CostItem;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.Fonts.CloseEvent;
import com.oblanix.bubbles.ItemDef;
import com.oblanix.bubbles.ResourceItem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;

/**
 * Acts as its own listener for the close button, both arrows and the carousel, so every
 * interaction ends up in handle.
 */
public class ItemShopPanel extends WidgetGroup implements EventListener
{
    private final Image backgroundImage;
    /**
     * Kept apart from backgroundImage so that sizing and layout can read the patch's border widths
     * and heights.
     */
    private final NinePatch background;
    private final MultiStateImageButton closeButton;
    /**
     * Stays null unless the constructor finds a button whose item is the selectedItem passed in.
     */
    private BoyItemButton selectedButton;
    private final Array<CostItem> items;
    private final Array<CostItem> bonusCosts = new Array<CostItem>();
    private final ButtonCarousel pagedSelector;

    private final Label titleLabel;
    private final MultiStateImageButton leftArrow;
    private final MultiStateImageButton rightArrow;
    private final Drawable passiveDrawable;
    private final Drawable pressDrawable;
    private final Drawable activeDrawable;

    /**
     * selectedItem may be null, in which case no button is marked bought and the carousel keeps
     * its default selection.
     */
    public ItemShopPanel(final Array<CostItem> items, final BoyShopItem selectedItem)
    {
        this.items = items;

        bonusCosts.add(new ResourceItem(ItemDef.findById(ItemDef.RESOURCE, "amber")));
        bonusCosts.add(new ResourceItem(ItemDef.findById(ItemDef.RESOURCE, "crystal")));

        Texture texture = Assets.loadTexture("interface/res_place.png");
        texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        final int width = texture.getWidth();
        // All four borders come from the width alone; a 96-pixel-wide texture gives 32-pixel
        // borders and a 32-pixel stretchable centre.
        final int border = width / 3;
        background = new NinePatch(texture, border, border, border, border);
        backgroundImage = new Image(background);
        addActor(backgroundImage);

        leftArrow = MultiStateImageButton.createFromOne("interface/controls/arrow_left.png");
        // The panel itself is the listener; handle tells the arrows and close button apart by
        // comparing the event's listener actor.
        leftArrow.addListener(this);
        addActor(leftArrow);
        rightArrow = MultiStateImageButton.createFromOne("interface/controls/arrow_right.png");
        rightArrow.addListener(this);
        addActor(rightArrow);

        I18NBundle bundle = Assets.mapTextBundle();
        titleLabel = new Label(bundle.get("boy_items_title"), new LabelStyle(Fonts.getTitleFont(), Color.WHITE));
        titleLabel.setAlignment(Align.center);
        // Squashes the title vertically to 80%; setScale keeps this same 0.8 ratio when it
        // rescales the font.
        titleLabel.setFontScaleY(0.8f);
        addActor(titleLabel);

        closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
        closeButton.addListener(this);
        addActor(closeButton);

        Texture passiveTexture = Assets.loadTexture("interface/passive_place.png");
        passiveTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        // Each of the three button-state patches uses the same one-third-of-width border rule as
        // the background.
        final int borderSize = passiveTexture.getWidth() / 3;
        passiveDrawable = new NinePatchDrawable(new NinePatch(passiveTexture, borderSize, borderSize, borderSize, borderSize));
        Texture pressTexture = Assets.loadTexture("interface/press_place.png");
        pressTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        final int pressBorderSize = pressTexture.getWidth() / 3;
        pressDrawable = new NinePatchDrawable(new NinePatch(pressTexture, pressBorderSize, pressBorderSize, pressBorderSize, pressBorderSize));
        Texture activeTexture = Assets.loadTexture("interface/active_place.png");
        activeTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        final int activeBorderSize = activeTexture.getWidth() / 3;
        activeDrawable = new NinePatchDrawable(new NinePatch(activeTexture, activeBorderSize, activeBorderSize, activeBorderSize, activeBorderSize));

        Array<BoyShopItem> shopItems = BoyShopItem.getAll();
        Array<Button> btns = new Array<Button>(shopItems.size);
        for(BoyShopItem item : shopItems)
        {
            // All buttons share the same three drawable instances rather than each getting its own
            // copy.
            BoyItemButton btn = BoyItemButton.create(item, passiveDrawable, pressDrawable, activeDrawable);
            btns.add(btn);

            // Matching uses identity (==), so selectedItem must be the same instance that
            // BoyShopItem.getAll returns, not merely an equal one.
            if(selectedItem != null && btn.getItem() == selectedItem)
            {
                btn.setBought(true);
                this.selectedButton = btn;
            }
        }


        pagedSelector = new ButtonCarousel(btns, false);
        pagedSelector.setupGestures();

        // Only called when a match was found, because selectedButton is null otherwise.
        if(this.selectedButton != null)
            pagedSelector.setInitialSelection(this.selectedButton);
        // Registered after the buttons and gestures are set up; through this listener the
        // carousel's ScrollEvent and ItemSelectedEvent reach handle.
        pagedSelector.addListener(this);

        addActor(pagedSelector);
    }

    /**
     * Fired by this panel when the carousel reports a selection; instances are pooled and their
     * item field is overwritten on each reuse.
     */
    public static class ItemSelectedEvent extends Event
    {
        public BoyShopItem item;
    }

    private void fireItemSelected(BoyItemButton item)
    {
        // Obtained, filled, fired and freed in one step, so a listener that keeps a reference to
        // the event may later see it reused.
        ItemSelectedEvent e = Pools.obtain(ItemSelectedEvent.class);
        e.item = item.getItem();
        fire(e);
        Pools.free(e);
    }

    private void fireClose()
    {
        CloseEvent e = Pools.obtain(CloseEvent.class);
        fire(e);
        Pools.free(e);
    }

    @Override
    public float getMaxWidth()
    {
        // Maximum width is the carousel's maximum plus the background's left and right borders, so
        // the carousel never has to shrink below its own limit.
        return background.getLeftWidth() + pagedSelector.getMaxWidth()
                + background.getRightWidth();
    }

    @Override
    public float getPrefHeight()
    {
        // Adds 6 units of spacing beyond the carousel and the background's top and bottom parts.
        return background.getTopHeight() + pagedSelector.getPrefHeight() + 6
                + background.getBottomHeight();
    }

    /**
     * Returns true only for events it consumes; every other event, and every change event from an
     * actor it does not recognise, returns false.
     */
    @Override
    public boolean handle(Event event)
    {
        if(event instanceof ChangeListener.ChangeEvent)
        {
            Actor actor = event.getListenerActor();
            if(actor == closeButton)
            {
                fireClose();
                return true;
            }
            else if(actor == leftArrow)
            {
                if(pagedSelector != null)
                    pagedSelector.scrollPrevious();
                return true;
            }
            else if(actor == rightArrow)
            {
                if(pagedSelector != null)
                    pagedSelector.scrollNext();
                return true;
            }
        }
        else if(event instanceof ScrollEvent)
        {
            if(event.getListenerActor() == pagedSelector)
            {
                ScrollEvent e = (ScrollEvent) event;
                // Each arrow is hidden when the carousel cannot scroll any further in its
                // direction, e.g. on the first page only the right arrow shows.
                leftArrow.setVisible(e.canScrollPrevious);
                rightArrow.setVisible(e.canScrollNext);
                return true;
            }
        }
        else if(event instanceof ButtonCarousel.ItemSelectedEvent)
        {
            if(event.getListenerActor() == pagedSelector)
            {
                ButtonCarousel.ItemSelectedEvent e = (ButtonCarousel.ItemSelectedEvent) event;
                // The cast holds because the constructor fills the carousel only with
                // BoyItemButton instances.
                fireItemSelected((BoyItemButton)e.item);
                return true;
            }
        }
        return false;
    }

    @Override
    public void layout()
    {
        final float width = getWidth();
        final float height = getHeight();

        // The background fills the whole panel; every other child is placed relative to its
        // borders or its centre.
        backgroundImage.setBounds(0, 0, width, height);
        backgroundImage.validate();

        // The carousel spans the panel minus the side borders; with a 600-unit panel and 32-unit
        // borders it is 536 wide, at its preferred height and centred.
        pagedSelector.setSize(width - background.getLeftWidth() - background.getRightWidth(), pagedSelector.getPrefHeight());
        pagedSelector.setPosition(width / 2, height / 2, Align.center);
        pagedSelector.validate();

        // Arrows sit 10 units in from the left and right edges and are vertically centred, so they
        // overlap the carousel's ends.
        leftArrow.setPosition(10, height / 2, Align.left);
        leftArrow.validate();
        rightArrow.setPosition(width - 10, height / 2, Align.right);
        rightArrow.validate();

        if(titleLabel != null)
        {
            // The title occupies the strip covered by the background's top border, across the full
            // width.
            titleLabel.setBounds(0, height - background.getTopHeight(), width, background.getTopHeight());
            titleLabel.validate();
        }

        // Anchored flush to the top-right corner using the button's current size.
        closeButton.setPosition(width - closeButton.getWidth(), height - closeButton.getHeight());
        closeButton.validate();
    }

    @Override
    public void setScale(float scaleXY)
    {
        if(titleLabel != null)
        {
            // Rescales the title font, keeping the vertical ratio at 0.8 of the horizontal one,
            // then lays out again before applying the group scale.
            titleLabel.setFontScale(scaleXY, .8f * scaleXY);
        }
        layout();
        super.setScale(scaleXY);
    }

    /**
     * The base constructor calls populate before any subclass constructor body runs, so populate
     * may use only the fields set here (item, compact, costs), and whatever a subclass constructor
     * adds to contentGroup comes after populate's content.
     */
    public static abstract class DetailPanel extends WidgetGroup implements EventListener
    {
        final BoyShopItem item;
        final boolean compact;
        final Array<CostItem> costs;
        protected final NinePatch backgroundPatch;
        private final Image backgroundImage;
        protected final Label titleLabel;
        VerticalGroup contentGroup;
        private final MultiStateImageButton closeButton;
        /**
         * Null unless a subclass creates it; sizing and layout treat null as having no buy button.
         */
        LabeledImageButton buyButton;

        DetailPanel(BoyShopItem item, boolean compact, Array<CostItem> costs)
        {
            this.item = item;
            this.compact = compact;
            this.costs = costs;

            Texture texture = Assets.loadTexture("interface/res_place.png");
            texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
            final int width = texture.getWidth();
            final int border = width / 3;
            backgroundPatch = new NinePatch(texture, border, border, border, border);
            backgroundImage = new Image(backgroundPatch);
            addActor(backgroundImage);

            titleLabel = new Label("", new LabelStyle(Fonts.getTitleFont(), Color.WHITE));
            titleLabel.setAlignment(Align.center);
            titleLabel.setFontScaleY(0.8f);
            addActor(titleLabel);

            contentGroup = new VerticalGroup();
            contentGroup.center();
            addActor(contentGroup);

            closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
            closeButton.addListener(this);
            addActor(closeButton);

            populate();
        }

        abstract void populate();
        abstract void onBuy();

        public BoyShopItem getItem()
        {
            return item;
        }

        @Override
        public float getPrefHeight()
        {
            // Preferred height is content plus top and bottom borders, plus half the buy button
            // and 10 units scaled by getScaleX; e.g. content 200, borders 32 each, button 80,
            // scale 1 gives 200 + 64 + 40 + 10 = 314.
            float h = contentGroup.getPrefHeight()
                    + backgroundPatch.getTopHeight() + backgroundPatch.getBottomHeight();
            h += buyButton != null ? buyButton.getPrefHeight() / 2 : 0;
            h += getScaleX() * 10;
            return h;
        }

        @Override
        public float getPrefWidth()
        {
            // The panel is never narrower than its preferred height, so it is at least square;
            // e.g. content 150 wide with 32-unit borders gives 150 + 64 + 20 = 234, and a 314
            // preferred height wins over that.
            final float padding = 10;
            float w = contentGroup.getPrefWidth() +
                    backgroundPatch.getLeftWidth() + backgroundPatch.getRightWidth();
            w += padding * 2;

            float ww = titleLabel.getPrefWidth() +
                    backgroundPatch.getLeftWidth() + backgroundPatch.getRightWidth();

            return Math.max(getPrefHeight(), Math.max(w, ww));
        }

        @Override
        public boolean handle(Event event)
        {
            if(event instanceof ChangeListener.ChangeEvent)
            {
                Actor actor = event.getListenerActor();
                // The buy button is handed to the subclass's onBuy; the close button fires a
                // pooled CloseEvent from this panel.
                if(actor == buyButton)
                {
                    onBuy();
                    return true;
                }
                else if(actor == closeButton)
                {
                    CloseEvent e = Pools.obtain(CloseEvent.class);
                    fire(e);
                    Pools.free(e);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void layout()
        {
            final float width = getWidth();
            final float height = getHeight();
            // Every position and size below is multiplied by the horizontal scale, which also
            // stands in for the vertical scale.
            final float widthScale = getScaleX();

            final float scaledW = width * widthScale;

            // Half the buy button's height is reserved at the bottom, and the content group starts
            // above it, so the button can straddle the background's lower edge.
            float buttonHeight = this.buyButton != null ?
                    this.buyButton.getPrefHeight() / 2 : 0;

            contentGroup.space(10 * widthScale);
            contentGroup.setBounds(0, buttonHeight, scaledW, height * widthScale - buttonHeight);
            contentGroup.validate();

            // The distance by which the close button is pushed outward past the background's
            // top-right corner; it is one sixth of the close button's own width.
            float buyInset = closeButton.getWidth() / 6;

            final float minBgWidth = contentGroup.getPrefWidth()
                    + backgroundPatch.getLeftWidth() + backgroundPatch.getRightWidth() + 20 * widthScale;

            // The background is wide enough for the content plus borders and 20 scaled units of
            // padding, and also for the title with a close-button width free on each side.
            final float scaledMinBgWidth = Math.max(minBgWidth, titleLabel.getPrefWidth()+closeButton.getWidth() * 2);

            // The background is centred horizontally, starts at the bottom and spans the full
            // scaled height.
            backgroundImage.setBounds((width - scaledMinBgWidth) * widthScale / 2,
                    (height - height) * widthScale / 2, scaledMinBgWidth * widthScale, height * widthScale);
            backgroundImage.validate();

            // The title is given a band as tall as the top border, placed at the top of the scaled
            // height.
            titleLabel.setBounds(0, ((height + height) / 2 -
                            backgroundPatch.getTopHeight()) * widthScale, scaledW,
                    backgroundPatch.getTopHeight() * widthScale);
            titleLabel.validate();

            // X button
            closeButton.setPosition((width + scaledMinBgWidth) * widthScale / 2- closeButton.getWidth() + buyInset,
                    (height + height) * widthScale / 2- closeButton.getHeight() + buyInset);
            closeButton.validate();

            // The buy button is centred horizontally, with its bottom 10 scaled units above the
            // background's bottom edge.
            float buyButtonBottom = backgroundImage.getY() + 10 * widthScale;
            if(buyButton != null)
            {
                buyButton.setPosition(scaledW / 2, buyButtonBottom, Align.bottom);
                buyButton.setSize(buyButton.getPrefWidth(), buyButton.getPrefHeight());
                buyButton.validate();
            }
        }
    }


    /**
     * With no costs, a free item shows nothing more and any other item shows a green "bought"
     * label; otherwise the costs are listed and either a buy button or a not-enough-resources
     * label is added.
     */
    public static class BuyPanel extends DetailPanel
    {
        public BuyPanel(BoyShopItem item, Array<CostItem> costs,
                        Array<CostItem> crystalRes)
        {
            super(item, true, costs);

            if(this.costs == null || this.costs.size <= 0)
            {
                if(item.isFree())
                    return;
                Label label = new Label(Assets.mapTextBundle().get("cave_item_bought"),
                        new LabelStyle(Fonts.getTitleFont(), Color.GREEN));
                label.setFontScaleY(0.8f);
                label.setAlignment(Align.center);
                contentGroup.addActor(label);
            }
            else
            {
                // The available resources are merged into a map keyed by id, so each cost is
                // looked up by its own id.
                HashMap<String, CostItem> nameToItem = CostItem.toMergedMap(crystalRes);

                boolean canBuy = true;
                Table res = new Table();
                // A negative top pad pulls the cost row 10 units closer to the content above it.
                res.padTop(-10);
                for(CostItem costItem : this.costs)
                {
                    Texture tex = costItem.getImage();
                    res.add(new Image(tex)).size(tex.getWidth(), tex.getHeight());

                    Color color = Color.BLACK;
                    CostItem cost = nameToItem.get(costItem.id);
                    // A cost counts as unaffordable when that resource is missing or short; e.g. a
                    // cost of 5 with 3 held turns that count red and removes the buy button.
                    if(cost == null || cost.getCount() < costItem.getCount())
                    {
                        color = Color.RED;
                        canBuy = false;
                    }
                    // Each cost is shown as its icon at natural size followed by its count, with
                    // 30 units of space before the next pair.
                    res.add(new Label(costItem.getCount() + "", new LabelStyle(Fonts.getSmallFont(), color)))
                            .height(tex.getHeight()).spaceRight(30);
                }
                contentGroup.addActor(res);

                if(canBuy)
                {
                    buyButton = LabeledImageButton.create("interface/controls/v_button_gold.png",
                            "interface/controls/v_button_cyan.png");
                    buyButton.setText("buy_title");
                    buyButton.addListener(this);
                    addActor(buyButton);
                }
                else
                {
                    Label label = new Label(Assets.mapTextBundle().get("not_enough_res"),
                            new LabelStyle(Fonts.getSmallFont(), Color.BLACK));
                    label.setAlignment(Align.center);
                    contentGroup.addActor(label);
                }
            }
        }

        @Override
        void onBuy()
        {
            // Does nothing when there are no costs, even though layout would still place a buy
            // button if one existed.
            if(costs != null && costs.size > 0)
            {
                // Builds a new ResourceItem for each cost, so the event carries a new array
                // instead of this panel's costs array.
                Array<CostItem> items = new Array<CostItem>(costs.size);
                for(CostItem item : costs)
                    items.add(new ResourceItem(item.item, item.getCount()));

                BuyRequestEvent e = Pools.obtain(BuyRequestEvent.class);
                e.costs = items;
                e.item = item;
                fire(e);
                Pools.free(e);
            }
        }

        @Override
        void populate()
        {
            BoyShopItem shopItem = this.item;
            I18NBundle bundle = Assets.mapTextBundle();
            // The title text is looked up in the bundle using the item's id as the key.
            titleLabel.setText(bundle.get(shopItem.id));

            Stack stack = new Stack();
            Table table = new Table();

            Texture tex = Assets.loadTexture(shopItem.getImagePath());
            float h = tex.getHeight();
            Image image = new Image(tex);
            table.add(image).size(tex.getWidth(), h);

            // The bonus line appears only for a positive amber bonus, formatted into the localised
            // template with String.format.
            int amberBonus = shopItem.getAmberBonus();
            if(amberBonus > 0)
            {
                String template = bundle.get("cave_item_amber_bonus");
                template = String.format(template, amberBonus);

                Label label = new Label(template, new LabelStyle(Fonts.getSmallFont(),
                        Color.BLACK));
                table.add(label).height(h).padLeft(10);
            }
            stack.add(table);
            contentGroup.addActor(stack);

            // The price caption is added only when there are costs, so it sits above the cost
            // table that the BuyPanel constructor adds after populate returns.
            if(this.costs != null && this.costs.size > 0)
            {
                Label l = new Label(Assets.mapTextBundle().get("sell_price"), new LabelStyle(Fonts.getSmallFont(),
                        Color.BLACK));
                l.setAlignment(Align.center);
                contentGroup.addActor(l);
            }

        }
    }

    /**
     * Fired when the buy button is pressed; it carries copied cost items and the item being
     * bought, and it is freed right after dispatch.
     */
    public static class BuyRequestEvent extends Event
    {
        public Array<CostItem> costs;
        public BoyShopItem item;
    }
}
