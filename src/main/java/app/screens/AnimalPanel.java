/*
 * Shows one animal in a framed panel: a title row with name, heart icon and owned/price count, a
 * picture, and below it one block chosen in the constructor from unlock progress, price and
 * health. That block is a locked message, a price row with a buy button or shortage note, a play
 * button, or, while owned is below price, a heal timer, an amber cost and a heal button or
 * shortage note. handle turns button presses into pooled BuyEvent, PlayEvent and close events
 * fired on the panel. While healing, act polls the animal each frame to refresh labels and calls
 * onHealComplete once owned reaches price, which swaps in the play button.
 */
package app.screens;

import ui.LabeledImageButton;
import ui.MultiStateImageButton;

import com.oblanix.bubbles.Animal;
import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.BaseBubble;
import com.oblanix.bubbles.Bubble.LevelBubble;
import com.oblanix.bubbles.Bubble.MObjectBubble;
import com.oblanix.bubbles.CostItem;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.Prefs;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Pools;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Locale;

public class AnimalPanel extends WidgetGroup implements EventListener {
        private final NinePatch background;
        private final Animal animal;
        /**
         * Pooled event fired on the panel; the animal field tells the receiver which animal was
         * bought, as PlayEvent does for the one played.
         */
        static class BuyEvent extends Event {
            Animal animal;
        }

        static class PlayEvent extends Event {
            Animal animal;
        }

        /**
         * Fired when healing ends, whether by paying for it or by the owned count reaching the
         * price.
         */
        static class HealDoneEvent extends Event {
        }

        private final Image backgroundImage;
        private final MultiStateImageButton closeButton;
        /**
         * Created in every case but added to content only when the animal can be played;
         * onHealComplete and the buy handler add it later.
         */
        private final LabeledImageButton actionButton;
        /**
         * This and healButton stay null unless their branch in the constructor creates them, so
         * handle never matches them otherwise.
         */
        private LabeledImageButton buyButton;
        private LabeledImageButton healButton;

        private final Label healthLabel;
        private Label healCostLabel;
        private Label timerLabel;
        private final Table infoTable;
        private final VerticalGroup content;
        private Table healTable;
        /**
         * Parts of the heal block that onHealComplete removes; the ones the chosen branch did not
         * create stay null.
         */
        private Actor healMessage, healSpacer;
        private Table priceTable;
        private final Image heartIcon;
        /**
         * True only from the constructor's heal branch until onHealComplete; act does nothing
         * while it is false.
         */
        private boolean healing;
        /**
         * Last owned count shown, so act rewrites the labels only when it changes.
         */
        private int lastHealth;


        /**
         * onPlay, when not null, must be a LevelBubble or an MObjectBubble, since any other type
         * fails the cast below; playerResources are checked against the animal's requirements.
         */
        AnimalPanel(Animal animal, EventListener listener, BaseBubble onPlay, Array<CostItem> playerResources){
            this.animal = animal;
            int coopSize = animal.getUnlockCost();
            int completedLevels = Prefs.getCompletedLevelsNum();
            addListener(listener);

            FileHandle fh = Gdx.files.internal("interface/res_place.png");
            Texture t = Assets.loadTexture(fh.path());
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            int d = t.getWidth() / 3;
            background = new NinePatch(t, d, d, d, d);
            // Added first, so it is drawn behind every other child.
            backgroundImage = new Image(background);
            addActor(backgroundImage);

            infoTable = new Table();
            infoTable.padBottom(3);
            final Label title = new Label(animal.getDisplayName(),
                    new Label.LabelStyle(Fonts.getTitleFont(), Color.WHITE)
            );
            title.setFontScaleY(0.9f);
            infoTable.add(title).padLeft(15);
            // Red text and a crossed heart mark an animal whose owned count is below its price,
            // e.g. 2/5.
            healthLabel = new Label(
                    animal.getOwned() + "/" + animal.getPrice(),
                    new Label.LabelStyle(Fonts.getBodyFont(), animal.getOwned() < animal.getPrice() ? Color.RED : Color.BLACK)
            );
            healthLabel.setFontScale(0.9f);
            t = Assets.loadTexture(animal.getOwned() < animal.getPrice() ? "main/icon_heart_cross.png" : "main/icon_heart.png");
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            heartIcon = new Image(t);
            infoTable.add(heartIcon).size(t.getWidth(), t.getHeight()).padLeft(30);
            infoTable.add(healthLabel).height(t.getHeight()).padTop(3).padLeft(5).padRight(15);

            addActor(infoTable);

            content = new VerticalGroup();
            content.center();

            fh = Gdx.files.internal(animal.getInfoIconPath());
            t = Assets.loadTexture(fh.path());
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            content.addActor(new Image(t));

            CostItem amberCost = Prefs.createResourceItem("amber");
            I18NBundle bundle = Assets.mapTextBundle();
            String buttonText;
            // LevelBubble supplies its level number to the btn_play format, any other bubble its
            // level to btn_level; with no bubble the game_over_btn text is used.
            if(onPlay != null) {
                boolean isLevel = (onPlay instanceof LevelBubble);
                int level = isLevel ?
                        ((LevelBubble) onPlay).getLevelNumber() : ((MObjectBubble) onPlay).getLevel();
                buttonText = String.format(bundle.get(isLevel ? "btn_play" : "btn_level"), level);
            }else{
                buttonText = bundle.get("game_over_btn");
            }
            actionButton = LabeledImageButton.create("interface/controls/v_button_gold.png", "interface/controls/v_button_cyan.png");
            actionButton.applyLabel(buttonText);
            actionButton.addListener(this);

            Actor middle;
            // Locked while the unlock cost exceeds the completed level count, e.g. cost 12 with 10
            // levels done shows only the message.
            if(coopSize > completedLevels){
                String text = String.format(bundle.get("animal_panel_complete_levels"), coopSize);
                Label msg = new Label(text, new Label.LabelStyle(Fonts.getBodyFont(), Color.BLACK));
                msg.setAlignment(Align.center);
                middle = msg;
                content.addActor(middle);
            }else {
                if (!animal.isFree()) {
                    final HashMap<String, CostItem> budget = CostItem.toMergedMap(playerResources);
                    priceTable = new Table();
                    priceTable.padTop(-10);
                    boolean canBuy = true;
                    for (final CostItem price : animal.getRequirements()) {
                        t = price.getImage();
                        priceTable.add(new Image(t)).size(t.getWidth(), t.getHeight());
                        Color col = Color.BLACK;
                        final CostItem playerItem = budget.get(price.id);
                        // A missing or too small resource colours that price red and disables
                        // buying; one shortfall is enough, e.g. needing 3 with 2 held.
                        if (playerItem == null || playerItem.getCount() < price.getCount()) {
                            col = Color.RED;
                            canBuy = false;
                        }
                        priceTable.add(new Label("" + price.getCount(), new Label.LabelStyle(Fonts.getBodyFont(), col)))
                                .height(t.getHeight()).spaceRight(30);
                    }
                    content.addActor(priceTable);

                    // The buy button appears only when every requirement is met; otherwise a
                    // shortage note takes its place.
                    if (canBuy) {
                        buyButton = LabeledImageButton.create("interface/controls/v_button_gold.png", "interface/controls/v_button_cyan.png");
                        buyButton.setText("buy_title");
                        buyButton.addListener(this);
                        content.addActor(buyButton);
                    } else {
                        String text = bundle.get("animal_panel_buy_not_enough");
                        Label msg = new Label(text, new Label.LabelStyle(Fonts.getBodyFont(), Color.BLACK));
                        msg.setAlignment(Align.center);
                        middle = msg;
                        content.addActor(middle);
                    }
                } else if (animal.getOwned() >= animal.getPrice()) {
                    content.addActor(actionButton);
                } else {
                    // Heal branch: the animal is free but its owned count is below its price.
                    healing = true;
                    lastHealth = animal.getOwned();
                    timerLabel = new Label("", new Label.LabelStyle(Fonts.getBodyFont(), Color.BLACK));
                    // Index 0 puts the timer above the picture.
                    content.addActorAt(0, timerLabel);
                    updateTimerLabel();

                    // Healing costs one amber per missing point, e.g. price 5 and owned 2 cost 3;
                    // the animal with id bat heals for nothing.
                    int healCost = animal.id.compareTo("bat") == 0 ? 0 : (animal.getPrice() - animal.getOwned());
                    healTable = new Table();
                    healCostLabel = new Label(
                            String.valueOf(healCost),
                            new Label.LabelStyle(Fonts.getBodyFont(), healCost <= amberCost.getCount() ? Color.BLACK : Color.RED)
                    );
                    t = amberCost.getImage();
                    Image amberIcon = new Image(t);
                    amberIcon.setScaling(Scaling.stretch);
                    float r = amberIcon.getPrefHeight();
                    // With r equal to the preferred height, w comes out as the preferred width, so
                    // the stretched icon keeps its natural size, e.g. 40x32 stays 40x32.
                    float w = amberIcon.getPrefWidth() * r / amberIcon.getPrefHeight();
                    healTable.add(amberIcon).size(w, r);
                    healTable.add(healCostLabel);
                    content.addActor(healTable);

                    // The heal button appears only when the player's amber covers the cost;
                    // otherwise a note and a 5 px spacer take its place.
                    if (healCost <= amberCost.getCount()) {
                        healButton = LabeledImageButton.create("interface/controls/v_button_gold.png", "interface/controls/v_button_cyan.png");
                        healButton.setText("animal_panel_btn_heal");
                        healButton.addListener(this);
                        middle = healButton;
                    }else{
                        String text = bundle.get("animal_panel_heal_not_enough");
                        Label msg = new Label(text, new Label.LabelStyle(Fonts.getBodyFont(), Color.BLACK));
                        msg.setAlignment(Align.center);
                        content.addActor(msg);
                        healMessage = msg;
                        // small spacer below the message
                        middle = new Actor();
                        middle.setHeight(5);
                        healSpacer = middle;
                    }
                    // Adds the heal button, or the spacer below the note.
                    content.addActor(middle);
                }
            }
            addActor(content);

            closeButton = MultiStateImageButton.createFromOne("interface/controls/close_icon.png");
            closeButton.addListener(this);
            addActor(closeButton);
        }

        /**
         * Leaves the heal state: stops act's polling, shows the full heart and count, removes the
         * heal widgets, adds the play button and fires a HealDoneEvent.
         */
        private void onHealComplete(){
            healing = false;
            lastHealth = animal.getOwned();
            Texture t = Assets.loadTexture("main/icon_heart.png");
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            heartIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(t)));
            healthLabel.setText(animal.getOwned() + "/" + animal.getPrice());
            healthLabel.setColor(Color.BLACK);
            content.removeActor(timerLabel);
            content.removeActor(healTable);
            content.removeActor(healButton);
            content.removeActor(healMessage);
            content.removeActor(healSpacer);
            content.addActor(actionButton);
            HealDoneEvent event = Pools.obtain(HealDoneEvent.class);
            fire(event);
            Pools.free(event);
        }

        private void updateTimerLabel(){
            // Minutes and seconds come from price minus owned minus one, the third field from
            // Prefs.getHealSecondsLeft(), e.g. price 5 and owned 2 give 2, shown as 00:02:
            // followed by that third value.
            int healRestSec = animal.getPrice() - animal.getOwned() - 1;
            int min  = healRestSec / 60;
            healRestSec = healRestSec % 60;
            timerLabel.setText(
                    String.format(Locale.US, "%02d:%02d:%02d", min, healRestSec, Prefs.getHealSecondsLeft())
            );

        }

        public Animal getAnimal(){
            return animal;
        }

        @Override
        public void act(float delta) {
            // update timers if need
            if(healing){
                // Reaching the price ends healing; otherwise the labels refresh only when the
                // count has moved, while the timer refreshes every frame.
                if(animal.getOwned() == animal.getPrice()){
                    onHealComplete();
                }else{
                    if(lastHealth != animal.getOwned()){
                        lastHealth = animal.getOwned();
                        healthLabel.setText(lastHealth + "/" + animal.getPrice());
                        // Same cost rule as the constructor, with amber read again so the red or
                        // black colour follows the current balance.
                        int healCost = animal.id.compareTo("bat") == 0 ? 0 : (animal.getPrice() - animal.getOwned());
                        CostItem amberCost = Prefs.createResourceItem("amber");
                        healCostLabel.setText(String.valueOf(healCost));
                        healCostLabel.setColor(healCost <= amberCost.getCount() ? Color.BLACK : Color.RED);
                    }
                    updateTimerLabel();
                }
            }
        }

        @Override
        public float getPrefHeight() {
            // Content height plus the frame's top and bottom borders, e.g. 200 px of content and
            // 40 px borders give 280.
            return content.getPrefHeight() + background.getTopHeight() + background.getBottomHeight();
        }

        @Override
        public float getPrefWidth() {

            // The widest of content plus borders and 20 px, the info row plus borders, and the
            // preferred height, so the panel is never narrower than it is tall.
            return Math.max(
                    getPrefHeight(),
                    Math.max(content.getPrefWidth() + background.getLeftWidth() + background.getRightWidth() + 20,
                    infoTable.getPrefWidth() + background.getLeftWidth() + background.getRightWidth())
            );
        }

        @Override
        public boolean handle(Event event) {
            Actor actor = event.getListenerActor();
            if(event instanceof ChangeListener.ChangeEvent){
                if(actor == closeButton){
                    Fonts.CloseEvent closeEvent = Pools.obtain(Fonts.CloseEvent.class);
                    fire(closeEvent);
                    Pools.free(closeEvent);
                }else if(actor == buyButton){
                    // Buying swaps the price row and buy button for the play button before the
                    // event goes out.
                    content.removeActor(priceTable);
                    content.removeActor(buyButton);
                    content.addActor(actionButton);

                    BuyEvent buyEvent = Pools.obtain(BuyEvent.class);
                    buyEvent.animal = animal;
                    fire(buyEvent);
                    Pools.free(buyEvent);
                }else if(actor == actionButton){
                    PlayEvent playEvent = Pools.obtain(PlayEvent.class);
                    playEvent.animal = animal;
                    fire(playEvent);
                    Pools.free(playEvent);
                }else if(actor == healButton){
                    if(animal.id.compareTo("bat") != 0) {
                        // The cost is taken before setAllOwned, while owned still shows how much
                        // is missing; after it the difference would be zero. The bat animal heals
                        // free.
                        Prefs.subtractResource("amber", animal.getPrice() - animal.getOwned());
                    }
                    animal.setAllOwned();
                    // Saved before onHealComplete fires HealDoneEvent, so listeners see the stored
                    // state.
                    Prefs.flushPrefs();
                    onHealComplete();
                }else {
                    return false;
                }
                // True marks presses on the panel's own buttons as handled; other change events
                // fall through with false.
                return true;
            }
            return false;
        }

        @Override
        public void layout() {
            float width = getWidth();
            float height = getHeight();
            // Content fills the whole panel, and the centred VerticalGroup places its children in
            // the middle of that area.
            content.setBounds(0, 0, width, height);
            content.validate();
            backgroundImage.setBounds(0, 0, width, height);
            backgroundImage.validate();

            // The info row occupies a top band of height background.getTopHeight().
            infoTable.setBounds(0, height - background.getTopHeight(), width, background.getTopHeight());
            infoTable.validate();
            closeButton.setPosition(width - closeButton.getWidth(), height - closeButton.getHeight());
            closeButton.validate();

        }

        @Override
        public void setScale(float scaleXY) {
            layout();
            super.setScale(scaleXY);
        }
}
