/*
 * The map screen keeps a stack of open panels. open hides the panel below and locks the map, close
 * shows it again, and replace swaps one panel in the same slot. handle receives the events those
 * panels fire, changes Prefs, and opens, refreshes or reopens panels; shop events go through
 * handleShops. A level start or a back press only sets state, which leaves the switch to a screen
 * to the base class. Each frame draws the home, the level markers and the resource row with its
 * own batch, and the stage above them.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;
import com.oblanix.bubbles.Animal;
import com.oblanix.bubbles.Assets;
import com.oblanix.bubbles.BabyShopItem;
import com.oblanix.bubbles.BaseBubble;
import com.oblanix.bubbles.BoyShopItem;
import com.oblanix.bubbles.Bubble;
import com.oblanix.bubbles.CaveItem;
import com.oblanix.bubbles.CostItem;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.GirlItem;
import com.oblanix.bubbles.ItemDef;
import com.oblanix.bubbles.Prefs;
import com.oblanix.bubbles.Totem;
import com.oblanix.bubbles.Wife;

import ui.Bonus;
import ui.LabeledImageButton;

/**
 * The level map: the hub the game returns to between levels. It lays out the config's levels
 * through LevelScrollPanel, shows the player's resources and bonuses, and opens the panels of
 * the hub from its buttons. The panels only show and fire events: this screen applies what they
 * ask (purchases, the level to play) and closes them.
 */
public class GameScreen extends BaseScreen implements EventListener, IntroScreen.Callback {

    /**
     * Draws below the stage each frame; it is disposed in disposeStage.
     */
    private final SpriteBatch batch = new SpriteBatch();
    private final LevelScrollPanel levels;
    /**
     * The hub buttons, hidden while any panel is open.
     */
    private final VerticalGroup buttons = new VerticalGroup();
    /** Open panels, the top one last; only the top one shows. */
    private final Array<Actor> panels = new Array<Actor>();
    /**
     * Rebuilt by refreshResources after anything that can change amber, crystals or bonuses.
     */
    private BonusRowRenderer resources;
    /** The level the open AnimalPanel plays, or null. */
    private BaseBubble playTarget;
    /** The story video playing above the map and its panels, or null. */
    private IntroScreen video;

    public GameScreen(com.oblanix.bubbles.GameScreen game) {
        super(game);
        // Uses the screen's camera; the screen listens for its LevelSelectedEvent.
        levels = new LevelScrollPanel(camera);
        levels.addListener(this);
        stage.addActor(levels);

        addButton("animals_panel_title", () -> open(new AnimalsPanel(currentAnimal()), true));
        // BoostersPanel adds the listener it is given itself, so open gets false here to keep the
        // events from arriving twice.
        addButton("boosters_panel_title", () -> open(new BoostersPanel(this), false));
        addButton("achivements_panel_title", () -> open(new AchievementsPanel(this), false));
        addButton("shop_btn", () -> {
            // After the cooldown the shop's video card waits for a load; start it here
            if (Prefs.getVideoRewardCooldownLeft() == 0) {
                game.preloadRewardedVideoAd();
            }
            open(new ShopPanel(game), true);
        });
        addButton("totems_title", () -> open(new TotemPanel(resources()), true));
        addButton("wife_shop_btn", () -> open(new WifeShopPanel(resources(), null), true));
        addButton("cave_items_title", () -> open(new CaveItemsWidget(resources(), null), true));
        addButton("girl_items_title", () -> open(new GirlItemsPanel(resources(), null), true));
        addButton("baby_items_title", () -> open(new ItemListDialog(resources(), null), true));
        addButton("boy_items_title", () -> open(new ItemShopPanel(resources(), null), true));
        addButton("info_btn", () -> playVideo("vid_info"));
        addButton("videos_btn", () -> playVideo("vid_list"));
        // Four units between the hub buttons.
        buttons.space(4);
        stage.addActor(buttons);
        // Must run before the first render, which draws resources.
        refreshResources();

        if (Prefs.isDayBonusDue()) {
            // Opened before the start video, so the video, once opened, covers it.
            open(new DayBonusPanel(), true);
        }
        // Opens only if the player has not already watched this video.
        playVideo("vid_start");
        game.showBanner();
        game.preloadInterstitialAd();
        // A level won with at least 90 % health is the moment to ask for a store review
        if (Prefs.enabled) {
            Prefs.enabled = false;
            game.requestReview();
        }
    }

    private void addButton(String textKey, Runnable action) {
        // Every hub button uses the same gold and cyan images.
        LabeledImageButton button = LabeledImageButton.create("interface/controls/v_button_gold.png",
                "interface/controls/v_button_cyan.png");
        button.setText(textKey);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                action.run();
            }
        });
        buttons.addActor(button);
    }

    /** The player's amber and crystals, as the panels compare prices with them. */
    private static Array<CostItem> resources() {
        // Builds new items on each call, so every panel gets counts as they are now.
        return Array.with(Prefs.createResourceItem("amber"), Prefs.createResourceItem("crystal"));
    }

    private static Animal currentAnimal() {
        return Animal.findById(Prefs.getCurrentAnimal());
    }

    private void refreshResources() {
        Array<CostItem> owned = resources();
        Array<Bonus> bonuses = Array.with(
                new Bonus(Assets.loadTexture("main/icon_heart.png"), Prefs.getBoosterBonus()),
                new Bonus(owned.first().getImage(), Prefs.getTotalOwnedScore()));
        resources = new BonusRowRenderer(owned, bonuses);
        resources.setPerRow(4);
        // Anchored at the top-left of the viewport.
        resources.setPosition(0, camera.viewportHeight);
    }

    /** Shows a panel above the map and the panels already open. */
    void open(Actor panel, boolean listen) {
        // Pass false when the panel already delivers its events here by another route, so they are
        // not handled twice.
        if (listen) {
            panel.addListener(this);
        }
        if (panels.size > 0) {
            // Only the top panel is visible; close shows the previous one again.
            panels.peek().setVisible(false);
        }
        panels.add(panel);
        // The map takes no touches while any panel is open.
        levels.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        buttons.setVisible(false);
        stage.addActor(panel);
        place(panel);
    }

    private void place(Actor panel) {
        // The video fills the screen height and is centred.
        if (video != null && panel == video.getActor()) {
            video.fitHeight(scaledHeight);
            video.setCenter(scaledWidth / 2, scaledHeight / 2);
            video.getActor().invalidate();
            return;
        }
        float width = panel.getWidth(), height = panel.getHeight();
        if (panel instanceof Layout) {
            Layout layout = (Layout) panel;
            // A positive max width wins over the preferred width.
            width = layout.getMaxWidth() > 0 ? layout.getMaxWidth() : layout.getPrefWidth();
            height = layout.getPrefHeight();
        }
        // Keeps at least 10 units free on each side; for example, a 900-wide panel on an 800-wide
        // screen gets 780 and starts at x = 10.
        if (width <= 0 || width > scaledWidth - 20) {
            width = scaledWidth - 20;
        }
        height = Math.min(height, scaledHeight - 20);
        // Centred on the screen.
        panel.setBounds((scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
        if (panel instanceof Layout) {
            ((Layout) panel).validate();
        }
    }

    /**
     * Plays a config video above the map and the open panels, unless it is a story the player
     * has already watched (start and prevideo are marked watched when they end).
     */
    private boolean playVideo(String id) {
        // With identity set to false, the ids are compared with equals.
        if (Prefs.getVideoSequence().contains(id, false)) {
            return false;
        }
        // The config entry must be an IntroScreen, or the cast fails.
        video = (IntroScreen) ItemDef.findRef(ItemDef.VIDEO, id);
        video.setListener(this);
        // The video reports through setListener and onDone, not through stage events, so open adds
        // no listener.
        open(video.getActor(), false);
        return true;
    }

    /** The video has ended: it leaves the map; a prevideo goes on to the level it came before. */
    @Override
    public void onDone(int type, String name) {
        close(video.getActor());
        video = null;
        // State 6 is the same one play sets when no prevideo plays, so both paths reach the level.
        if (type == 2) {
            state = 6;
        }
    }

    /** Closes a panel and shows the one below it. */
    void close(Actor panel) {
        // Removed by identity, and it works whether or not the panel is on top.
        panels.removeValue(panel, true);
        panel.remove();
        if (panels.size > 0) {
            panels.peek().setVisible(true);
        } else {
            levels.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
            buttons.setVisible(true);
        }
        // Every close refreshes the row, since a closing panel may have changed resources.
        refreshResources();
    }

    /** Closes every open panel. */
    private void closeAll() {
        // Closes from the top down; each close briefly shows the panel below before it too closes.
        while (panels.size > 0) {
            close(panels.peek());
        }
    }

    /**
     * Takes the costs from the player's resources (a price may name a resource twice: the
     * merged sum is taken) and records the item as bought.
     */
    private static void buy(Array<CostItem> costs, String id) {
        // Null costs mean a free item, which is still recorded as bought.
        if (costs != null) {
            for (CostItem cost : CostItem.toMergedMap(costs).values()) {
                Prefs.subtractResource(cost.id, cost.getCount());
            }
        }
        Prefs.setItemBought(id);
    }

    private AnimalsPanel findAnimalsPanel() {
        // Searches from the bottom of the stack and returns the first match.
        for (Actor panel : panels) {
            if (panel instanceof AnimalsPanel) {
                return (AnimalsPanel) panel;
            }
        }
        return null;
    }

    /** Builds the animal list below anew, so that it shows what was bought or chosen. */
    private void refreshAnimalsPanel(Animal selected) {
        AnimalsPanel old = findAnimalsPanel();
        if (old != null) {
            replace(old, new AnimalsPanel(selected));
        }
    }

    /** Puts a panel built anew in the place of an open one. */
    private void replace(Actor old, Actor panel) {
        // The replacement listens here like the panel it takes over from.
        panel.addListener(this);
        panel.setVisible(old.isVisible());
        // Same slot in the stack and same place in the stage's drawing order, so the visible top
        // does not change.
        panels.set(panels.indexOf(old, true), panel);
        old.getParent().addActorBefore(old, panel);
        old.remove();
        place(panel);
    }

    /**
     * Billing connected, went away or sent its products: an open crystal shop is built anew, so
     * that its packs follow. The call comes on the Android thread; the shop is built on the game's.
     */
    @Override
    public void onShow() {
        Gdx.app.postRunnable(() -> {
            for (Actor panel : panels) {
                if (panel instanceof ShopPanel) {
                    replace(panel, new ShopPanel(game));
                    // Only the first shop in the stack is rebuilt.
                    return;
                }
            }
        });
    }

    @Override
    public boolean handle(Event event) {
        if (event instanceof Fonts.CloseEvent) {
            // The target is the panel that fired the CloseEvent.
            close(event.getTarget());
        } else if (event instanceof LevelScrollPanel.LevelSelectedEvent) {
            playTarget = ((LevelScrollPanel.LevelSelectedEvent) event).marker;
            // AnimalPanel is handed this screen, so open adds no listener.
            open(new AnimalPanel(currentAnimal(), this, playTarget, resources()), false);
        } else if (event instanceof AnimalsPanel.AnimalSelectedEvent) {
            Animal animal = ((AnimalsPanel.AnimalSelectedEvent) event).animal;
            // Only a free animal that the completed levels unlock becomes current; the detail
            // panel opens either way, with no level to play.
            if (animal.isFree() && animal.getUnlockCost() <= Prefs.getCompletedLevelsNum()) {
                Prefs.setCurrentAnimal(animal.id);
                refreshAnimalsPanel(animal);
            }
            playTarget = null;
            open(new AnimalPanel(animal, this, null, resources()), false);
        } else if (event instanceof AnimalPanel.PlayEvent) {
            play(((AnimalPanel.PlayEvent) event).animal);
        } else if (event instanceof AnimalPanel.BuyEvent) {
            Animal animal = ((AnimalPanel.BuyEvent) event).animal;
            // Takes the price and records the purchase; clearing the requirements lets the lists
            // show it as owned.
            buy(animal.getRequirements(), animal.id);
            animal.resetRequirements();
            refreshAnimalsPanel(animal);
            refreshResources();
        } else if (event instanceof AnimalPanel.HealDoneEvent) {
            AnimalsPanel animalsPanel = findAnimalsPanel();
            if (animalsPanel != null) {
                animalsPanel.refreshButtons();
            }
            refreshResources();
        } else if (event instanceof BoostersPanel.BoosterSelectedEvent) {
            open(new BoosterPanel(((BoostersPanel.BoosterSelectedEvent) event).booster, this), false);
        } else if (event instanceof BoosterPanel.BoosterBoughtEvent || event instanceof AchievementsPanel.UnlockEvent) {
            refreshResources();
        } else if (event instanceof DayBonusPanel.ClaimedEvent) {
            Actor panel = event.getTarget();
            // The claimed panel stays up for 2 seconds, then closes itself.
            panel.addAction(Actions.sequence(Actions.delay(2f), Actions.run(() -> close(panel))));
            refreshResources();
        } else {
            // Anything not matched above goes to the shop handler, whose result becomes the return
            // value.
            return handleShops(event);
        }
        return true;
    }

    /** Play from AnimalPanel: a level starts the minigame with the animal. */
    private void play(Animal animal) {
        // The animal played with becomes the current one even if it was only picked in the panel.
        Prefs.setCurrentAnimal(animal.id);
        if (playTarget instanceof Bubble.LevelBubble) {
            Prefs.gameContext = (Bubble.LevelBubble) playTarget;
            // State 0 holds the map while the prevideo plays; onDone then sets 6. Without a
            // prevideo, 6 is set at once.
            state = playVideo("vid_pre") ? 0 : 6;
        } else if (playTarget instanceof Bubble.MObjectBubble) {
            // A marker that is not a level sets state 8, and no marker sets state 7.
            state = 8;
        } else {
            state = 7;
        }
    }

    /** The item shops: a list, the detail of one item, and its purchase. */
    private boolean handleShops(Event event) {
        if (event instanceof CaveItemsWidget.ItemSelectEvent) {
            CaveItem item = ((CaveItemsWidget.ItemSelectEvent) event).item;
            // The detail panel gets the merged price so each resource appears once.
            open(new CaveItemsWidget.BuyItemPanel(item, merged(item.getCosts()), resources()), true);
        } else if (event instanceof CaveItemsWidget.SellEvent) {
            CaveItemsWidget.SellEvent sell = (CaveItemsWidget.SellEvent) event;
            CaveItem item = sell.item;
            // Each shop follows the same order: take the price, update the item, then rebuild the
            // list with the item selected.
            buy(sell.items, item.id);
            item.initCosts();
            CaveItem.register(item);
            reopen(new CaveItemsWidget(resources(), item));
        } else if (event instanceof GirlItemsPanel.ItemSelectedEvent) {
            GirlItem item = ((GirlItemsPanel.ItemSelectedEvent) event).item;
            open(new GirlItemsPanel.BuyItemPanel(item, merged(item.getCosts()), resources()), true);
        } else if (event instanceof GirlItemsPanel.PurchaseEvent) {
            GirlItemsPanel.PurchaseEvent purchase = (GirlItemsPanel.PurchaseEvent) event;
            GirlItem item = purchase.item;
            buy(purchase.items, item.id);
            item.initCosts();
            GirlItem.register(item);
            reopen(new GirlItemsPanel(resources(), item));
        } else if (event instanceof ItemListDialog.ItemSelectedEvent) {
            BabyShopItem item = ((ItemListDialog.ItemSelectedEvent) event).item;
            open(new ItemListDialog.BuyItemPanel(item, merged(item.loadCosts()), resources()), true);
        } else if (event instanceof ItemListDialog.PurchaseEvent) {
            ItemListDialog.PurchaseEvent purchase = (ItemListDialog.PurchaseEvent) event;
            BabyShopItem item = purchase.item;
            buy(purchase.items, item.id);
            item.refreshOwnership();
            reopen(new ItemListDialog(resources(), item));
        } else if (event instanceof ItemShopPanel.ItemSelectedEvent) {
            BoyShopItem item = ((ItemShopPanel.ItemSelectedEvent) event).item;
            open(new ItemShopPanel.BuyPanel(item, merged(item.loadRequirements()), resources()), true);
        } else if (event instanceof ItemShopPanel.BuyRequestEvent) {
            ItemShopPanel.BuyRequestEvent request = (ItemShopPanel.BuyRequestEvent) event;
            BoyShopItem item = request.item;
            buy(request.costs, item.id);
            item.resetRequirements();
            BoyShopItem.select(item);
            reopen(new ItemShopPanel(resources(), item));
        } else if (event instanceof TotemPanel.TotemSelectEvent) {
            Totem totem = ((TotemPanel.TotemSelectEvent) event).totem;
            open(new TotemPanel.TotemSellPanel(totem, merged(totem.getPrices()), resources()), true);
        } else if (event instanceof TotemPanel.TotemSellEvent) {
            TotemPanel.TotemSellEvent sell = (TotemPanel.TotemSellEvent) event;
            buy(sell.items, sell.totem.id);
            sell.totem.clearPricesIfLocked();
            reopen(new TotemPanel(resources()));
        } else if (event instanceof WifeShopPanel.DecorSelectedEvent) {
            Wife decor = ((WifeShopPanel.DecorSelectedEvent) event).decor;
            // An empty price marks an item that is free or already bought.
            if (decor.getPrices().size == 0) {
                // a free or bought item: its card offers "choose", which wears it
                wear(decor);
                reopen(new WifeShopPanel(resources(), decor));
            } else {
                open(new WifeShopPanel.BuyDecorPanel(decor, merged(decor.getPrices()), resources()), true);
            }
        } else if (event instanceof WifeShopPanel.BuyRequestEvent) {
            WifeShopPanel.BuyRequestEvent request = (WifeShopPanel.BuyRequestEvent) event;
            Wife decor = request.decor;
            buy(request.items, decor.id);
            decor.clearPricesIfLocked();
            wear(decor);
            reopen(new WifeShopPanel(resources(), decor));
        } else {
            return false;
        }
        return true;
    }

    /** A price with each resource once, in its order: one that names a resource twice costs the sum. */
    private static Array<CostItem> merged(Array<CostItem> costs) {
        if (costs == null) {
            return null;
        }
        java.util.HashMap<String, CostItem> sums = CostItem.toMergedMap(costs);
        Array<CostItem> price = new Array<CostItem>();
        // Keeps the order of first appearance; removing from sums keeps repeats out. For example,
        // amber 5, crystal 2, amber 3 gives amber 8, crystal 2.
        for (CostItem cost : costs) {
            CostItem sum = sums.remove(cost.id);
            if (sum != null) {
                price.add(sum);
            }
        }
        return price;
    }

    /** The wife wears the item in its place: hair, clothes or necklace. */
    private static void wear(Wife decor) {
        // Any decor that is neither hair nor clothes is worn as the necklace.
        if (decor.item instanceof ItemDef.HairDef) {
            Prefs.setCurrentHair(decor.id);
        } else if (decor.item instanceof ItemDef.ClothesDef) {
            Prefs.setCurrentClothes(decor.id);
        } else {
            Prefs.setCurrentNecklace(decor.id);
        }
    }

    /** After a purchase: closes the detail and its list, and opens the list anew. */
    private void reopen(Actor list) {
        // Clears the whole stack, so the rebuilt list is the only panel open.
        closeAll();
        open(list, true);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Centres the camera so the world runs from 0 to the viewport size.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
        levels.setBounds(0, 0, scaledWidth, scaledHeight);
        buttons.pack();
        // The button column sits 10 units from the right edge, centred vertically.
        buttons.setPosition(scaledWidth - buttons.getWidth() - 10, (scaledHeight - buttons.getHeight()) / 2);
        resources.setPosition(0, camera.viewportHeight);
        // Open panels are fitted and centred again for the new size.
        for (Actor panel : panels) {
            place(panel);
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Animal animal = currentAnimal();
        if (animal != null) {
            Prefs.updateAnimal(animal);
        }
        // A rewarded video has added a crystal
        if (game.consumePending(2)) {
            refreshResources();
        }
        // The stage acts before drawing, so delayed actions such as the day-bonus close run each
        // frame.
        stage.act(delta);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // Drawn in this order: home, then level markers, then resources, with the stage drawn last
        // on top of them all.
        drawHome(animal);
        levels.drawItems(batch, camera, 0);
        resources.draw(batch, camera);
        batch.end();
        stage.draw();
    }

    /**
     * The player's home at the map's bottom left: the current animal, the cave items chosen for
     * their places, the girl's and the boy's toys and the baby toys owned. Each item's frame table
     * places it from this one point.
     */
    private void drawHome(Animal animal) {
        // Every home item is drawn from this one bottom-left point.
        float x = 20, y = 20;
        if (animal != null) {
            batch.draw(Assets.loadTexture(animal.getScreenImagePath()), x, y);
        }
        for (CaveItem item : CaveItem.getKeyMap().values()) {
            item.drawItem(batch, x, y);
        }
        GirlItem girlToy = GirlItem.findById(Prefs.getGirlToy());
        if (girlToy != null) {
            girlToy.drawItem(batch, x, y);
        }
        BoyShopItem boyToy = BoyShopItem.findByName(Prefs.getBoyToy());
        if (boyToy != null) {
            boyToy.drawSprite(batch, x, y);
        }
        for (BabyShopItem toy : BabyShopItem.getAll()) {
            toy.draw(batch, x, y);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // While the video is the top panel, back steps through it instead of closing it.
        if (video != null && panels.peek() == video.getActor()) {
            video.next();
        } else if (panels.size > 0) {
            close(panels.peek());
        } else {
            // With nothing open, back sets state 1 and still reports the press as handled.
            state = 1;
        }
        return true;
    }

    /** Offers the game's own rate panel when the store's review flow could not be shown. */
    public void showRatePanel() {
        // The review result comes on the Android thread; the panel is built on the game's
        Gdx.app.postRunnable(() -> open(new ui.ShopPanel() {
            {
                // Text and one gold button; selecting the button opens the app page and closes the
                // panel.
                addLabel("rate_text");
                addGoldButton(1, "rate_btn");
            }

            @Override
            protected void onButtonSelected(int textSize) {
                game.openAppPage();
                close(this);
            }
        }, false));
    }

    /** A crystal pack was bought and granted: thanks the player until a tap. */
    @Override
    public void onCommand(String cmd, int count, int bonus) {
        // Shows the pack's command, count and bonus; any click on it closes it.
        ShopPanel.ThankYouPanel thanks = new ShopPanel.ThankYouPanel(cmd, count, bonus);
        thanks.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close(thanks);
            }
        });
        open(thanks, false);
        // The row is refreshed right away so it shows the new crystals.
        refreshResources();
    }

    /**
     * Called once the store's review flow has finished. The map has no tutorial of its own (the
     * minigame's follow the levels), so nothing more happens here.
     */
    public void restartTutorial() {
    }

    @Override
    public void disposeStage() {
        // The screen's own batch is freed along with the stage, and the banner is hidden.
        super.disposeStage();
        batch.dispose();
        game.hideBanner();
    }
}
