/*
 * Drives the active screen each frame as the libGDX Game, and switches screens when that screen
 * reports a non-zero state. It also connects the game to an ad and store layer supplied through
 * AdPlatform. Ad callbacks queue reward ids in a static pending list that screens consume, shop
 * purchases grant crystals on the render thread and notify the current screen, and review results
 * go to the in-game screen. app.screens.GameScreen is a separate in-game screen class, not this
 * one. dispose clears the shared item caches and drops the ad platform.
 */
package com.oblanix.bubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Application;
import app.screens.BaseScreen;
import app.screens.GameOverScreen;
import app.screens.MinigameScreen;
import app.screens.TitleScreen;
import app.screens.UnderConstructionScreen;

import java.util.ArrayList;

/**
 * This is the main game class for libGDX. It takes care of screen transitions.
 * 
 */
public class GameScreen extends Game {

    /**
     * Callbacks from the ad platform; reward id 1 is queued when a rewarded video has loaded and id
     * 2 once a video reward has been granted and saved.
     */
    AdListener adListener = new AdListener() {

        @Override
        public void onRewardedVideoLoaded() {
            // Queued at most once however often the platform reports a load; showRewardedVideoAd
            // consumes it.
            addPending(1);
        }

        @Override
        public void onBannerLoaded() {
            BaseScreen screen = getCurrentScreen();
            // app.screens.GameScreen is the in-game screen, so a banner appears only during play.
            if (screen instanceof app.screens.GameScreen) {
                showBanner();
            }
        }

        @Override
        public void onInterstitialClosed() {
            // Preloading right after a close keeps the next interstitial ready.
            adPlatform.preloadInterstitialAd();
        }

        @Override
        public void onVideoRewarded() {
            // The grant, the counter update and the flush all happen before reward id 2 is queued,
            // so a screen that consumes it sees the saved values.
            Prefs.addResource("crystal", 1);
            Prefs.decrementVideoRewardCounter();
            Prefs.flushPrefs();
            addPending(2);
        }

    };

    /**
     * Static, so the queue is shared by every instance and outlives dispose; each id appears in it
     * at most once.
     */
    private static final ArrayList<Integer> pendingRewards = new ArrayList<Integer>();

    ReviewListener reviewListener = new ReviewListener() {

        @Override
        public void onReviewFailed(boolean alreadyAsked) {
            // Only a failed review on the in-game screen with ads enabled brings up the rate panel.
            if (!alreadyAsked) {
                BaseScreen screen = getCurrentScreen();
                if (screen instanceof app.screens.GameScreen) {
                    if (isAdsEnabled()) {
                        ((app.screens.GameScreen) screen).showRatePanel();
                    }
                }
            }
        }

        @Override
        public void onReviewDone() {
            BaseScreen screen = getCurrentScreen();
            if (screen instanceof app.screens.GameScreen) {
                ((app.screens.GameScreen) screen).restartTutorial();
            }
        }

    };

    private ShopListener shopListener = new ShopListener() {

        @Override
        public void onShopOpened() {
            // Each of the three shop events re-runs onShow on the current screen so it can refresh
            // its state.
            BaseScreen screen = getCurrentScreen();
            if (screen != null) {
                screen.onShow();
            }
        }

        @Override
        public void onShopClosed() {
            BaseScreen screen = getCurrentScreen();
            if (screen != null) {
                screen.onShow();
            }
        }

        @Override
        public void onShopRefresh() {
            BaseScreen screen = getCurrentScreen();
            if (screen != null) {
                screen.onShow();
            }
        }

        @Override
        public void buy50Crystals() {
            // The grant runs later through Gdx.app.postRunnable; resources are added and flushed
            // before the screen is told, and the screen is looked up at that moment.
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    // 32 is the resource item type
                    ItemDef def = ItemDef.findById(32L, "crystal");
                    Prefs.addResourceTotals(new ResourceItem(def, 50));
                    Prefs.flushPrefs();

                    BaseScreen screen = getCurrentScreen();
                    if (screen != null) {
                        screen.onCommand("shop_gems01.png", 50, 0);
                    }
                }

            };
            Gdx.app.postRunnable(r);
        }

        @Override
        public void buy165Crystals() {
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    ItemDef def = ItemDef.findById(32L, "crystal");
                    Prefs.addResourceTotals(new ResourceItem(def, 165));
                    Prefs.flushPrefs();

                    BaseScreen screen = getCurrentScreen();
                    if (screen != null) {
                        // The last two arguments always sum to the crystals granted: 150 plus 15
                        // here, as 50 plus 0, 400 plus 60 and 750 plus 150 do for the other packs.
                        screen.onCommand("shop_gems02.png", 165 - 15, 15);
                    }
                }

            };
            Gdx.app.postRunnable(r);
        }

        @Override
        public void buy460Crystals() {
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    ItemDef def = ItemDef.findById(32L, "crystal");
                    Prefs.addResourceTotals(new ResourceItem(def, 460));
                    Prefs.flushPrefs();
                    BaseScreen screen = getCurrentScreen();
                    if (screen != null) {
                        screen.onCommand("shop_gems03.png", 460 - 60, 60);
                    }
                }

            };
            Gdx.app.postRunnable(r);
        }

        @Override
        public void buy900Crystals() {
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    ItemDef def = ItemDef.findById(32L, "crystal");
                    Prefs.addResourceTotals(new ResourceItem(def, 900));
                    Prefs.flushPrefs();

                    BaseScreen screen = getCurrentScreen();
                    if (screen != null) {
                        screen.onCommand("shop_gems04.png", 900 - 150, 150);
                    }
                }

            };
            Gdx.app.postRunnable(r);
        }

    };

    /**
     * Adds one of the predefined reward indices to 
     * the list of pending rewards.
     * 
     * @param reward the reward type to queue
     */
    public void addPending(Integer reward) {
        // Duplicates are ignored, so queuing the same id twice still needs only one consume.
        if (!pendingRewards.contains(reward)) {
            pendingRewards.add(reward);
        }
    }

    public void activateProduct() {
        ProductView prod = adPlatform.getProduct();
        if (prod != null) {
            prod.activate();
        }
    }

    public boolean consumePending(Integer reward) {
        if (pendingRewards.contains(reward)) {
            // reward is an Integer, so this calls remove(Object) and drops that value, not the
            // element at that index.
            pendingRewards.remove(reward);
            return true;
        }
        return false;
    }

    @Override
    public void create() {
        // The title screen comes first; later changes go through the state switch in render.
        setScreen(new TitleScreen(this));
    }

    /**
     * Dispose all instances and clear persistent data.
     */
    @Override
    public void dispose() {
        // Clearing the static caches makes the next use rebuild items from freshly loaded
        // definitions.
        Assets.disposeAll();
        Fonts.dispose();
        ItemDef.clearRegistry();

        CaveItem.clearCache();
        BabyShopItem.clear();
        GirlItem.clearCache();
        BoyShopItem.clearCache();
        Booster.clearCache();
        Animal.resetCache();
        Achievement.resetCache();

        Totem.clearCache();
        Wife.clearCache();
        // Nothing that reaches adPlatform may run after this point.
        shopListener = null;
        adPlatform = null;

        super.dispose();
    }

    public BaseScreen getCurrentScreen() {
        // Every screen set on this game must be a BaseScreen, or this cast throws.
        return (BaseScreen) super.getScreen();
    }
    
    public String getProductTitle() {
        ProductView prod = adPlatform.getProduct();
        if (prod != null) {
            return prod.getText();
        }
        // An empty string means there is no product, as with the subtitle and icon name.
        return "";
    }
    
    public String getProductSubtitle() {
        ProductView prod = adPlatform.getProduct();
        if (prod != null) {
            return prod.getSubtitle();
        }
        return "";
    }
    
    public String getProductIconName() {
        ProductView prod = adPlatform.getProduct();
        if (prod != null) {
            return prod.getIconName();
        }
        return "";
    }

    public ShopListener getShopListener() {
        return shopListener;
    }

    public void hideBanner() {
        Fonts.log(this + ".hideBanner()");
        adPlatform.hideBanner();
    }

    public void hideProduct() {
        ProductView prod = adPlatform.getProduct();
        if (prod != null) {
            prod.hide();
        }
    }

    public boolean isAdsEnabled() {
        return adPlatform.isAdsEnabled();
    }

    public boolean isInterstitialLoaded() {
        return adPlatform.isInterstitialLoaded();
    }
    
    public boolean isProductLoaded() {
        ProductView prod = adPlatform.getProduct();
        return prod != null && prod.isLoaded();
    }

    public boolean isProductReady() {
        ProductView prod = adPlatform.getProduct();
        return prod != null && prod.isReady();
    }

    public boolean isRewardedVideoLoaded() {
        Fonts.log(this + ".isRewardedVideoAdLoaded()");
        return adPlatform.isRewardedVideoLoaded();
    }

    public void preloadInterstitialAd() {
        Fonts.log(this + ".preloadInterstitialAd()");
        adPlatform.preloadInterstitialAd();
    }

    public void preloadRewardedVideoAd() {
        Fonts.log(this + ".preloadRewardedVideoAd()");
        // Preloads only when both preference checks allow another rewarded video.
        if (Prefs.isAlwaysAvailable() && Prefs.canShowVideoForReward()) {
            adPlatform.preloadRewardedVideoAd();
        }
    }

    @Override
    public void render() {
        BaseScreen currentScreen = getCurrentScreen();
        if (currentScreen != null) {
            // The frame time is capped at 0.1 s, so a 0.5 s stall advances the screen by only 0.1
            // s.
            currentScreen.render(Math.min(Gdx.graphics.getDeltaTime(), 0.1f));
            // state 0 means the current screen keeps running
            if (currentScreen.getState() != 0) {
                BaseScreen nextScreen = null;
                // The stage is disposed and the screen cleared before switching;
                // Game.setScreen(null) hides the old screen without showing another.
                currentScreen.disposeStage();

                setScreen(null);

                // State 1 exits (except in an applet) and 4 starts the in-game screen; 3 reloads
                // the config and migrates prefs before starting it; 6, 7 and 8 open the minigame,
                // game over and under-construction screens. Any other non-zero state leaves no
                // screen set, so later frames render nothing.
                switch (currentScreen.getState()) {
                case 1:
                    // exit the game
                    if (Gdx.app.getType() != Application.ApplicationType.Applet) {
                        Gdx.app.exit();
                    }
                    // Returning skips the screen switch below, so in an applet no screen remains.
                    return;
                case 4:
                    nextScreen = new app.screens.GameScreen(this);
                    break;
                case 3:
                    // reset the game
                    ItemDef.loadConfig("config.txt");
                    Prefs.migratePrefs();
                    nextScreen = new app.screens.GameScreen(this);
                    break;
                case 6:
                    nextScreen = new MinigameScreen(this);
                    break;
                case 7:
                    nextScreen = new GameOverScreen(this);
                    break;
                case 8:
                    nextScreen = new UnderConstructionScreen(this);
                    break;
                }
                if (nextScreen != null) {                    
                    setScreen(nextScreen);
                }
            }
        }
    }

    public void openAppPage() {
        adPlatform.openAppPage();
    }

    /**
     * The review listener is passed only here, never by the constructor.
     */
    public void requestReview() {
        adPlatform.requestReview(reviewListener);
    }

    private AdPlatform adPlatform;

    public GameScreen(AdPlatform adPlatform) {
        super();
        this.adPlatform = adPlatform;
        // The ad listener is registered once here, and rewards reach the queue only through it.
        adPlatform.setAdListener(adListener);
    }

    public void showBanner() {
        Fonts.log(this + ".showBanner()");
        adPlatform.showBanner();
    }

    public void showInterstitialAd() {
        Fonts.log(this + ".showInterstitialAd()");
        adPlatform.showInterstitialAd();
    }

    public void showProduct() {
        ProductView prod = adPlatform.getProduct();
        if (prod != null) {
            prod.show();
        }
    }

    public void showRewardedVideoAd() {
        Fonts.log(this + ".showRewardedVideoAd()");
        // Clears pending id 1 before showing, so it is queued again only when another video loads.
        consumePending(1);
        adPlatform.showRewardedVideoAd();
    }

    public void resetProduct() {
        ProductView prod = adPlatform.getProduct();
        if (prod != null) {
            prod.reset();
        }
    }

    /**
     * Every ad and store call this class makes goes through this interface; getProduct may return
     * null, and each caller here checks for that.
     */
    public static interface AdPlatform {

        void hideBanner();

        boolean isAdsEnabled();

        boolean isInterstitialLoaded();

        boolean isRewardedVideoLoaded();

        void preloadInterstitialAd();

        void preloadRewardedVideoAd();

        void showBanner();

        void showInterstitialAd();

        void showRewardedVideoAd();

        void openAppPage();

        void requestReview(ReviewListener reviewListener);
        
        void setAdListener(AdListener adListener);
        
        ProductView getProduct();

    }

    /**
     * Implemented here as shopListener and handed out by getShopListener; the buy methods are
     * where crystals are granted.
     */
    public interface ShopListener {
        
        void buy50Crystals();

        void buy165Crystals();

        void buy460Crystals();

        void buy900Crystals();

        void onShopClosed();

        void onShopOpened();

        void onShopRefresh();

    }

    /**
     * Each call through this class first checks that getProduct returned a non-null view.
     */
    public interface ProductView {

        void activate();

        String getText();

        String getSubtitle();

        String getIconName();

        void show();

        void hide();

        void reset();

        boolean isLoaded();

        boolean isReady();
    }

    public static interface AdListener {

        void onBannerLoaded();

        void onInterstitialClosed();

        void onRewardedVideoLoaded();

        void onVideoRewarded();

    }

    public static interface ReviewListener {

        void onReviewFailed(boolean alreadyAsked);

        void onReviewDone();

    }

}
