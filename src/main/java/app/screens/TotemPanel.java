/*
 * Builds the totem shop panel and the dialog shown for a single totem. TotemPanel holds a
 * background, title, close button and a ButtonCarousel with one ShopButton per totem, flanked by
 * arrow buttons. It listens on these children and turns their events into scrolling, arrow
 * visibility, a pooled close event or a pooled TotemSelectEvent. AbstractTotemPanel is a framed
 * dialog with a title, content group, close button and optional buy button; its subclass fills the
 * content from buildContent() during construction. TotemSellPanel shows a totem, its bonus and its
 * costs, marks costs the owned resources do not cover, and fires a TotemSellEvent with copied
 * costs when buying.
 */
package app.screens;

import ui.LabeledImageButton;
import ui.MultiStateImageButton;

import com.badlogic.gdx.Gdx;
import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.ButtonCarousel;
import com.oblanix.bubbles.CostItem;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.ItemDef;
import com.oblanix.bubbles.ResourceItem;
import com.oblanix.bubbles.ShopButton;
import com.oblanix.bubbles.Totem;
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

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

import java.util.HashMap;

public class TotemPanel extends WidgetGroup implements EventListener {
    /**
     * Obtained from a pool and freed right after fire(), so listeners must read totem while
     * handling it and must not keep the event.
     */
    public static class TotemSelectEvent extends Event {
        public Totem totem;
    }

    private final Array<CostItem> ownedTotems = new Array<>();
    private final Array<CostItem> items;
    private final MultiStateImageButton closeButton;
    private final NinePatch background;
    private final Image backgroundImage;
    private final Drawable passiveDrawable;
    private final Drawable pressDrawable;
    private final MultiStateImageButton arrowLeft;
    private final MultiStateImageButton arrowRight;
    private final Label title;
    /**
     * Scrolled by the arrow buttons; its ScrollEvent decides whether each arrow is visible.
     */
    private final ButtonCarousel totemList;

    public TotemPanel(Array<CostItem> items) {
        this.items = items;
        ownedTotems.add(new ResourceItem(ItemDef.findById(ItemDef.RESOURCE, "amber")));
        ownedTotems.add(new ResourceItem(ItemDef.findById(ItemDef.RESOURCE, "crystal")));
        final Texture bgTexture = Assets.loadTexture("interface/res_place.png");
        bgTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Equal thirds of the texture width serve as all four nine-patch borders; layout() and the
        // size methods read them back from background.
        final int ninpatchSplits = bgTexture.getWidth() / 3;
        background = new NinePatch(bgTexture, ninpatchSplits, ninpatchSplits, ninpatchSplits, ninpatchSplits);
        backgroundImage = new Image(background);
        addActor(backgroundImage);

        arrowLeft = MultiStateImageButton.createFromOne("interface/controls/arrow_left.png");
        // The panel listens on its own children, and handle() tells them apart with
        // getListenerActor().
        arrowLeft.addListener(this);
        addActor(arrowLeft);
        arrowRight = MultiStateImageButton.createFromOne("interface/controls/arrow_right.png");
        arrowRight.addListener(this);
        addActor(arrowRight);

        // Now create the title label.
        title = new Label(Assets.mapTextBundle().get("totems_title"),
                new Label.LabelStyle(Fonts.titleFont(), Color.WHITE));
        title.setAlignment(Align.center);
        // The title is squashed to 80% height; setScale() keeps the same ratio.
        title.setFontScaleY(0.8f);
        addActor(title);

        // The close button is in the top right.
        closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
        closeButton.addListener(this);
        addActor(closeButton);

        // Load up the background for buttons in either the passive or pressed state.
        final Texture passiveTexture = Assets.loadTexture("interface/passive_place.png");
        passiveTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        final int bgPatchSplit = passiveTexture.getWidth() / 3;
        passiveDrawable = new NinePatchDrawable(
                new NinePatch(passiveTexture, bgPatchSplit, bgPatchSplit, bgPatchSplit, bgPatchSplit));
        final Texture pressedTexture = Assets.loadTexture("interface/press_place.png");
        pressedTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        final int pressPatchSplit = pressedTexture.getWidth() / 3;
        pressDrawable = new NinePatchDrawable(
                new NinePatch(pressedTexture, pressPatchSplit, pressPatchSplit, pressPatchSplit, pressPatchSplit));

        final Array<Totem> allTotems = Totem.getAll();
        final Array<Button> allButtons = new Array<>(allTotems.size);
        // One button per totem, in Totem.getAll() order, all sharing the same passive and pressed
        // backgrounds.
        for (Totem totem : allTotems) {
            final Button button = ShopButton.create(totem, passiveDrawable, pressDrawable);
            allButtons.add(button);
        }
        totemList = new ButtonCarousel(allButtons, false);
        totemList.setupGestures();
        totemList.addListener(this);
        addActor(totemList);
    }

    private void fireTotemSelected(ShopButton button) {
        // Pools.free returns the event for reuse once fire() has delivered it through the capture
        // and bubble phases.
        TotemSelectEvent selectEvent = Pools.obtain(TotemSelectEvent.class);
        selectEvent.totem = button.getTotem();
        fire(selectEvent);
        Pools.free(selectEvent);
    }

    private void fireClose() {
        Fonts.CloseEvent closeEvent = Pools.obtain(Fonts.CloseEvent.class);
        fire(closeEvent);
        Pools.free(closeEvent);
    }

    @Override
    public float getMaxWidth() {
        // Uses the same side widths that layout() subtracts when sizing the carousel, so the two
        // stay consistent.
        return background.getLeftWidth() + totemList.getMaxWidth() + background.getRightWidth();
    }

    @Override
    public float getPrefHeight() {
        // E.g. top border 30, carousel 120 and bottom border 30 give 186, the 6 being fixed extra
        // space.
        return background.getTopHeight() + totemList.getPrefHeight() + 6.f + background.getBottomHeight();
    }

    @Override
    public boolean handle(Event event) {
        if (event instanceof ChangeListener.ChangeEvent) {
            // All listened children share this listener, so the listener actor identifies which
            // one changed; returning true marks the event handled.
            final Actor source = event.getListenerActor();
            if (source == closeButton) {
                fireClose();
                return true;
            } else if (source == arrowLeft) {
                if (totemList != null) {
                    totemList.scrollPrevious();
                }
                return true;
            } else if (source == arrowRight) {
                if (totemList != null) {
                    totemList.scrollNext();
                }
                return true;
            }
        } else if (event instanceof ButtonCarousel.ScrollEvent) {
            if (event.getListenerActor() == totemList) {
                ButtonCarousel.ScrollEvent scrollEvent = (ButtonCarousel.ScrollEvent) event;
                // Each arrow is hidden when the carousel reports it cannot scroll further in that
                // direction.
                arrowLeft.setVisible(scrollEvent.canScrollPrevious);
                arrowRight.setVisible(scrollEvent.canScrollNext);
                return true;
            }
        } else if (event instanceof ButtonCarousel.ItemSelectedEvent) {
            if (event.getListenerActor() == totemList) {
                ButtonCarousel.ItemSelectedEvent itemSelectedEvent =
                        (ButtonCarousel.ItemSelectedEvent) event;
                // The cast requires every carousel item to be a ShopButton.
                fireTotemSelected((ShopButton) itemSelectedEvent.item);
                return true;
            }
        }
        // Other event types, and these types coming from other actors, are left unhandled.
        return false;
    }

    @Override
    public void layout() {
        float width = getWidth();
        float height = getHeight();

        backgroundImage.setBounds(0, 0, width, height);
        backgroundImage.validate();

        // The carousel width leaves room for the background's sides. Its height stays at
        // the preferred height and it is centred in the panel.
        totemList.setSize(width - background.getLeftWidth() - background.getRightWidth(),
                totemList.getPrefHeight());
        // E.g. a 600-wide panel with 40-unit sides gives a 520-wide carousel, centred at (300,
        // height/2).
        totemList.setPosition(width / 2.f, height / 2.f, Align.center);
        totemList.validate();
        // Each arrow sits 10 units in from its side edge and is vertically centred.
        arrowLeft.setPosition(10, height / 2.f, Align.left);
        arrowLeft.validate();
        arrowRight.setPosition(width - 10.f, height / 2.f, Align.right);
        arrowRight.validate();

        if (title != null) {
            // The title fills the top band of height getTopHeight() across the full width.
            title.setBounds(0.f, height - background.getTopHeight(),
                    width, background.getTopHeight());
            title.validate();
        }
        // Flush with the panel's top-right corner, using the button's current size.
        closeButton.setPosition(width - closeButton.getWidth(),
                height - closeButton.getHeight());
        closeButton.validate();
    }

    @Override
    public void setScale(float scaleXY) {
        // Matches the title's font scale, keeping Y at 80% of X, before the actor scale itself is
        // applied.
        if (title != null) {
            title.setFontScale(scaleXY, 0.8f * scaleXY);
        }
        layout();
        super.setScale(scaleXY);
    }

    //=============================================================================================
    //
    // D i a l o g  C l a s s e s
    //
    //=============================================================================================

    /**
     * Fired when the buy button of the panel is pressed, with the cost items and the Totem.
     */
    public static class TotemSellEvent extends Event {
        /**
         * A freshly built array from fireSell(), not the panel's own cost list.
         */
        public Array<CostItem> items;
        public Totem totem;
    }

    /**
     * Subclasses supply buildContent(), which runs inside this constructor, and fireSell(), which
     * runs when the buy button changes.
     */
    public static abstract class AbstractTotemPanel extends WidgetGroup
            implements EventListener {
        protected final NinePatch frame;
        private final Image frameImage;
        protected final Label label;
        /**
         * Null unless a subclass creates it; layout() and getPrefHeight() then reserve no space
         * for it.
         */
        LabeledImageButton buyButton;
        VerticalGroup content;
        private final MultiStateImageButton closeButton;
        final Totem totem;
        final boolean canSell;
        final Array<CostItem> items;

        /**
         * Fields are assigned before buildContent() runs so the override can read totem and items.
         * A subclass's own fields and constructor body are not yet set at that point.
         */
        AbstractTotemPanel(Totem totem, boolean canSell, Array<CostItem> items) {
            this.totem = totem;
            this.canSell = canSell;
            this.items = items;
            final Texture bgTexture = Assets.loadTexture("interface/res_place.png");
            bgTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            final int bgPatchSplit = bgTexture.getWidth() / 3;
            frame = new NinePatch(bgTexture, bgPatchSplit, bgPatchSplit, bgPatchSplit, bgPatchSplit);
            frameImage = new Image(frame);
            addActor(frameImage);

            // Create the title label.
            label = new Label("", new Label.LabelStyle(Fonts.titleFont(), Color.WHITE));
            label.setAlignment(Align.center);
            label.setFontScaleY(0.8f);
            addActor(label);

            content = new VerticalGroup();
            content.center();
            addActor(content);

            // The close button is in the top right.
            closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
            closeButton.addListener(this);
            addActor(closeButton);

            // Called last, once frame, label, content and close button exist, because the override
            // fills label and content.
            buildContent();
        }

        /**
         * Build content in the center of the frame.
         */
        abstract void buildContent();

        @Override
        public float getPrefHeight() {
            // Reserves half the buy button height, the same offset layout() gives content, plus 10
            // scaled. E.g. content 100, top and bottom 30 each, button 60, scale 1 gives 200.
            return content.getPrefHeight() +
                    frame.getTopHeight() + frame.getBottomHeight()  // Space at top and bottom.
                    + (buyButton != null ? buyButton.getPrefHeight() / 2.f : 0.0f)
                    + getScaleX() * 10.f;
        }

        @Override
        public float getPrefWidth() {
            // Never narrower than the preferred height. E.g. content 200 with 30-unit sides gives
            // 280, a 150-wide label gives 210 and a height of 200 gives 200, so the width is 280.
            return Math.max(getPrefHeight(), Math.max(
                    content.getPrefWidth() + frame.getLeftWidth() + frame.getRightWidth() + 20.f,
                    label.getPrefWidth() + frame.getLeftWidth() + frame.getRightWidth()));
        }

        @Override
        public boolean handle(Event event) {
            if (event instanceof ChangeListener.ChangeEvent) {
                final Actor source = event.getListenerActor();
                // The buy button only reports here when a subclass creates it and adds this
                // listener, as TotemSellPanel does.
                if (source == buyButton) {
                    fireSell();
                    return true;
                } else if (source == closeButton) {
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
            final float contentPadding = 10.f;
            float width = getWidth();
            float height = getHeight();
            float scale = getScaleX();
            float buyButtonOffset = 0.f;
            if (buyButton != null) {
                buyButtonOffset = buyButton.getPrefHeight() / 2.f;
            }
            content.space(contentPadding * scale);
            // Content starts half a buy button above the bottom, matching the space
            // getPrefHeight() reserves; width and height are multiplied by the scale.
            content.setBounds(0.f, buyButtonOffset, width * scale, height * scale - buyButtonOffset);
            content.validate();

            float pad = closeButton.getWidth() / 6;
            // The frame width is the wider of two values: content plus borders plus 20 scaled
            // units, or the title plus room for two close buttons.
            float textWidth = Math.max(content.getPrefWidth() +
                            frame.getLeftWidth() + frame.getRightWidth() + 20.f * scale,
                    label.getPrefWidth() + closeButton.getWidth() * 2.f);
            // Centres the frame horizontally; e.g. width 400, frame 300 and scale 1 put it at
            // 50..350. frameOffsetY always evaluates to 0, so the frame spans the full height.
            float frameOffsetX = (width - textWidth) * scale / 2.f;
            float frameOffsetY = (height - height) * scale / 2.f;
            frameImage.setBounds(frameOffsetX, frameOffsetY, textWidth * scale, height * scale);
            frameImage.validate();
            // The title fills the top border band across the full width.
            label.setBounds(0.f, (height * 2.f / 2.f - frame.getTopHeight()) * scale, width * scale, frame.getTopHeight() * scale);
            label.validate();
            // pad lets the close button overhang the frame's top-right corner. A 60-wide button
            // gets pad 10, so with the frame at 50..350 it sits at x 300, 10 past the right edge,
            // and likewise 10 above the top.
            closeButton.setPosition((width + textWidth) * scale / 2.f - closeButton.getWidth() + pad,
                    (height * 2.f) * scale / 2.f - closeButton.getHeight() + pad);
            closeButton.validate();

            // frameImage.getY() is the zero offset set above, so the buy button's bottom sits 10
            // scaled units up, horizontally centred.
            float topOfCaptionFrame = frameImage.getY() + contentPadding * scale;
            if (buyButton != null) {
                buyButton.setPosition(width * scale / 2.f, topOfCaptionFrame, Align.bottom);
                buyButton.setSize(buyButton.getPrefWidth(), buyButton.getPrefHeight());
                buyButton.validate();
            }
        }

        /**
         * Fire an event carrying the cost items and the Totem.
         */
        abstract void fireSell();
    }

    public static class TotemSellPanel extends AbstractTotemPanel {

        /**
         * Construct the panel for the given Totem.
         *
         * @param totem       The totem shown.
         * @param costs       The cost items of the totem.
         * @param ownedRes    The resources the user owns.
         */
        public TotemSellPanel(Totem totem, Array<CostItem> costs, Array<CostItem> ownedRes) {
            // canSell is always true here. super() has already run buildContent(), so the totem
            // row and any sell_price caption come before whatever this constructor adds to
            // content.
            super(totem, true, costs);

            Actor captionActor;
            boolean canAfford = true;
            // With no costs, a free totem gets nothing more, while any other totem gets a green
            // totem_bought caption.
            if (items == null || items.size <= 0) {
                if (totem.isFree()) {
                    return;
                }
                captionActor = new Label(Assets.mapTextBundle().get("totem_bought"),
                        new Label.LabelStyle(Fonts.titleFont(), Color.GREEN));
                ((Label) captionActor).setFontScaleY(0.8f);
            } else {
                Label.LabelStyle style;

                // Owned resources are looked up by each cost's id so that counts can be compared;
                // e.g. owning 3 of a resource against a cost of 5 turns that count red and blocks
                // buying.
                final HashMap<String, CostItem> ownedCost = CostItem.toMergedMap(ownedRes);
                final Table costList = new Table();
                costList.padTop(-10);
                for (CostItem costItem : items) {
                    Texture image = costItem.getImage();
                    // Each cost adds two cells to the same row, its icon at native size and its
                    // count, with 30 units before the next pair.
                    costList.add(new Image(image))
                            .size(image.getWidth(), image.getHeight());

                    final CostItem sellerCostItem = ownedCost.get(costItem.id);
                    Color color = Color.BLACK;
                    // A resource that is not owned at all counts as not enough.
                    if (sellerCostItem == null || sellerCostItem.getCount() < costItem.getCount()) {
                        canAfford = false;
                        color = Color.RED;
                    }
                    style = new Label.LabelStyle(Fonts.bodyFont(), color);
                    costList.add(new Label("" + costItem.getCount(), style))
                            .height(image.getHeight())
                            .spaceRight(30.f);
                }
                content.addActor(costList);
                // Any unaffordable cost shows the not_enough_res message instead of a buy button.
                if (!canAfford) {
                    style = new Label.LabelStyle(Fonts.bodyFont(), Color.BLACK);
                    captionActor = new Label(Assets.mapTextBundle().get("not_enough_res"), style);

                } else {
                    buyButton = LabeledImageButton
                            .create("interface/controls/v_button_gold.png",
                                    "interface/controls/v_button_cyan.png");
                    buyButton.setText("buy_title");
                    buyButton.addListener(this);
                    addActor(buyButton);

                    // An affordable list shows the buy button and no caption, so the constructor
                    // ends here; the code below only adds captionActor.
                    return;
                }
            }

            ((Label) captionActor).setAlignment(Align.center);
            content.addActor(captionActor);
        }

        @Override
        void fireSell() {
            // Nothing is fired without costs; a buy button is only created when costs exist.
            if (items != null && items.size > 0) {
                final Array<CostItem> spendItems = new Array<>(items.size);
                for (CostItem costItem : items) {
                    // Copies each cost into a new ResourceItem so the event carries nothing shared
                    // with this.items.
                    spendItems.add(new ResourceItem(costItem.item, costItem.getCount()));
                }

                // Pooled like the other events, so listeners must copy items and totem while
                // handling it, because the event is freed right after.
                TotemSellEvent sellEvent = Pools.obtain(TotemSellEvent.class);
                sellEvent.items = spendItems;
                sellEvent.totem = this.totem;
                fire(sellEvent);
                Pools.free(sellEvent);
            }
        }

        @Override
        void buildContent() {
            Totem totem = this.totem;
            final com.badlogic.gdx.utils.I18NBundle strings = Assets.mapTextBundle();

            // Runs from the super constructor, where label, content, totem and items are already
            // set.
            label.setText(strings.get("totem_title"));

            Stack itemContent = new Stack();
            Table individualItem = new Table();
            Texture image = totem.getImage();
            float imageHeight = image.getHeight();
            individualItem.add(new Image(image))
                    .size(image.getWidth(), imageHeight);
            // The "totem_text" format string receives the totem's bonus.
            String totemNameText = String.format(strings.get("totem_text"), totem.getBonus());

            // The text shares the image's height and sits 10 units to its right, on the same row.
            individualItem.add(new Label(totemNameText,
                    new Label.LabelStyle(Fonts.bodyFont(), Color.BLACK)))
                    .height(imageHeight)
                    .padLeft(10.f);
            itemContent.add(individualItem);
            content.addActor(itemContent);

            // The sell_price caption is only added when there are costs; the cost table that the
            // constructor adds follows it in content.
            if (items != null && items.size > 0) {
                String buyCaption = Assets.mapTextBundle().get("sell_price");

                Label.LabelStyle style = new Label.LabelStyle(Fonts.bodyFont(), Color.BLACK);
                Label caption = new Label(buyCaption, style);
                caption.setAlignment(Align.center);
                content.addActor(caption);
            }
        }
    }
}
