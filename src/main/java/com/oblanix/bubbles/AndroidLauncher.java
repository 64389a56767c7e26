/*
 * Hosts the libGDX game in an Android activity and implements the game's platform interface for
 * ads, purchases, the store page and in-app review. onCreate builds a RelativeLayout holding the
 * game view and inflates a banner view that it keeps detached. On real devices it also creates the
 * billing controller and one ad launcher. Each ad format walks the adLaunchers list with its own
 * index, moving to the next launcher when a load fails, and reports results through the listener
 * given to setAdListener. Resume and new-intent events go to the billing controller, and onDestroy
 * releases both billing and ads and ends the process.
 */
package com.oblanix.bubbles;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import R.AdController;
import ui.ResourceIdHolder;
import kotlin.Unit;
import ru.rustore.sdk.review.RuStoreReviewManager;
import ru.rustore.sdk.review.RuStoreReviewManagerFactory;
import ru.rustore.sdk.review.errors.RuStoreRequestLimitReached;
import ru.rustore.sdk.review.errors.RuStoreReviewExists;
import ru.rustore.sdk.review.model.ReviewInfo;

public class AndroidLauncher extends AndroidApplication implements GameScreen.AdPlatform {

	/**
	 * Ad providers in fallback order. Each ad format keeps its own index into this list, so a
	 * banner can come from one launcher while rewarded video comes from another. On an emulator
	 * the list is empty, which makes the show, hide and preload calls do nothing and makes
	 * isRewardedVideoLoaded return false.
	 */
	private final ArrayList<PlatformBridge> adLaunchers = new ArrayList<>();

	private RelativeLayout rootLayout;

	/**
	 * Null on an emulator and again after onDestroy. The lifecycle methods check for null, but
	 * getProduct returns it as is.
	 */
	private BillingLauncher gameController;

	/**
	 * Set by setAdListener. The load and close handlers call it without a null check, so it has to
	 * be set before any ad result arrives.
	 */
	private GameScreen.AdListener adCallback;
	/**
	 * Inflated in onCreate without being attached; setBannerVisible adds it to rootLayout and
	 * removes it again.
	 */
	private View bannerView;
	/**
	 * Index of the launcher that the next banner request uses. It moves forward when a load fails
	 * and goes back to 0 after the last launcher fails.
	 */
	private int bannerLauncherIndex;
	/**
	 * Same scheme as bannerLauncherIndex, shared by interstitial preload and show.
	 */
	private int interstitialLauncherIndex;
	/**
	 * Same scheme as bannerLauncherIndex, shared by rewarded preload, show and the loaded check.
	 */
	private int rewardLauncherIndex;

	/**
	 * Reports whether a launcher managed to load an ad. The handlers here use onLoadFailed to
	 * switch to the next launcher.
	 */
	public interface AdLoadListener {
		void onLoaded();
		void onLoadFailed();
	}

	/**
	 * Reports how a full-screen ad ended. The handlers here leave onShowFailed empty and act only
	 * on onDismissed.
	 */
	public interface AdCloseListener {
		void onShowFailed();
        void onDismissed();
	}

	/**
	 * Store navigation starts an activity, so openAppPage routes it through the UI thread.
	 */
	private void openAppPageOnUiThread(final String appId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openStorePage(appId);
			}
		});
	}

	/**
	 * Builds the store link from the package name and asks the system for an activity that can
	 * view it.
	 */
	private void openStorePage(String pckName) {

		try {
			Uri uri = Uri.parse( "rustore://apps.rustore.ru/app/" + pckName );
			Intent intent = new Intent( Intent.ACTION_VIEW, uri );
			startActivity( intent );
		}
		catch ( ActivityNotFoundException e ) {
			// no RuStore app installed, open the web page instead
			Uri uri = Uri.parse( "https://apps.rustore.ru/app/" + pckName );
			Intent intent = new Intent( Intent.ACTION_VIEW, uri );
			startActivity( intent );
		}

	}

	@Override
	public void showBanner() {
		Fonts.log(this + ".showBanner() m_adLaunchers.size() = " + adLaunchers.size() + ", m_currentAdLauncherForBanner = " + bannerLauncherIndex);

		// An index past the end, as with the empty list on an emulator, makes the call do nothing.
		if (adLaunchers.size() > bannerLauncherIndex) {
			PlatformBridge launcher = adLaunchers.get(bannerLauncherIndex);
			// Inside these anonymous listeners, this in the log calls refers to the listener, not
			// the activity.
			launcher.showBanner(new AdLoadListener() {
				@Override
				public void onLoaded() {
					Fonts.log(this + ".onLoad() showBanner");
					adCallback.onBannerLoaded();
				}

				@Override
				public void onLoadFailed() {
					Fonts.log(this + ".onLoadFailed() showBanner");
					// Fallback walk, with two launchers as an example: a failure at index 0 moves
					// to 1 and calls showBanner again. A failure at 1 resets the index to 0 and
					// stops, so nothing retries until the game asks again.
					if (bannerLauncherIndex + 1 < adLaunchers.size()) {
						bannerLauncherIndex++;
						showBanner();
					} else {
						bannerLauncherIndex = 0;
					}
				}
			});
		}
	}

	@Override
	public void hideBanner() {
		Fonts.log(this + ".hideBanner() m_adLaunchers.size() = " + adLaunchers.size() + ", m_currentAdLauncherForBanner = " + bannerLauncherIndex);

		if (adLaunchers.size() > bannerLauncherIndex) {
			PlatformBridge launcher = adLaunchers.get(bannerLauncherIndex);
			launcher.hideBanner();
		}
	}

	@Override
	public void showInterstitialAd() {
		Fonts.log(this + ".showInterstitialAd() m_adLaunchers.size() = " + adLaunchers.size() + ", m_currentAdLauncherForInterstitial = " + interstitialLauncherIndex);

		// Uses the same index that preloadInterstitialAd moves, so the ad is shown by the launcher
		// where the preload walk ended.
		if (adLaunchers.size() > interstitialLauncherIndex) {
			PlatformBridge launcher = adLaunchers.get(interstitialLauncherIndex);
			launcher.showInterstitialAd(new AdCloseListener() {
				// A failed show is not passed on, so in that case the game gets no
				// interstitial-closed event.
				@Override
				public void onShowFailed() {
				}

                @Override
				public void onDismissed() {
					adCallback.onInterstitialClosed();
				}
			});
		}
	}

	@Override
	public boolean isInterstitialLoaded() {
		return true;
	}

	@Override
	public void preloadInterstitialAd() {

		Fonts.log(this + ".preloadInterstitialAd() m_adLaunchers.size() = " + adLaunchers.size() + ", m_currentAdLauncherForInterstitial = " + interstitialLauncherIndex);

		if (adLaunchers.size() > interstitialLauncherIndex) {
			PlatformBridge launcher = adLaunchers.get(interstitialLauncherIndex);
			// A successful interstitial preload is only logged; the game is not told.
			launcher.preloadInterstitialAd(new AdLoadListener() {
				@Override
				public void onLoaded() {
					Fonts.log(this + ".onLoad() preloadInterstitialAd");
				}

				@Override
				public void onLoadFailed() {
					Fonts.log(this + ".onLoadFailed() preloadInterstitialAd");
					// Same fallback walk as the banner: try the next launcher, or reset to 0 after
					// the last one.
					if (interstitialLauncherIndex + 1 < adLaunchers.size()) {
						interstitialLauncherIndex++;
						preloadInterstitialAd();
					} else {
						interstitialLauncherIndex = 0;
					}
				}
			});
		}
	}

	@Override
	public void showRewardedVideoAd() {

		Fonts.log(this + ".showRewardedVideoAd() m_adLaunchers.size() = " + adLaunchers.size() + ", m_currentAdLauncherForReward = " + rewardLauncherIndex);

		if (adLaunchers.size() > rewardLauncherIndex) {
			PlatformBridge launcher = adLaunchers.get(rewardLauncherIndex);
			launcher.showRewardedAd(new AdCloseListener() {
				@Override
				public void onShowFailed() {
				}

                @Override
				public void onDismissed() {
					// The reward goes out on any dismissal the launcher reports; a failed show
					// grants nothing.
					adCallback.onVideoRewarded();
				}
			});
		}
	}

	@Override
	public boolean isRewardedVideoLoaded() {

		Fonts.log(this + ".showRewardedVideoAd() m_adLaunchers.size() = " + adLaunchers.size() + ", m_currentAdLauncherForReward = " + rewardLauncherIndex);

		// Asks only the launcher at the current rewarded index, and returns false when there is no
		// launcher at that index.
		if (adLaunchers.size() > rewardLauncherIndex) {
			PlatformBridge launcher = adLaunchers.get(rewardLauncherIndex);
			return launcher.isRewardedAdLoaded();
		}

		return false;
	}

	@Override
	public void preloadRewardedVideoAd() {

		Fonts.log(this + ".preloadRewardedVideoAd() m_adLaunchers.size() = " + adLaunchers.size() + ", m_currentAdLauncherForReward = " + rewardLauncherIndex);

		if (adLaunchers.size() > rewardLauncherIndex) {
			PlatformBridge launcher = adLaunchers.get(rewardLauncherIndex);
			launcher.preloadRewardedAd(new AdLoadListener() {
				@Override
				public void onLoaded() {
					Fonts.log(this + ".onLoad() preloadRewardedVideoAd");
					// Unlike the interstitial preload, a loaded rewarded video is reported to the
					// game.
					adCallback.onRewardedVideoLoaded();
				}

				@Override
				public void onLoadFailed() {
					Fonts.log(this + ".onLoadFailed() preloadRewardedVideoAd");
					// Same fallback walk as the banner and the interstitial.
					if (rewardLauncherIndex + 1 < adLaunchers.size()) {
						rewardLauncherIndex++;
						preloadRewardedVideoAd();
					} else {
						rewardLauncherIndex = 0;
					}
				}
			});
		}
	}

	@Override
	public GameScreen.ProductView getProduct() {
		// Null on an emulator, where no billing controller is created.
		return gameController;
	}

	@Override
	public void openAppPage() {
		final String pckName = getPackageName();
		this.openAppPageOnUiThread(pckName);
	}

	@Override
	public boolean isAdsEnabled() {
		return true;
	}

	@Override
	public void setAdListener(GameScreen.AdListener callback) {
		adCallback = callback;
	}

	boolean isEmulator() {
		// Matches emulator product names. For example, sdk_phone contains sdk_ and counts, while
		// bubbles_phone does not.
		boolean result = Build.PRODUCT != null && (Build.PRODUCT.equals("sdk") || Build.PRODUCT.contains("sdk_") || Build.PRODUCT.contains("_sdk"));
		Fonts.log(this + ".isEmulator() = " + result);
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Fonts.log(this + ".onCreate(" + savedInstanceState + ")");

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

		// The no-title feature has to be requested before setContentView below; Android rejects
		// the request once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Clears the flag that would otherwise override the fullscreen flag set just above.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		rootLayout = new RelativeLayout(this);
		
		GameScreen ui = new GameScreen(this);
        // initializeForView starts libGDX with the game UI and returns the view it renders into.
        // That view goes into rootLayout first, so children added later, such as the banner, draw
        // above it.
        View gameView = initializeForView(ui, config);
		rootLayout.addView(gameView);
		setContentView(rootLayout);

        // Not attached here, because attachToRoot is false. It appears only when
        // setBannerVisible(true) adds it.
        bannerView = LayoutInflater.from(this).inflate(ResourceIdHolder.id, rootLayout, false);
        
        // On an emulator neither billing nor ads are set up, which leaves gameController null and
        // adLaunchers empty.
        if (isEmulator() == false) {
			// The launch intent is passed only on a fresh start; an activity recreated from saved
			// state passes null. Later intents arrive through onNewIntent.
			gameController = new BillingLauncher(this, ui.getShopListener(), savedInstanceState == null ? getIntent() : null);
			AdController adLauncher = new AdController(this, rootLayout);
			adLaunchers.add(adLauncher);
		}
	}

	@Override
	public void onDestroy () {

		Fonts.log(this + ".onDestroy()");

		// Every launcher is destroyed before the list is cleared. The billing controller is then
		// released and set to null, so the null checks elsewhere skip it.
		for (PlatformBridge launcher : adLaunchers) {
			launcher.onDestroy();
		}
		adLaunchers.clear();

		if (gameController != null) {
			gameController.onDestroy2();
			gameController = null;
		}

		// After the normal teardown the process is ended outright, and any Throwable from
		// System.exit is swallowed.
		super.onDestroy();

		try {
			System.exit(0);
		} catch (Throwable ignored) {
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		Fonts.log(this + ".onNewIntent()");
		super.onNewIntent(intent);
		if (gameController != null) {
			gameController.onNewIntent2(intent);
		}
	}

	@Override
	public void onPause() {

		Fonts.log(this + ".onPause()");

		super.onPause();
	}

	@Override
	public void onResume() {

		Fonts.log(this + ".onResume()");

		super.onResume();

		// Billing gets its resume hook after the framework's own onResume.
		if (gameController != null) {
			gameController.onResume2();
		}
	}

	void showMessageDialog(int titleResId, Object formatArg) {
		// Must run on the main thread; any other thread gets a RuntimeException instead of a
		// dialog.
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			throw new RuntimeException("Dialog could be shown only from the main thread");
		}
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("OK", null);
		String title = null;
		// With no argument, the resource id goes straight to the builder. Otherwise the string
		// resource is formatted with the argument: a format such as %d coins with 5 gives 5 coins.
		if (formatArg == null) {
			builder.setMessage(titleResId);
		} else {
			title = getResources().getString(titleResId, formatArg);
			builder.setMessage(title);
		}
        AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	void setBannerVisible(final boolean show) {
		if (show) {
			// The indexOfChild checks make both directions idempotent. A second show does not add
			// the view twice, which Android refuses for a view that already has a parent, and a
			// hide without a show does nothing.
			if (rootLayout.indexOfChild(bannerView) < 0) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The banner is centered over the whole layout, on top of the game view.
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				rootLayout.addView(bannerView, layoutParams);
			}
		} else {
			if (rootLayout.indexOfChild(bannerView) >= 0) {
				rootLayout.removeView(bannerView);
			}
		}
	}

	static private void reportReviewError(GameScreen.ReviewListener callback, Throwable error) {
		// An existing review or a reached request limit counts as achieved (true); every other
		// error reports false.
		boolean achieved = error instanceof RuStoreReviewExists;
		if (error instanceof RuStoreRequestLimitReached) {
			achieved = true;
		}
		callback.onReviewFailed(achieved);
	}

	/**
	 * The result is not used; only onReviewDone is called.
	 */
	static private void notifyReviewDone(GameScreen.ReviewListener callback, Unit result) {
		callback.onReviewDone();
	}

	/**
	 * Second step of the review: shows the flow for the ReviewInfo obtained in requestReview and
	 * ends in onReviewDone or onReviewFailed.
	 */
	static private void launchReviewFlow(RuStoreReviewManager reviewManager, GameScreen.ReviewListener callback, ReviewInfo reviewInfo) {
		reviewManager.launchReviewFlow(reviewInfo)
				.addOnSuccessListener(result -> notifyReviewDone(callback, result))
				.addOnFailureListener(error -> reportReviewError(callback, error));
	}

	/**
	 * Same mapping as reportReviewError, used for failures of the first step, which fetches the
	 * ReviewInfo.
	 */
	static private void reportReviewRequestError(GameScreen.ReviewListener callback, Throwable error) {
		boolean achieved = error instanceof RuStoreReviewExists;
		if (error instanceof RuStoreRequestLimitReached) {
			achieved = true;
		}
		callback.onReviewFailed(achieved);
	}

	@Override
	public void requestReview(final GameScreen.ReviewListener callback) {
		// Creates a new review manager on each call. The chain is requestReviewFlow, then
		// launchReviewFlow with its result, and the callback hears from whichever step ends it.
		final RuStoreReviewManager reviewManager = RuStoreReviewManagerFactory.INSTANCE.create(this);

		reviewManager.requestReviewFlow()
				.addOnSuccessListener(reviewInfo -> launchReviewFlow(reviewManager, callback, reviewInfo))
				.addOnFailureListener(error -> reportReviewRequestError(callback, error));
	}

}
