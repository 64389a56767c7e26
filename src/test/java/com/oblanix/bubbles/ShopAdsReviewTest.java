/*
 * Plays the crystal shop, billing, ads and the store review through the launcher activity, with
 * the billing, ad and review classes steered through their static fields. Each test builds the map
 * with map, moves game time and the main looper together with run, and finds buttons by their
 * label text. reset clears every static switch after each test and consumes the pending rewards,
 * since they outlive it. Purchases are observed through the crystal count, the progress bars added
 * to the root view and the alert dialog; ads through the views under the root and the fields of
 * the activity's ad launchers.
 */
package com.oblanix.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.TimeUtils;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestError;

import app.screens.MinigameScreen;
import device.Host;
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.billingclient.usecase.ProductsUseCase;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;
import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.review.RuStoreReviewManagerFactory;
import ru.rustore.sdk.review.errors.RuStoreReviewExists;
import ui.LabeledImageButton;

/** The crystal shop, billing, ads and the store review, played through AndroidLauncher and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShopAdsReviewTest {

    private Host host;

    @After
    public void reset() {
        PurchasesUseCase.reset();
        BannerAdView.loadError = null;
        ProductsUseCase.delayMillis = 0;
        RuStoreReviewManagerFactory.requestError = null;
        RuStoreReviewManagerFactory.launchError = null;
        Prefs.enabled = false;
        if (host != null) { // pending rewards are static in the game
            host.game().consumePending(1);
            host.game().consumePending(2);
        }
    }

    /** The map, day bonus taken and intro seen, after asking for a review when the last level was won. */
    private Host map(boolean review) {
        host = Host.start();
        Prefs.updateDayBonusTime();
        Prefs.markVideoWatched("vid_start");
        // After map(true), Prefs.enabled reads false again, so asking for the review consumes the
        // flag.
        Prefs.enabled = review;
        run(4);
        return host;
    }

    /** Game time, with the Android clock (ad loads are delayed messages) moving along. */
    private void run(float seconds) {
        // The looper moves 100 ms per frame whatever Host.STEP is, so delayed messages fire
        // according to the frame count.
        for (float t = 0; t < seconds; t += Host.STEP) {
            host.frame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The n-th visible label whose whole text matches. */
    private Label label(String regex, int n) {
        for (Actor a : host.actors()) {
            // n is decremented only after a match, so it counts matching labels: n = 2 returns the
            // third one.
            if (a instanceof Label && ((Label) a).getText().toString().matches(regex) && n-- == 0) {
                return (Label) a;
            }
        }
        return null;
    }

    private void press(String text, int n) {
        Label l = label(text, n);
        // The tap lands at the label's centre, converted from its local space through the stage
        // into screen coordinates.
        Vector2 p = host.stage().stageToScreenCoordinates(l.localToStageCoordinates(new Vector2(l.getWidth() / 2, l.getHeight() / 2)));
        host.tap(p.x, p.y);
    }

    private static int crystals() {
        return Prefs.createResourceItem("crystal").getCount();
    }

    private ViewGroup root() {
        // The views that shows inspects are the children of the content view's first child.
        return (ViewGroup) ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private boolean shows(Class<? extends View> type) {
        for (int i = 0; i < root().getChildCount(); i++) {
            if (type.isInstance(root().getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void crystalPacks() {
        // A purchase already paid is waiting before the app starts.
        PurchasesUseCase.addPurchase(new Purchase("p0", "crystal_pack1", PurchaseState.PAID));
        map(false);
        assertEquals(50, crystals()); // paid before this start: consumed and granted once
        StringBuilder busy = new StringBuilder();
        // Each ProgressBar added is recorded as + and each one removed as -, so the string shows
        // whether every busy indicator was taken down.
        root().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                busy.append(child instanceof ProgressBar ? "+" : "");
            }

            public void onChildViewRemoved(View parent, View child) {
                busy.append(child instanceof ProgressBar ? "-" : "");
            }
        });

        host.tap("Crystals");
        // The third pack's button is enabled once the products are loaded.
        assertFalse(((Button) label("1 RUB", 2).getParent()).isDisabled());
        press("1 RUB", 0); // the stand-in answers unpaid
        assertEquals(50, crystals());
        assertEquals("+-", busy.toString());

        // The next payment succeeds for crystal_pack2, adding 165 crystals (50 to 215), the 150
        // and 15 the result panel shows.
        PurchasesUseCase.nextPaymentResult = new PaymentResult.Success("crystal_pack2", "p2");
        host.tap("Crystals");
        press("1 RUB", 1);
        host.frame();
        assertEquals(215, crystals());
        assertEquals("+-+-+-", busy.toString()); // purchase, then confirm
        assertNotNull(label("150", 0));
        assertNotNull(label("15", 0));
        host.tap("Thank you!");
        assertNull(host.find("Thank you!"));

        // A purchase error shows its message in an alert, grants nothing and leaves no progress
        // bar.
        PurchasesUseCase.purchaseError = new RuStoreException("no network");
        host.tap("Crystals");
        press("1 RUB", 2);
        assertEquals("The purchase failed: no network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(215, crystals());
        assertFalse(shows(ProgressBar.class));

        // A billing link passed to onNewIntent reaches the billing client factory as the same
        // Intent object.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bubblesbillingscheme://pay"));
        host.activity.onNewIntent(link);
        assertSame(link, RuStoreBillingClientFactory.lastIntent);
    }

    @Test
    public void openShopShowsPacksArrivingLate() {
        // Products arrive 20 s later in looper time, which run(7) covers at 100 ms per frame, as
        // the next assert shows.
        ProductsUseCase.delayMillis = 20_000;
        map(false);
        host.tap("Crystals");
        // The dump is the failure message, so a pack that shows up too early prints the actors.
        assertNull(host.dump(), label("1 RUB", 0));
        run(7);
        assertFalse(((Button) label("1 RUB", 2).getParent()).isDisabled());
        press("1 RUB", 0); // the rebuilt shop closes as it buys (unpaid here)
        assertNull(label("1 RUB", 0));
        assertNotNull(host.find("Crystals"));
    }

    @Test
    public void rewardedVideo() {
        map(false);
        host.tap("Crystals");
        // The video button reads Loading and stays disabled until a video has loaded.
        assertTrue(((Button) label("Loading", 0).getParent()).isDisabled()); // no video loaded yet
        run(3);
        press("Watch", 0);
        run(1);
        assertEquals(1, crystals());
        assertEquals(4, Gdx.app.getPreferences("bubbles").getInteger("video_rewards"));

        // Backdating the last video by 58 s leaves the cooldown almost over; the disabled button
        // shows its countdown, and run(5) outlasts it.
        Gdx.app.getPreferences("bubbles").putLong("video_time", TimeUtils.millis() - 58000).flush();
        host.tap("Crystals");
        assertTrue(((Button) label("0:00\\.0[12]", 0).getParent()).isDisabled());
        run(5); // the cooldown ends, the next video loads
        assertFalse(((Button) label("Watch", 0).getParent()).isDisabled());
    }

    @Test
    public void bannerAndInterstitial() {
        map(false);
        Prefs.markVideoWatched("vid_pre");
        assertTrue(shows(BannerAdView.class));
        // The first ad launcher holds the loaded interstitial, which is later compared with the
        // one loaded after the level.
        List<PlatformBridge> ads = ReflectionHelpers.getField(host.activity, "adLaunchers");
        Object interstitial = ReflectionHelpers.getField(ads.get(0), "interstitialAd");
        assertNotNull(interstitial);

        host.tapLevel("map_01");
        press(String.format(Assets.mapTextBundle().get("btn_play"), 1), 0);
        run(1);
        assertTrue(host.screen() instanceof MinigameScreen);
        assertFalse(shows(BannerAdView.class));

        // A finished level with its timer at 2 lets Back leave at once.
        ReflectionHelpers.setField(host.screen(), "finished", true); // the level has ended
        ReflectionHelpers.setField(host.screen(), "timer", 2f);
        host.back();
        run(1);
        assertTrue(host.screen() instanceof app.screens.GameScreen);
        assertTrue(shows(BannerAdView.class));
        Object next = ReflectionHelpers.getField(ads.get(0), "interstitialAd");
        assertNotNull(next); // the shown one closed and the next one loaded
        assertNotSame(interstitial, next);
    }

    @Test
    public void aBannerThatFailedToLoadIsRetried() {
        // The first banner load fails.
        BannerAdView.loadError = new AdRequestError(3, "no fill");
        map(false);
        Prefs.markVideoWatched("vid_pre");
        assertFalse(shows(BannerAdView.class));
        BannerAdView.loadError = null;
        // Once the error is cleared, 31 s pass before a trip to a level and back shows whether the
        // banner loaded again.
        run(31);
        host.tapLevel("map_01");
        press(String.format(Assets.mapTextBundle().get("btn_play"), 1), 0);
        run(1);
        host.back();
        host.tap("exit_icon");
        run(1);
        assertTrue(shows(BannerAdView.class));
    }

    @Test
    public void reviewCompletedOrAlreadyGiven() {
        map(true);
        // Asking succeeded, so the flag is cleared and no Rate panel is offered.
        assertFalse(Prefs.enabled);
        assertNull(host.find("Rate"));

        // A launch error saying the review already exists is handled like success, with no Rate
        // panel.
        RuStoreReviewManagerFactory.launchError = new RuStoreReviewExists();
        host.game().requestReview();
        run(1);
        assertNull(host.find("Rate"));
    }

    @Test
    public void reviewFailedOffersRatePanel() {
        // When the review request fails, the map offers a Rate panel instead.
        RuStoreReviewManagerFactory.requestError = new RuStoreException("no store");
        map(true);
        // With checkActivities on, startActivity fails for intents that nothing resolves, so each
        // URI gets a resolving activity first.
        shadowOf(host.activity.getApplication()).checkActivities(true);
        String page = "apps.rustore.ru/app/" + host.activity.getPackageName();
        resolve("https://" + page, "browser");
        press("Rate", 0);
        // With only a browser resolving, Rate opens the web page and the panel closes.
        assertEquals("https://" + page, shadowOf(host.activity).getNextStartedActivity().getDataString());
        assertNull(label("Rate", 0));

        // Once the store's own scheme also resolves, Rate opens that rather than the web page.
        resolve("rustore://" + page, "ru.vk.store");
        host.game().requestReview();
        run(1);
        press("Rate", 0);
        assertEquals("rustore://" + page, shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    private void resolve(String uri, String pkg) {
        // Registers an activity of package pkg for a VIEW intent of exactly uri.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void emulator() {
        String product = Build.PRODUCT;
        // With an emulator product name the activity reports no product, and every paid or
        // rewarded path stays inert.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk_gphone64_x86_64");
        try {
            RuStoreBillingClientFactory.lastIntent = null;
            map(false);
            assertNull(host.activity.getProduct());
            host.tap("Crystals");
            for (Actor a : host.actors()) {
                // No labeled shop button may be enabled.
                assertFalse(a instanceof LabeledImageButton && !((Button) a).isDisabled());
            }
            GameScreen game = host.game();
            // Calling each entry point directly still grants no crystals, shows no banner or
            // progress bar and sends no billing intent.
            game.showRewardedVideoAd();
            game.activateProduct();
            game.showInterstitialAd();
            host.activity.onNewIntent(new Intent());
            run(3);
            assertEquals(0, crystals());
            assertFalse(shows(BannerAdView.class) || shows(ProgressBar.class));
            assertNull(RuStoreBillingClientFactory.lastIntent);
        } finally {
            // The original product name is restored so later tests run with it.
            ReflectionHelpers.setStaticField(Build.class, "PRODUCT", product);
        }
    }
}
