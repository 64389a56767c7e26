/*
 * A popup listing the boosters that Booster.loadAll returns, one price button each, in a paged
 * carousel between two arrows, under a nine-patch background with a title and a close button. The
 * panel listens to its own arrows, close button and carousel. Arrow clicks scroll the carousel,
 * and the carousel's ScrollEvents switch the arrows on or off. A close click or a chosen item is
 * fired again from the panel as a pooled CloseEvent or BoosterSelectedEvent, which reach the
 * listener given to the constructor. The size comes from the background borders around the
 * carousel, and layout places every child again on each pass.
 */
package app.screens;

import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.ButtonCarousel;
import com.oblanix.bubbles.ButtonCarousel.ScrollEvent;
import com.oblanix.bubbles.Booster;
import com.oblanix.bubbles.CrystalPriceButton;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.Fonts.CloseEvent;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import ui.MultiStateImageButton;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Pools;

/**
 * Panel listing every booster in a paged carousel. It turns clicks on its arrows, close button and
 * carousel into events fired from this panel.
 */
public class BoostersPanel extends WidgetGroup implements EventListener
{
    private final MultiStateImageButton closeButton;
    private final NinePatch background;
    private final Image backgroundImage;
    /**
     * The carousel is built from this array, one CrystalPriceButton per booster.
     */
    private final Array<Button> buttons = new Array<Button>();
    protected final Label titleLabel;
    private final MultiStateImageButton leftArrow;
    private final MultiStateImageButton rightArrow;
    /**
     * Its ScrollEvent and ItemSelectedEvent reach handle because the panel listens to it.
     */
    private final ButtonCarousel pagedSelector;

    /**
     * Taken from Pools and filled with the chosen booster just before firing.
     */
    public static class BoosterSelectedEvent extends Event
    {
        public Booster booster;
    }

    /**
     * The listener l is attached to this panel itself, so it receives the BoosterSelectedEvent and
     * CloseEvent that this panel fires.
     */
    BoostersPanel(EventListener l)
    {
        // Since fire starts at this panel, l hears every event the panel fires and also anything
        // that bubbles up from its children.
        addListener(l);

        Texture texture = Assets.loadTexture("interface/res_place.png");
        // Linear filtering smooths the texture when the nine-patch stretches it.
        texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        final int width = texture.getWidth();
        // Nine-patch borders are a third of the texture width on each side. For example, a 96px
        // texture gives 32px corners and a 32px stretched middle.
        final int border = width / 3;
        background = new NinePatch(texture, border, border, border, border);
        backgroundImage = new Image(new NinePatchDrawable(background));
        backgroundImage.setPosition(0, 0, Align.bottomLeft);
        addActor(backgroundImage);

        I18NBundle bundle = Assets.mapTextBundle();
        String title = bundle.get("boosters_panel_title");

        titleLabel = new Label(title, new LabelStyle(Fonts.getTitleFont(), Color.WHITE));
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScaleY(0.9f);
        addActor(titleLabel);

        leftArrow = MultiStateImageButton.createFromOne("interface/controls/arrow_left.png");
        // The panel listens to its own arrows, so their ChangeEvents arrive in handle with the
        // arrow as listener actor.
        leftArrow.addListener(this);
        addActor(leftArrow);
        rightArrow = MultiStateImageButton.createFromOne("interface/controls/arrow_right.png");
        rightArrow.addListener(this);
        addActor(rightArrow);

        // Buttons follow the order of Booster.loadAll, which becomes the carousel's order.
        for(Booster b : Booster.loadAll())
        {
            Button btn = CrystalPriceButton.create(b, "interface/passive_place.png",
                    "interface/press_place.png");
            buttons.add(btn);
        }

        pagedSelector = new ButtonCarousel(buttons, false);
        // Gestures are set up before the carousel joins the panel.
        pagedSelector.setupGestures();
        pagedSelector.addListener(this);
        addActor(pagedSelector);

        closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
        closeButton.addListener(this);
        // Added last, so scene2d draws it above the carousel and gives it touches first.
        addActor(closeButton);
    }


    /**
     * The event goes back to Pools as soon as fire returns, so listeners must copy booster
     * rather than keep the event.
     */
    private void fireSelected(Booster b)
    {
        BoosterSelectedEvent e = Pools.obtain(BoosterSelectedEvent.class);
        e.booster = b;
        // The event targets this panel and bubbles up through its ancestors as well as reaching l.
        fire(e);
        Pools.free(e);
    }

    @Override
    public float getMaxWidth()
    {
        // For example, 32-unit side borders around a 400-unit carousel give 464.
        return background.getLeftWidth() + pagedSelector.getMaxWidth()
                + background.getRightWidth();
    }

    @Override
    public float getPrefHeight()
    {
        // Top border, then the carousel's preferred height, then the bottom border.
        return background.getTopHeight() + pagedSelector.getPrefHeight() + background.getBottomHeight();
    }

    @Override
    public boolean handle(Event event)
    {
        // The child whose listener (this panel) is running, which tells the arrows, the close
        // button and the carousel apart.
        Actor actor = event.getListenerActor();
        if(event instanceof ChangeListener.ChangeEvent)
        {
            if(actor == leftArrow)
            {
                pagedSelector.scrollPrevious();
                return true;
            }
            else if(actor == rightArrow)
            {
                pagedSelector.scrollNext();
                return true;
            }
            else if(actor == closeButton)
            {
                // Fired from this panel, so its target is the panel itself; the event goes back to
                // the pool once fire returns.
                CloseEvent e = Pools.obtain(Fonts.CloseEvent.class);
                fire(e);
                Pools.free(e);
                return true;
            }
        }
        else if(event instanceof ScrollEvent)
        {
            if(actor == pagedSelector)
            {
                ScrollEvent e = (ScrollEvent) event;
                // Each arrow shows only while the carousel can still scroll in its direction, so
                // both ends hide the matching arrow.
                leftArrow.setVisible(e.canScrollPrevious);
                rightArrow.setVisible(e.canScrollNext);
                return true;
            }
        }
        else if(event instanceof ButtonCarousel.ItemSelectedEvent)
        {
            if(actor == pagedSelector)
            {
                ButtonCarousel.ItemSelectedEvent e = (ButtonCarousel.ItemSelectedEvent) event;
                // The cast relies on every carousel item having come from
                // CrystalPriceButton.create in the constructor.
                fireSelected(((CrystalPriceButton)e.item).getItem());
                return true;
            }
        }
        // Events that match no case are left unhandled.
        return false;
    }

    @Override
    public void layout()
    {
        super.layout();
        final float width = getWidth();
        final float height = getHeight();

        // background
        backgroundImage.setSize(width, height);
        // Each arrow sits 10 units in from its side, centred vertically.
        leftArrow.setPosition(10, height / 2, Align.left);
        leftArrow.validate();
        rightArrow.setPosition(width - 10, height / 2, Align.right);
        rightArrow.validate();
        // The carousel takes the full height, but its width leaves out background.getLeftWidth() and
        // background.getRightWidth(), as getMaxWidth does.
        pagedSelector.setSize(
                width - background.getLeftWidth() - background.getRightWidth(), height);
        // Centred, so the side borders are left free at both ends.
        pagedSelector.setPosition(width / 2, height / 2, Align.center);
        pagedSelector.validate();

        // title
        if(titleLabel != null)
        {
            // The title band is background.getTopHeight() high and sits 4 units above the top edge.
            titleLabel.setBounds(0, height - background.getTopHeight()
                    +4, width, background.getTopHeight());
            titleLabel.validate();
        }

        // Close button in the top-right corner, flush with both edges.
        closeButton.setPosition(width - closeButton.getWidth(), height - closeButton.getHeight());
        closeButton.validate();
    }
}
