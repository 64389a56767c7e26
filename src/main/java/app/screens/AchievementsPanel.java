/*
 * Builds a framed, paged list of achievement widgets with a title, left and right arrows and a
 * close button, and turns presses on them into paging, claiming and closing. The constructor
 * creates every part and registers the panel as listener on the arrows, the pager and the close
 * button; handle then tells them apart by the event's listener actor. Selecting a completed item
 * claims its next stage, rebuilds that item and fires an UnlockEvent, and the close button fires a
 * Fonts.CloseEvent; both are fired on the panel, where the constructor's listener receives them.
 * layout places every child from the current size and the frame's nine-patch borders.
 */
package app.screens;

import com.oblanix.bubbles.AchievementWidget;
import com.oblanix.bubbles.Achievement;
import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.ButtonCarousel;
import com.oblanix.bubbles.Fonts;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

import com.badlogic.gdx.Gdx;

import ui.MultiStateImageButton;

public class AchievementsPanel extends WidgetGroup implements EventListener {
    private final Image frame;
    private final NinePatch background;
    private final MultiStateImageButton closeButton;
    private final MultiStateImageButton leftArrow;
    private final MultiStateImageButton rightArrow;
    private final ButtonCarousel pager;
    /**
     * Kept so that handle can build replacement widgets with the same three backgrounds as the
     * originals.
     */
    private final AchievementWidget.AchievementWidgetStyle itemStyle;
    protected final Label titleLabel;

    /**
     * Carries no data; fired on the panel each time a selected achievement is claimed, so the
     * constructor's listener can react.
     */
    static class UnlockEvent extends Event{
    }

    /**
     * The given listener goes on the panel itself, so it receives the close and unlock events that
     * handle fires on the panel.
     */
    AchievementsPanel(EventListener listener){
        addListener(listener);

        Texture frameT  = Assets.loadTexture("interface/res_place.png");
        frameT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Each border is a third of the texture width, splitting it into equal cells, e.g. a 96 px
        // wide texture gives 32 px borders; the width also sets the top and bottom borders.
        int d = frameT.getWidth() / 3;
        background = new NinePatch(frameT, d, d, d, d);
        frame = new Image(new NinePatchDrawable(background));
        frame.setPosition(0, 0, Align.bottomLeft);
        addActor(frame);

        String title = Assets.mapTextBundle().get("achivements_panel_title");
        titleLabel = new Label(title,
                new Label.LabelStyle(Fonts.getTitleFont(), Color.WHITE)
        );
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScaleY(0.9f);
        addActor(titleLabel);

        leftArrow =  MultiStateImageButton.createFromOne("interface/controls/arrow_left.png");
        leftArrow.addListener(this);
        addActor(leftArrow);
        rightArrow =  MultiStateImageButton.createFromOne("interface/controls/arrow_right.png");
        rightArrow.addListener(this);
        addActor(rightArrow);

        Texture t = Assets.loadTexture("interface/passive_place.png");
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        d = t.getWidth() / 3;
        NinePatchDrawable passivePlace = new NinePatchDrawable(new NinePatch(t, d, d, d, d));

        t = Assets.loadTexture("interface/press_place.png");
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        d = t.getWidth() / 3;
        NinePatchDrawable pressPlace = new NinePatchDrawable(new NinePatch(t, d, d, d, d));

        t = Assets.loadTexture("interface/passive_place_yellow.png");
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        d = t.getWidth() / 3;
        NinePatchDrawable completePlace = new NinePatchDrawable(new NinePatch(t, d, d, d, d));
        itemStyle = new AchievementWidget.AchievementWidgetStyle(
            passivePlace, pressPlace, completePlace
        );

        Array<Achievement> achievements = Achievement.getAll();
        Array<Button> items = new Array<>();
        // The pager starts on the first achievement that can be claimed, so a pending reward is
        // shown first; this stays null if none can be claimed.
        AchievementWidget startItem = null;
        for(Achievement achievement: achievements){
            AchievementWidget item = new AchievementWidget(itemStyle, achievement);
            if(startItem == null && achievement.canClaim()){
                startItem = item;
            }
            items.add(item);
        }
        pager = new ButtonCarousel(items, false);
        pager.setupGestures();
        // Listening on the pager brings its scroll and selection events into handle, along with
        // change events bubbling up from its items.
        pager.addListener(this);
        pager.setInitialSelection(startItem);
        addActor(pager);

        closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
        closeButton.addListener(this);
        addActor(closeButton);
    }

    @Override
    public float getMaxWidth() {
        // Frame borders plus the pager's own maximum, matching how layout narrows the pager by the
        // same two borders.
        return background.getLeftWidth() + pager.getMaxWidth() + background.getRightWidth();
    }

    @Override
    public float getPrefHeight() {
        return background.getTopHeight() + pager.getPrefHeight() + background.getBottomHeight();
    }

    @Override
    public boolean handle(Event event) {
        Actor actor = event.getListenerActor();
        // Change events from any actor other than the two arrows and the close button return
        // false, leaving them to other listeners.
        if(event instanceof ChangeListener.ChangeEvent){
            if(actor == leftArrow){
                pager.scrollPrevious();
            }else if(actor == rightArrow){
                pager.scrollNext();
            }else if (actor == closeButton) {
                Fonts.CloseEvent closeEvent = Pools.obtain(Fonts.CloseEvent.class);
                // The pooled event is fired synchronously and then freed, so listeners must not
                // keep a reference to it.
                fire(closeEvent);
                Pools.free(closeEvent);
            }else{
                return false;
            }
            return true;
        }else if(event instanceof ButtonCarousel.ScrollEvent){
            if(actor == pager){
                ButtonCarousel.ScrollEvent scrollEvent = (ButtonCarousel.ScrollEvent)event;
                // Each arrow shows only while the pager can still move that way, e.g. both are
                // hidden when the pager can scroll neither way.
                leftArrow.setVisible(scrollEvent.canScrollPrevious);
                rightArrow.setVisible(scrollEvent.canScrollNext);
                return true;
            }
        }else if(event instanceof ButtonCarousel.ItemSelectedEvent){
            if(actor == pager){
                ButtonCarousel.ItemSelectedEvent e = (ButtonCarousel.ItemSelectedEvent)event;
                AchievementWidget item = (AchievementWidget)e.item;
                // Only complete items are claimed; selecting an unfinished one is still reported
                // as handled but changes nothing.
                if(item.isComplete()){
                    Achievement a = item.getAchievement();
                    if(a.claimNext()){
                        // The item is rebuilt from the same achievement so it shows the state
                        // after the claim; nothing is replaced or fired if claimNext returns
                        // false.
                        pager.replaceItem(item, new AchievementWidget(itemStyle, a));
                        UnlockEvent unlockEvent = Pools.obtain(UnlockEvent.class);
                        fire(unlockEvent);
                        Pools.free(unlockEvent);
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void layout() {
        super.layout();
        float width = getWidth();
        float height = getHeight();

        frame.setSize(width, height);

        // Arrows sit 10 px inside the side edges, vertically centred.
        leftArrow.setPosition(10, height / 2, Align.left);
        leftArrow.validate();
        rightArrow.setPosition(width - 10, height / 2, Align.right);
        rightArrow.validate();
        // The pager spans the width between the frame's side borders at full height, centred in
        // the panel.
        pager.setSize(width - background.getLeftWidth() - background.getRightWidth(), height);
        pager.setPosition(width / 2, height / 2, Align.center);
        pager.validate();

        if(titleLabel != null){
            // The title fills a top band of height background.getTopHeight(), raised by 4 px.
            titleLabel.setBounds(0, height - background.getTopHeight() + 4, width, background.getTopHeight());
            titleLabel.validate();
        }
        // The close button's top-right corner meets the panel's top-right corner.
        closeButton.setPosition(width - closeButton.getWidth(), height - closeButton.getHeight());
        closeButton.validate();
    }
}
