/*
 * Lays out equally sized buttons in a horizontal strip, clipped to its own bounds, that scrolls by
 * drag, fling and previous/next calls. Size changes run relayout, which sets spacing, content
 * width and scroll limits and applies any pending selection; layout then places every item from
 * the single scrollOffset. Gestures work only after setupGestures is called, and act advances
 * flings and springs overscroll back. Scroll and selection changes are reported as pooled events
 * fired on the carousel.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

public class ButtonCarousel extends WidgetGroup {
    private final boolean snapEnabled = true;

    // When flinging, it takes flingDuration seconds to scroll from initial velocity to a stop
    private final float flingDuration = 1;
    /**
     * Pixels the offset may run past either end while dragging or flinging; act then springs it
     * back.
     */
    private final float overscrollLimit = 50;

    /**
     * This is the same instance getItems returns; changing it directly does not add or remove
     * child actors.
     */
    private final Array<Button> items;
    private final float itemWidth;
    private final float itemHeight;

    private boolean scrollable;
    private float itemSpacing;
    private float contentWidth;
    private float maxScrollOffset;
    /**
     * How far the content is shifted left, in pixels. It is normally 0 to maxScrollOffset, but
     * reaches down to -overscrollLimit or up to maxScrollOffset + overscrollLimit while dragging
     * or flinging.
     */
    private float scrollOffset;
    /**
     * Seconds left in the current fling; act slows the fling linearly as this falls to 0.
     */
    private float flingTimer;
    private float flingVelocity;
    /**
     * Item to center on the next relayout, which clears it whether or not the item is found.
     */
    private Button initialSelection;

    private final Rectangle clipBounds = new Rectangle();
    private final Rectangle scissorBounds = new Rectangle();

    private ActorGestureListener gestureListener;

    /** Creates a new horizontal carousel with the specified actors.
     * The sizes are set to the maximum widths and heights of all items in list.
     * @param selectLast Whether to initially select the last item. */
    public ButtonCarousel(Array<Button> items, boolean selectLast) {
        this.items = items;

        // Determine max item dimensions
        float maxItemWidth = 0;
        float maxPrefHeight = 0;
        for (Button item : items) {
            maxItemWidth = Math.max(maxItemWidth, item.getPrefWidth());
            maxPrefHeight = Math.max(maxPrefHeight, item.getPrefHeight());
        }

        // Initialize items
        for (Button item : items) {
            addActor(item);
            item.setSize(maxItemWidth, maxPrefHeight);
            item.invalidate();
        }

        itemWidth = maxItemWidth;
        itemHeight = maxPrefHeight;

        // Restore selection
        if (selectLast && items.size > 0)
            initialSelection = items.get(items.size - 1);
    }

    /** Modifiable list containing the actors that are the items in this carousel. */
    public Array<Button> getItems() {
        return items;
    }

    /** Replaces an item. */
    public void replaceItem(Button oldItem, Button newItem) {
        // oldItem must be in the list; it is found by identity, not by equals.
        int index = items.indexOf(oldItem, true);
        newItem.setSize(itemWidth, itemHeight);
        newItem.validate();

        items.removeIndex(index);
        items.insert(index, newItem);

        removeActor(oldItem);
        addActorAt(index, newItem);
    }

    /** Sets the item to center in view on the next layout; null is ignored. */
    public void setInitialSelection(Button item) {
        if (item != null)
            initialSelection = item;
    }

    private boolean canScrollPrevious() {
        return scrollable && scrollOffset > 0;
    }

    private boolean canScrollNext() {
        return scrollable && (contentWidth - scrollOffset) > getWidth();
    }

    private void dragTo(float offset) {
        // Allows up to overscrollLimit past either end; for example, with maxScrollOffset 533 the
        // range is -50 to 583.
        scrollX(MathUtils.clamp(offset, -overscrollLimit, maxScrollOffset + overscrollLimit));
    }


    private void relayout() {
        float width = getWidth();

        // Whole items that fit with no spacing, for example 500 / 100 = 5.
        int visibleItems = (itemWidth > 0) ? (int) (width / itemWidth) : 0;
        float cw = 0; // content width

        if (items.size > 0) {
            // Leftover width is shared among the gaps between visible items; one or zero visible
            // items get no spacing.
            float sp = (visibleItems > 1) ? (width - visibleItems * itemWidth) / (visibleItems - 1) : 0; // spacing
            // Example: width 500 and item width 100 give 5 items with spacing 0, so the retry fits
            // 500 / 110 = 4 items with spacing 100 / 3 = 33.3.
            if (sp < 10) {
                // Try to make room for at least desired spacing
                visibleItems = (itemWidth > 0) ? (int) (width / (itemWidth + 10)) : 0;
                sp = (visibleItems > 1) ? (width - visibleItems * itemWidth) / (visibleItems - 1) : 0;
            }
            itemSpacing = sp;

            cw = 0 + (items.size * itemWidth) + ((items.size - 1) * sp);
        }

        contentWidth = cw;
        float stride = itemWidth + itemSpacing;

        // Selection
        if (initialSelection != null) {
            int currentIndex = indexOf(initialSelection);
            if (currentIndex != -1) {
                // Example: index 7 with 4 visible items and stride 133.3 gives (7 - 2) × 133.3 =
                // 666.7, which is later clamped to maxScrollOffset.
                scrollOffset = (currentIndex - (visibleItems / 2)) * stride; // Center in view
            }
            initialSelection = null;
        }

        // Snaps to the nearest item boundary; the clamp below may still move the offset off a
        // boundary.
        scrollOffset = Math.round(scrollOffset / stride) * stride;

        scrollable = contentWidth > getWidth();
        maxScrollOffset = scrollable ? contentWidth - getWidth() : 0;
        scrollX(MathUtils.clamp(scrollOffset, 0, maxScrollOffset));
        fireScrollChanged();
    }

    private int indexOf(Button item) {
        for (int i = 0, n = items.size; i < n; i++) {
            if (item.equals(items.get(i)))
                return i;
        }
        return -1;
    }

    private void fireScrollChanged() {
        // The pooled event is freed right after fire returns, so listeners must not keep a
        // reference to it.
        ScrollEvent event = Pools.obtain(ScrollEvent.class);
        event.canScrollPrevious = canScrollPrevious();
        event.canScrollNext = canScrollNext();
        fire(event);
        Pools.free(event);
    }

    private void fireItemSelected(Button item) {
        ItemSelectedEvent event = Pools.obtain(ItemSelectedEvent.class);
        event.item = item;
        fire(event);
        Pools.free(event);
    }

    /** Scrolls to the previous item, if possible. */
    public void scrollPrevious() {
        if (canScrollPrevious()) {
            float stride = itemWidth + itemSpacing;
            // Truncation picks the item before the nearest one. For example, stride 133.3 and
            // offset 400 give (400 - 66.7) / 133.3 = 2.5, which truncates to 2, so the new offset
            // is 266.7.
            int firstItem = (int) ((scrollOffset - (stride / 2)) / stride);
            int newScrollItem = firstItem < 0 ? 0 : firstItem;
            setScrollX(newScrollItem * stride);
        }
        fireScrollChanged();
    }

    /** Scrolls to the next item, if possible. */
    public void scrollNext() {
        if (canScrollNext()) {
            float stride = itemWidth + itemSpacing;
            // Rounds to the nearest item and adds one. For example, offset 266.7 gives 2.5, which
            // truncates to 2; plus 1 gives a target of 400, which setScrollX then clamps.
            int lastItem = (int) ((scrollOffset + (stride / 2)) / stride) + 1;
            setScrollX(lastItem * stride);
        }
        fireScrollChanged();
    }

    /**
     * Touch handling is inactive until this is called; repeated calls add no second listener.
     */
    public void setupGestures() {
        if (gestureListener == null) {
            addListener(gestureListener = new ActorGestureListener() {
                private CarouselButton pressedButton;

                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    if (items.size > 0) {
                        // Tap-to-select
                        float stride = itemWidth + itemSpacing;
                        // x is local to the carousel, so a tap in the gap after an item selects
                        // that item. For example, offset 0, x 120 and stride 133.3 give index 0.
                        int index = (int) ((scrollOffset + x) / stride);

                        if (index < items.size)
                            fireItemSelected(items.get(index));
                    }
                }

                @Override
                public boolean handle(Event e) {
                    // ActorGestureListener.handle returns false for non-input events, so the cast
                    // below only meets InputEvents.
                    boolean handled = super.handle(e);
                    if (!handled)
                        return false;

                    InputEvent event = (InputEvent) e;
                    if (event.getType() == InputEvent.Type.touchDown) {
                        flingTimer = 0;
                        Actor target;
                        if (e.getTarget() instanceof CarouselButton)
                            target = e.getTarget();
                        else if (e.getTarget().getParent() instanceof CarouselButton)
                            target = e.getTarget().getParent();
                        else
                            return true;
                        pressedButton = (CarouselButton) target;
                        // Pressed state is set by hand because CarouselButton no longer has
                        // Button's click listener.
                        pressedButton.setPressed(true);
                    }
                    else if (event.getType() == InputEvent.Type.touchUp) {
                        if (pressedButton != null)
                            pressedButton.setPressed(false);
                    }
                    return true;
                }

                @Override
                public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                    if (scrollable) {
                        dragTo(scrollOffset - deltaX);
                        if (deltaX != 0) {
                            // Any horizontal movement takes touch focus from every other listener,
                            // so the drag does not end as a click.
                            cancelTouchFocus();
                            if (pressedButton != null)
                                pressedButton.setPressed(false);
                        }
                    }
                }

                @Override
                public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                    // Only horizontal flings faster than 150 pixels per second start the timed
                    // decay in act.
                    if (Math.abs(velocityX) > 150 && scrollable) {
                        flingTimer = flingDuration;
                        flingVelocity = velocityX;
                        cancelTouchFocus();
                        if (pressedButton != null)
                            pressedButton.setPressed(false);
                    }
                }
            });
        }
    }

    private void cancelTouchFocus() {
        Stage stage = getStage();
        if (stage != null)
            stage.cancelTouchFocusExcept(gestureListener, this);
    }

    private void scrollX(float pixels) {
        if (scrollOffset == pixels) return;
        scrollOffset = pixels;
        layout();
        fireScrollChanged();
    }

    private void setScrollX(float scrollX) {
        scrollX(MathUtils.clamp(scrollX, 0, maxScrollOffset));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        boolean panning = gestureListener != null && gestureListener.getGestureDetector().isPanning();
        boolean layout = false;

        if (flingTimer > 0) {
            layout = true;
            // Speed falls linearly with the timer. For example, velocity 600 and delta 0.016 move
            // 9.6 px at the start of the fling and 4.8 px halfway through.
            dragTo(scrollOffset - flingVelocity * (flingTimer / flingDuration) * delta);

            // Reaching the overscroll limit stops the fling's movement, but the timer still runs
            // down.
            if (scrollOffset == -overscrollLimit || scrollOffset >= maxScrollOffset + overscrollLimit)
                flingVelocity = 0;

            flingTimer -= delta;
            if (flingTimer <= 0)
                flingVelocity = 0;
        }

        // Springs overscroll back at 30 px/s plus up to 170 px/s in proportion to the overshoot.
        // For example, offset -50 returns at 200 px/s and offset -10 at 64 px/s.
        if (!panning && scrollable) {
            if (scrollOffset < 0) {
                layout = true;
                scrollOffset += (30 - (170 * scrollOffset/overscrollLimit)) * delta;
                // Overshooting the end snaps exactly to it through scrollX, which also fires a
                // scroll event; otherwise only layout runs.
                if (scrollOffset > 0)
                    scrollX(0);
                else
                    layout();
            }
            else if (scrollOffset > maxScrollOffset) {
                layout = true;
                scrollOffset -= (30 - (170 * (maxScrollOffset - scrollOffset)/overscrollLimit)) * delta;
                if (scrollOffset < maxScrollOffset)
                    scrollX(maxScrollOffset);
                else
                    layout();
            }
        }

        if (layout) {
            Stage stage = getStage();
            if (stage != null && stage.getActionsRequestRendering())
                Gdx.graphics.requestRendering();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The clip area is widened by 10 px on each side, and getStage() must be non-null here.
        clipBounds.set(getX() - 10, getY(), getWidth() + 20, getHeight());
        getStage().calculateScissors(clipBounds, scissorBounds);
        // Flushing first keeps already batched sprites from being clipped by the new scissor.
        batch.flush();

        // pushScissors returns false for an empty area, and then nothing is drawn.
        if (ScissorStack.pushScissors(scissorBounds)) {
            clipBounds.set(-10, 0, getWidth() + 20, getHeight());
            setCullingArea(clipBounds);
            super.draw(batch, parentAlpha);
            batch.flush();
            ScissorStack.popScissors();
        }
    }

    @Override
    public void sizeChanged() {
        // Recomputes spacing and limits for the new width before the base class handles the
        // change.
        relayout();
        super.sizeChanged();
        layout(); // Because relayout may change scroll position, this may need to re-layout again
    }

    @Override
    public void layout() {
        float x = -scrollOffset;
        float y = (getHeight() - itemHeight) / 2;
        // Example: offset 133.3 and stride 133.3 put item 0 at -133.3 and item 1 at 0.
        for (int i = 0; i < items.size; i++) {
            Button item = items.get(i);
            item.setPosition(x, y);
            item.validate();
            x += itemWidth + itemSpacing;
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Rejects points outside the widget, so items scrolled out of view cannot be touched.
        if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
            return null;
        return super.hit(x, y, touchable);
    }

    @Override
    public float getPrefHeight() {
        return itemHeight;
    }

    @Override
    public float getMaxWidth() {
        return items.size > 0 ? (items.size * itemWidth) + ((items.size - 1) * 10) : 0; // Accommodate minimum 10px spacing
    }

    /**
     * Fired on a tap with the tapped item; the instance is pooled and reused.
     */
    public static class ItemSelectedEvent extends Event {
        public Button item;
    }

    public static class ScrollEvent extends Event {
        public boolean canScrollPrevious;
        public boolean canScrollNext;
    }

    public abstract static class CarouselButton extends Button {
        protected ButtonStyle style;
        /**
         * Pressed state is set by the carousel's gesture listener through setPressed and is
         * reported by isPressed in place of Button's own.
         */
        private boolean pressed;

        public void setPressed(boolean pressed) {
            if (this.pressed != pressed) {
                this.pressed = pressed;
                updateImage();
            }
        }

        CarouselButton() {
            // Replace the base button click listener with one that plays a click sound
            removeListener(getClickListener());
            // The sound is preloaded before the listener below can play it.
            Assets.preloadSound("button_click.wav");
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Assets.playSound("button_click.wav");
                }
            });
        }

        @Override
        public ButtonStyle getStyle() {
            return style;
        }

        @Override
        public boolean isPressed() {
            return pressed;
        }

        @Override
        public void setStyle(ButtonStyle style) {
            // The base style is set first, then kept here for getStyle before updateImage reads
            // it.
            super.setStyle(style);
            this.style = style;
            updateImage();
        }

        protected abstract void updateImage();
    }
}
