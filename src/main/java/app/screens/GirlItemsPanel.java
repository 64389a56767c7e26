/*
 * Builds an item-picker dialog and a single-item dialog as scene2d widget groups. Each listens to
 * its own child buttons and turns clicks into higher-level pooled events. The picker wraps every
 * loaded girl item in a GirlItemButton inside a carousel. It keeps its arrow buttons' visibility
 * in step with the carousel's scroll events and re-fires a carousel selection as
 * ItemSelectedEvent. ItemPanel supplies the frame, title, content column, close button and
 * optional buy-button layout. BuyItemPanel fills in the item picture and a cost table, and fires
 * PurchaseEvent when buy is pressed. Close buttons in both fire Fonts.CloseEvent.
 */
package app.screens;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.ButtonCarousel;
import com.oblanix.bubbles.CostItem;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.GirlItem;
import com.oblanix.bubbles.GirlItemButton;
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
import ui.LabeledImageButton;
import ui.MultiStateImageButton;

import java.util.HashMap;

public class GirlItemsPanel extends WidgetGroup implements EventListener {
    private final Array<CostItem> items;
    private final NinePatch frame;
    private final Image frameImage;
    private final MultiStateImageButton leftArrow;
    private final MultiStateImageButton rightArrow;
    private final Drawable normalDrawable;
    private final Drawable pressedDrawable;
    private final Drawable activeDrawable;
    private final Array<CostItem> costs = new Array<>();
    private final ButtonCarousel list;
    private final Label title;
    private final MultiStateImageButton closeButton;
    /**
     * The button marked selected. It is set only in the constructor, when selectedItem matches a
     * loaded item, and is null otherwise.
     */
    private GirlItemButton selected;

    public GirlItemsPanel(Array<CostItem> items, GirlItem selectedItem) {
        this.items = items;

        this.costs.add(new ResourceItem(ItemDef.findById(ItemDef.RESOURCE, "amber")));
        this.costs.add(new ResourceItem(ItemDef.findById(ItemDef.RESOURCE, "crystal")));

        Texture frameTexture = Assets.loadTexture("interface/res_place.png");
        frameTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Each of the four nine-patch borders is a third of the texture width, vertical ones
        // included, so a 96-px-wide texture gets 32-px borders around a stretchable centre.
        int frameGuide = frameTexture.getWidth()/3;
        frame = new NinePatch(frameTexture, frameGuide, frameGuide, frameGuide, frameGuide);
        frameImage = new Image(frame);
        addActor(frameImage);

        leftArrow = MultiStateImageButton.createFromOne("interface/controls/arrow_left.png");
        // The panel listens on each control itself and tells them apart in handle() by comparing
        // the listener actor.
        leftArrow.addListener(this);
        addActor(leftArrow);

        rightArrow = MultiStateImageButton.createFromOne("interface/controls/arrow_right.png");
        rightArrow.addListener(this);
        addActor(rightArrow);

        title = new Label(Assets.mapTextBundle().get("girl_items_title"),
                new Label.LabelStyle(Fonts.getTitleFont(), Color.WHITE));
        title.setAlignment(Align.center);
        // The title text is drawn at 80% height, and setScale keeps that ratio when it rescales
        // the font.
        title.setFontScaleY(0.8f);
        addActor(title);

        closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
        closeButton.addListener(this);
        this.addActor(closeButton);

        // These are the three slot backgrounds for the item buttons' normal, pressed and active
        // states, cut with the same width-third guides as the frame.
        Texture normalTexture = Assets.loadTexture("interface/passive_place.png");
        normalTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        int normalGuide = normalTexture.getWidth()/3;
        normalDrawable = new NinePatchDrawable(new NinePatch(normalTexture, normalGuide, normalGuide, normalGuide, normalGuide));

        Texture downTexture = Assets.loadTexture("interface/press_place.png");
        downTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        int downGuide = downTexture.getWidth()/3;
        pressedDrawable = new NinePatchDrawable(new NinePatch(downTexture, downGuide, downGuide, downGuide, downGuide));

        Texture activeTexture = Assets.loadTexture("interface/active_place.png");
        activeTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        int activeGuide = activeTexture.getWidth()/3;
        activeDrawable = new NinePatchDrawable(new NinePatch(activeTexture, activeGuide, activeGuide, activeGuide, activeGuide));

        Array<GirlItem> allItems = GirlItem.loadAll();
        Array<Button> itemButtons = new Array<>(allItems.size);
        for (GirlItem item : allItems) {
            GirlItemButton button = GirlItemButton.create(item, normalDrawable, pressedDrawable, activeDrawable);
            itemButtons.add(button);
            // Matching is by reference, so only an object identical to one returned by
            // GirlItem.loadAll() is highlighted; an equal but separate instance is not.
            if (selectedItem != null && button.getItem() == selectedItem ) {
                button.setSelected(true);
                selected = button;
            }
        }
        // Every carousel entry is a GirlItemButton, which handle() relies on when it casts the
        // selected item back.
        list = new ButtonCarousel(itemButtons, false);
        list.setupGestures();
        // The initial selection is applied only when some button matched selectedItem.
        if (selected != null) {
            list.setInitialSelection(selected);
        }
        // The panel also listens on the carousel for its scroll and selection events.
        list.addListener(this);
        addActor(list);
    }

    /**
     * The pooled event is fired synchronously and returned to the pool right after. Listeners must
     * read item while handling it and not keep the event.
     */
    private void fireItemSelected(GirlItemButton button) {
        final ItemSelectedEvent movedEvent = Pools.obtain(ItemSelectedEvent.class);
        movedEvent.item = button.getItem();
        this.fire(movedEvent);
        Pools.free(movedEvent);
    }

    /**
     * Follows the same obtain, fire, free order as fireItemSelected, with no payload.
     */
    private void fireClose() {
        final Fonts.CloseEvent event = Pools.obtain(Fonts.CloseEvent.class);
        fire(event);
        Pools.free(event);
    }

    @Override
    public float getMaxWidth () {
        // The carousel's maximum width plus the frame's left and right borders.
        return frame.getLeftWidth() + list.getMaxWidth() + frame.getRightWidth();
    }

    @Override
    public float getPrefHeight () {
        // The carousel's preferred height plus the frame's top and bottom borders and 6 extra
        // pixels.
        return frame.getTopHeight() + list.getPrefHeight() + 3*2 + frame.getBottomHeight();
    }

    @Override
    public boolean handle(Event e) {
        // Only ChangeEvents from the close and arrow buttons, and scroll or selection events whose
        // listener actor is the carousel, are consumed. Anything else returns false and is left
        // unhandled.
        if (e instanceof ChangeListener.ChangeEvent) {
            Actor button = e.getListenerActor();
            if (button == closeButton) {
                fireClose();
                return true;
            } else if (button == leftArrow) {
                if (list != null) {
                    list.scrollPrevious();
                }
                return true;
            } else if (button == rightArrow) {
                if (list != null) {
                    list.scrollNext();
                }
                return true;
            }
        } else if (e instanceof ButtonCarousel.ScrollEvent) {
            Actor listActor = e.getListenerActor();
            if (listActor == list) {
                // Each arrow is hidden while the carousel reports it cannot scroll further in that
                // arrow's direction.
                leftArrow.setVisible(((ButtonCarousel.ScrollEvent)e).canScrollPrevious);
                rightArrow.setVisible(((ButtonCarousel.ScrollEvent)e).canScrollNext);
                return true;
            }
        } else if (e instanceof ButtonCarousel.ItemSelectedEvent) {
            Actor listActor = e.getListenerActor();
            if (listActor == list) {
                // The cast holds because the constructor put only GirlItemButtons into the
                // carousel.
                fireItemSelected((GirlItemButton)(((ButtonCarousel.ItemSelectedEvent)e).item));
                return true;
            }
        }
        return false;
    }

    @Override
    public void layout() {
        float w = getWidth();
        float h = getHeight();
        // The frame fills the whole widget. The carousel gets the width between the nine-patch
        // side borders at its preferred height and is centred in the panel.
        frameImage.setBounds(0, 0, w, h);
        frameImage.validate();

        list.setSize(w - frame.getLeftWidth() - frame.getRightWidth(), list.getPrefHeight());
        list.setPosition(w / 2, h / 2, Align.center);
        list.validate();

        // The arrows sit 10 px in from each side, vertically centred.
        leftArrow.setPosition(10, h / 2, Align.left);
        leftArrow.validate();

        rightArrow.setPosition(w - 10, h / 2, Align.right);
        rightArrow.validate();

        if (title != null) {
            // The title fills the band of the frame's top border across the full width.
            title.setBounds(0, h - frame.getTopHeight(),
                    w, frame.getTopHeight());
            title.validate();
        }
        // The close button's top-right corner matches the panel's top-right corner.
        closeButton.setPosition(w - closeButton.getWidth(), h - closeButton.getHeight());
        closeButton.validate();
    }

    @Override
    public void setScale(float s) {
        if (title != null) {
            // The vertical font scale stays at 80% of the horizontal one, as in the constructor.
            // layout runs before the actor's own scale changes.
            title.setFontScale(s, s * 0.8f);
        }
        layout();
        super.setScale(s);
    }

    /**
     * Fired when the carousel reports a selection; item is the GirlItem behind the chosen button.
     */
    public static class ItemSelectedEvent extends Event {
        public GirlItem item;
    }

    /**
     * Fired by BuyItemPanel.onBuy with freshly built copies of the cost entries and the item being
     * bought.
     */
    public static class PurchaseEvent extends Event {
        public Array<CostItem> items;
        public GirlItem item;
    }

    /**
     * Base dialog for one item. The constructor builds the frame, title, content column and close
     * button, then calls populate(). Subclass constructor bodies therefore run after populate and
     * can rely only on fields set here. buyButton stays null unless a subclass creates it, and
     * sizing and layout both check for that.
     */
    public static abstract class ItemPanel extends WidgetGroup implements EventListener {
        protected final NinePatch frame;
        final boolean actionable;
        final GirlItem item;
        final Array<CostItem> items;
        protected final Label title;
        LabeledImageButton buyButton;
        VerticalGroup content;
        private final Image frameImage;
        private final MultiStateImageButton closeButton;

        ItemPanel(GirlItem item, boolean actionable, Array<CostItem> items) {
            this.item = item;
            this.actionable = actionable;
            this.items = items;

            Texture frameTexture = Assets.loadTexture("interface/res_place.png");
            frameTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            int frameGuide = frameTexture.getWidth()/3;
            frame = new NinePatch(frameTexture, frameGuide, frameGuide, frameGuide, frameGuide);

            frameImage = new Image(frame);
            addActor(frameImage);

            title = new Label("",
                    new Label.LabelStyle(Fonts.getTitleFont(), Color.WHITE));
            title.setAlignment(Align.center);
            title.setFontScaleY(0.8f);
            addActor(title);

            content = new VerticalGroup();
            content.center();
            addActor(content);

            closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
            closeButton.addListener(this);
            this.addActor(closeButton);

            // This runs before any subclass constructor body, so whatever populate adds comes
            // first in the content column.
            populate();
        }

        public GirlItem getItem() {
            return item;
        }

        @Override
        public float getPrefHeight() {
            // Adds the content height, the top and bottom borders, half the buy button's height
            // when there is one, and 10 times the X scale. Example at scale 1: content 200,
            // borders 32 and 32, and a 60-px button give 200+64+30+10 = 304.
            float prefHeight = content.getPrefHeight() + frame.getTopHeight() + frame.getBottomHeight();
            prefHeight += (buyButton != null) ? buyButton.getPrefHeight() / 2 : 0;
            return prefHeight + 10 * getScaleX();
        }

        @Override
        public float getPrefWidth() {
            // Takes the wider of content plus borders and a 20-px margin, or title plus borders.
            // The result is never narrower than the preferred height, so the dialog is at least
            // square.
            float prefHeight = getPrefHeight();
            float prefWidth = Math.max(content.getPrefWidth() + frame.getLeftWidth() + frame.getRightWidth() + 20,
                    title.getPrefWidth() + frame.getLeftWidth() + frame.getRightWidth());
            return Math.max(prefHeight, prefWidth);
        }

        @Override
        public boolean handle(Event e) {
            if (e instanceof ChangeListener.ChangeEvent) {
                Actor button = e.getListenerActor();
                if (button == buyButton) {
                    onBuy();
                    return true;
                } else if (button == closeButton) {
                    final Fonts.CloseEvent event = Pools.obtain(Fonts.CloseEvent.class);
                    this.fire(event);
                    Pools.free(event);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void layout() {
            float w = getWidth();
            float h = getHeight();
            // Positions and sizes below are multiplied by the X scale s by hand; sw is the scaled
            // width and centerW its midpoint.
            float s = getScaleX();

            float sw = w * s;
            float centerW = sw / 2;

            // With a buy button, the content column starts half the button's height above the
            // bottom; without one it starts at zero.
            float buttonCenter = 0;
            if (buyButton != null) {
                buttonCenter = buyButton.getPrefHeight() / 2;
            }

            content.space(10 * s);
            content.setBounds(
                    0, buttonCenter,
                    sw, h * s - buttonCenter);
            content.validate();

            float closeButtonOffset = closeButton.getWidth() / 6;
            float dialogHeight = h;
            // The frame width is the wider of content plus borders and a 20-px margin, or the
            // title plus one close-button width on each side. Its height is the full widget
            // height, and it is centred horizontally in the scaled bounds.
            float dialogWidth = Math.max(
                    content.getPrefWidth() +
                            frame.getLeftWidth() + frame.getRightWidth() + 20 * s,
                    title.getPrefWidth() + 2 * closeButton.getWidth());
            frameImage.setBounds(
                    (w - dialogWidth) * s / 2, (h - dialogHeight) * s / 2,
                    dialogWidth * s, dialogHeight * s);
            frameImage.validate();

            // (h + h) / 2 equals h, so the title sits in the top border band.
            title.setBounds(0,
                    ((h + h) / 2 - frame.getTopHeight()) * s,
                    sw, frame.getTopHeight() * s);
            title.validate();

            // The close button goes at the frame's top-right corner, pushed out by a sixth of its
            // width on both axes.
            closeButton.setPosition(
                    (w + dialogWidth) * s / 2 - closeButton.getWidth() + closeButtonOffset,
                    (h + h) * s / 2 - closeButton.getHeight() + closeButtonOffset);
            closeButton.validate();

            // The buy button's bottom sits 10 scaled pixels above the frame's bottom, centred
            // horizontally on sw / 2.
            float buttonTop = frameImage.getY() + 10 * s;
            if (buyButton != null) {
                buyButton.setPosition(centerW, buttonTop, Align.bottom);
                buyButton.setSize(buyButton.getPrefWidth(), buyButton.getPrefHeight());
                buyButton.validate();
            }
        }

        abstract void onBuy();

        abstract void populate();
    }

    public static class BuyItemPanel extends ItemPanel {
        /**
         * costs become the panel's items and are checked against materials. With costs, each
         * requirement gets an icon and a count, coloured red when the available amount is missing
         * or smaller. Then comes either a buy button, when all are covered, or a not-enough label.
         * Without costs, a non-free item shows a bought label, and a free item shows neither.
         */
        public BuyItemPanel(GirlItem item, Array<CostItem> costs, Array<CostItem> materials) {
            super(item, true, costs);

            boolean enoughMaterials = true;
            Label enoughLabel;
            if (items != null && items.size > 0) {
                HashMap<String, CostItem> mats = CostItem.toMergedMap(materials);
                Table costTable = new Table();
                // The negative top pad pulls the cost row 10 px closer to the content above it.
                costTable.padTop(-10);
                for (CostItem required : items) {
                    Texture img = required.getImage();
                    costTable.add(new Image(img)).size(img.getWidth(), img.getHeight());
                    Color costColor = Color.BLACK;
                    // Available amounts are looked up by each requirement's id. Example: requiring
                    // 5 amber with 3 available marks that count red and withholds the buy button.
                    CostItem available = mats.get(required.id);
                    if (available == null ||
                            available.getCount() < required.getCount()) {
                        costColor = Color.RED;
                        enoughMaterials = false;
                    }
                    costTable.add(
                            new Label("" + required.getCount(),
                                    new Label.LabelStyle(Fonts.getBodyFont(), costColor))).
                            height(img.getHeight()).spaceRight(30);
                }
                content.addActor(costTable);
                if (enoughMaterials) {
                    buyButton = LabeledImageButton.create("interface/controls/v_button_gold.png",
                            "interface/controls/v_button_cyan.png");
                    buyButton.setText("buy_title");
                    buyButton.addListener(this);
                    addActor(buyButton);
                } else {
                    enoughLabel = new Label(Assets.mapTextBundle().get("not_enough_res"),
                            new Label.LabelStyle(Fonts.getBodyFont(), Color.BLACK));
                    enoughLabel.setAlignment(Align.center);
                    content.addActor(enoughLabel);
                }
            }
            else if (!item.isFree()) {
                enoughLabel = new Label(Assets.mapTextBundle().get("cave_item_bought"),
                        new Label.LabelStyle(Fonts.getTitleFont(), Color.GREEN));
                enoughLabel.setFontScaleY(0.8f);
                enoughLabel.setAlignment(Align.center);
                content.addActor(enoughLabel);
            }
        }

        @Override
        void onBuy() {
            // Nothing is fired without costs. Otherwise new ResourceItems are built from each
            // cost's item and count, so the event's list is separate from the panel's array. The
            // pooled event is then fired and freed synchronously.
            if (items != null &&  items.size > 0) {
                Array<CostItem> costs = new Array<>(items.size);
                for (CostItem cost : items) {
                    costs.add(new ResourceItem(cost.item, cost.getCount()));
                }
                PurchaseEvent e = Pools.obtain(PurchaseEvent.class);
                e.items = costs;
                e.item = item;
                fire(e);
                Pools.free(e);
            }
        }

        @Override
        void populate() {
            GirlItem item = this.item;
            I18NBundle strings = Assets.mapTextBundle();
            title.setText(strings.get(item.id));
            Stack mainStack = new Stack();
            Table imageTable = new Table();
            Texture imageTexture = Assets.loadTexture(item.getImagePath());
            float imageHeight = imageTexture.getHeight();
            imageTable.add(new Image(imageTexture)).size(imageTexture.getWidth(), imageHeight);

            int amberBonus = item.getAmberBonus();
            // The bonus text is a bundle pattern passed through String.format with the bonus
            // value. Zero or negative bonuses show no label.
            if (amberBonus > 0) {
                String bonusText = String.format(
                        strings.get("cave_item_amber_bonus"),
                        amberBonus);
                Label bonusLabel = new Label(bonusText,
                                new Label.LabelStyle(Fonts.getBodyFont(), Color.BLACK));
                imageTable.add(bonusLabel).
                        height(imageHeight).
                        padLeft(10);
            }
            mainStack.add(imageTable);

            content.addActor(mainStack);
            if (items != null &&  items.size > 0) {
                String description = Assets.mapTextBundle().get("sell_price");
                Label costLabel = new Label(description,
                        new Label.LabelStyle(Fonts.getBodyFont(), Color.BLACK));
                costLabel.setAlignment(Align.center);
                content.addActor(costLabel);
            }
        }
    }
}
