/*
 * Connects the game's ad requests to the Yandex Mobile Ads SDK for three ad kinds: a banner, an
 * interstitial and a rewarded ad. The public PlatformBridge methods store at most one pending load
 * callback per ad kind. They then either post a message code to a Handler on the main looper or
 * call runOnUiThread, so every load and show runs on the UI thread. The constructor starts SDK
 * initialization once, and its completion creates the two full-screen loaders and schedules the
 * first banner load. Loader and banner listeners fill the ad fields and fire, then clear, the
 * pending callbacks, and the banner reloads itself every 30 seconds. onDestroy has to be the last
 * call, because it empties the message queue and drops the SDK objects, callbacks and views.
 */
package R;

import ui.ResourceIdSet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oblanix.bubbles.AndroidLauncher;
import com.oblanix.bubbles.Fonts;
import com.oblanix.bubbles.PlatformBridge;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import codec.ByteCodec;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdController implements PlatformBridge {
    // Коды сообщений для обработчика
    private static final int MSG_PRELOAD_REWARDED = 4;
    private static final int MSG_SHOW_REWARDED = 5;
    private static final int MSG_PRELOAD_INTERSTITIAL = 6;
    private static final int MSG_SHOW_INTERSTITIAL = 7;
    private static final int MSG_LOAD_BANNER = 8;
    /**
     * This Handler is bound to the main looper, so each case below runs on the UI thread whatever
     * thread posted the message. onDestroy clears it and sets it to null, and after that
     * sendDelayedMessage posts nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_BANNER:
                    // Перезагрузка баннера
                    reloadBannerAd();
                    break;
                case MSG_PRELOAD_REWARDED:
                    // Предзагрузка рекламы с вознаграждением
                    preloadRewardedAd();
                    break;
                case MSG_SHOW_REWARDED:
                    // Отображение рекламы с вознаграждением
                    displayRewardedAd();
                    break;
                case MSG_PRELOAD_INTERSTITIAL:
                    // Предзагрузка обычной рекламы
                    preloadInterstitialAd();
                    break;
                case MSG_SHOW_INTERSTITIAL:
                    // Отображение обычной рекламы
                    displayInterstitialAd();
                    break;
                default:
                    break;
            } // switch (msg.what)
        } // handleMessage(Message msg)
    };
    private Activity activity = null;
    private RelativeLayout bannerContainer = null;
    private BannerAdView bannerAdView = null;
    /**
     * Set when a show is requested before the banner view exists. reloadBannerAd attaches the new
     * view if this flag is still set, and hideBannerView clears it.
     */
    private boolean bannerShowPending;
    /**
     * The banner listener sets these two flags: a success sets loaded and clears failed, and a
     * failure does the reverse. displayBanner uses them to decide whether to report at once or
     * wait.
     */
    private boolean bannerLoaded;
    private boolean bannerFailed;
    private RewardedAdLoader rewardedAdLoader = null;
    private RewardedAd rewardedAd = null;
    private InterstitialAdLoader interstitialAdLoader = null;
    private InterstitialAd interstitialAd = null;
    /**
     * Guards initMobileAds so that MobileAds.initialize is called at most once, even when the
     * method is called again or from another thread.
     */
    private final AtomicBoolean mobileAdsInitStarted = new AtomicBoolean(false);
    /**
     * The load callbacks are one-shot. Each is stored by a public request only while the field is
     * null, and it is cleared after it fires. A second request made while one is pending is
     * therefore dropped, and its callback is never called.
     */
    private AndroidLauncher.AdLoadListener bannerCallback;
    private AndroidLauncher.AdLoadListener rewardedLoadCallback;
    /**
     * The show callbacks are replaced on every accepted show request and are not cleared after
     * they fire. Only onDestroy clears them.
     */
    private AndroidLauncher.AdCloseListener rewardedShowCallback;
    private AndroidLauncher.AdLoadListener interstitialLoadCallback;
    private AndroidLauncher.AdCloseListener interstitialShowCallback;
    /**
     * initMobileAds runs on the calling thread. The rest of the setup waits for the SDK's
     * completion callback, onSdkInitialized.
     */
    public AdController(Activity activity, RelativeLayout bannerContainer) {
        // Сохранение текущей активности
        this.activity = activity;
        // Инициализация контейнера для отображения баннера
        this.bannerContainer = bannerContainer;
        // Инициализация рекламного SDK
        initMobileAds();
    }
    // Расшифорвание кодированной строки с идентификатором рекламного блока
    private static String decodeAdUnitId(String encryptedString) {
        // ByteCodec first turns the resource string into bytes, and the loop below then keeps one
        // byte from each pair.
        byte[] encryptedData = ByteCodec.decode(encryptedString);
        byte[] keyData = "".getBytes();
        int length = encryptedData.length;
        // The result is half the decoded length and is read from input indices 0, 2, 4 and so on;
        // for example, 10 decoded bytes give a 5-byte string.
        byte[] data = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            data[i / 2] = (byte)(encryptedData[i] ^ keyData[i]);
        }
        // The bytes become text using the platform's default charset.
        return new String(data);
    }
    // Отвязка слушателя и освобождение полноэкранной рекламы
    private void destroyInterstitialAd() {
        // Clears the listener and drops the ad. After this, showInterstitialAd ignores requests
        // until a new preload succeeds.
        if (interstitialAd != null) {
            interstitialAd.setAdEventListener(null);
            interstitialAd = null;
        }
    } // private void destroyInterstitialAd()
    // Отвязка слушателя и освобождение рекламы с вознаграждением
    private void destroyRewardedAd() {
        // Dropping the ad makes isRewardedAdLoaded return false and makes showRewardedAd ignore
        // requests until a new load succeeds.
        if (rewardedAd != null) {
            rewardedAd.setAdEventListener(null);
            rewardedAd = null;
        }
    }
    /**
     * Runs only after SDK initialization. Until then interstitialAdLoader is null, and
     * preloadInterstitialAd reports failure at once without making a request.
     */
    private void createInterstitialLoader() {
        // Создание загрузчика полноэкранной рекламы
        interstitialAdLoader = new InterstitialAdLoader(activity);
        InterstitialAdLoadListener interstitialAdLoadListener = new InterstitialAdLoadListener() {
            @Override public void onAdFailedToLoad(AdRequestError adRequestError) {
                interstitialAd = null;
                String adRequestErrorString = String.format(Locale.US, 
                    "code: %d, message: %s",
                    adRequestError.getCode(), 
                    adRequestError.getDescription()
                );
                Fonts.log(this+".onAdFailedToLoad("+adRequestErrorString+")");
                Fonts.log(this+".onAdFailedToLoad("+adRequestError+")");
                // The pending callback fires once and is then cleared, so the next
                // preloadInterstitialAd call can register a new one.
                if (interstitialLoadCallback != null) {
                    interstitialLoadCallback.onLoadFailed();
                    interstitialLoadCallback = null; 
                }
            } // onAdFailedToLoad(AdRequestError adRequestError)
            @Override 
            public void onAdLoaded(InterstitialAd ad) {
                // The ad is kept until it is shown. Until then, preloadInterstitialAd reports
                // success without making a new request.
                interstitialAd = ad;
                if (interstitialLoadCallback!=null){
                    interstitialLoadCallback.onLoaded();
                    interstitialLoadCallback = null;
                }
            }
        };
        interstitialAdLoader.setAdLoadListener(interstitialAdLoadListener);
    } // private void createInterstitialLoader()
    /**
     * The result of each rewarded loadAd arrives in this listener. It fills rewardedAd or clears
     * it, then fires and clears the pending load callback.
     */
    private void createRewardedLoader() {
        // Создание загрузчика рекламы с наградой, аналогично загрузчику полноэкранной рекламы
        rewardedAdLoader = new RewardedAdLoader(activity);
        RewardedAdLoadListener rewardedAdLoadListener =new RewardedAdLoadListener() {
            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                Fonts.log(this+".onAdFailedToLoad("+adRequestError +")");
                rewardedAd = null;
                if (rewardedLoadCallback!=null){
                    rewardedLoadCallback.onLoadFailed();
                    rewardedLoadCallback = null;
                }
            }
            @Override
            public void onAdLoaded(RewardedAd ad) {
                Fonts.log(this+".onRewardedVideoAdLoaded()");
                rewardedAd = ad;
                if (rewardedLoadCallback!=null){
                    rewardedLoadCallback.onLoaded();
                    rewardedLoadCallback = null;
                }
            }
        };
        rewardedAdLoader.setAdLoadListener(rewardedAdLoadListener);
    }
    private void initMobileAds() {
        Fonts.log(this+".initializeMobileAdsSdk()");
        // Инициализация выполняется только один раз
        if (mobileAdsInitStarted.getAndSet(true)) return;
        Fonts.log(this+".initializeMobileAdsSdk() MobileAds.initialize()");
        // The completion lambda may run after onDestroy, so onSdkInitialized checks activity
        // before doing any setup.
        MobileAds.initialize(activity, () -> onSdkInitialized());
    } // initMobileAds()
    private void hideBannerView() {
        bannerShowPending = false;
        // The view is removed but kept. reloadBannerAd then stops refreshing it while it is
        // detached, and displayBanner can attach it again without a new load.
        if (bannerAdView != null) {
            if (bannerAdView.getParent() != null) {
                bannerContainer.removeView(bannerAdView);
            }
        }
    } // private void hideBannerView()
    private void onSdkInitialized() {
        if (activity != null) {
            Fonts.log(this+".initializeMobileAdsSdk() MobileAds.initialize()");
            // The first banner load is queued 1 s after initialization. Both full-screen loaders
            // are created in the same step, so preload requests made before this point report
            // failure.
            sendDelayedMessage(MSG_LOAD_BANNER, 1000);
            createInterstitialLoader();
            createRewardedLoader();
        } // if (activity != null)
    } // private void onSdkInitialized()
    private void sendDelayedMessage(int what, long delay) {
        Fonts.log(this + ".sendMessage(" + what + ", " + delay + ")");
        // hasMessages skips posting when the same code is already queued, so repeated requests
        // collapse into one. For example, a banner retry queued for 30 s blocks a new banner load
        // request until that retry runs.
        if (handler != null && !handler.hasMessages(what)) {
            // A delay of 0 or less posts the message to run on the next turn of the main loop.
            if (delay > 0) {
                Fonts.log(this + ".sendMessage() mHandler.sendEmptyMessageDelayed()");
                handler.sendEmptyMessageDelayed(what, delay);
            } else {
                Fonts.log(this + ".sendMessage() mHandler.sendEmptyMessage()");
                handler.sendEmptyMessage(what);
            } // if (delay > 0)
        } // if (handler != null  && !handler.hasMessages(what))
    } // private void sendDelayedMessage(int what, long delay)
    private BannerAdSize getBannerAdSize(RelativeLayout relativeLayout) {
        Fonts.log(this+".uithread_getAdSize()");
        // Getting the screen dimensions
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int bannerContainerWidth=relativeLayout.getWidth();
        // A width of 0 means the container has not been laid out yet, so the full screen width is
        // used instead.
        if (bannerContainerWidth==0){
            bannerContainerWidth=displayMetrics.widthPixels;
        }
        // Converts pixels to density units and leaves 140 free. For example, a 1080 px container
        // at density 2.75 gives round(392.7) = 393, so the inline size is 253 wide and 42 high.
        int adWidth = Math.round(bannerContainerWidth/displayMetrics.density)-140;
        return BannerAdSize.inlineSize(activity, adWidth, 42);
    } // private BannerAdSize getBannerAdSize()
    /**
     * The listener created here drives the banner's refresh loop: every success and every failure
     * queues the next load 30 s later.
     */
    private BannerAdView createBannerAdView(BannerAdSize bannerAdSize) {
        Fonts.log(this+".uithread_initBannerAd()");
        // Создание баннера
        BannerAdView adView = new BannerAdView(activity);
        adView.setAdSize(bannerAdSize);
        String adUnitId = decodeAdUnitId(
            activity.getResources().getString(ResourceIdSet.bannerAdUnitId)
        );
        adView.setAdUnitId( adUnitId );
        // Калбэк от баннера
        BannerAdEventListener bannerAdViewEventListener =new BannerAdEventListener() {
            @Override
            public void onAdLoaded() {
                Fonts.log(this+".onAdLoaded()");
                if (activity == null && bannerAdView != null){
                    bannerAdView.destroy();
                } else {
                    if (bannerCallback!=null){
                        bannerCallback.onLoaded();
                        bannerCallback = null;
                    }
                    // displayBanner reads this flag to report success for a banner that finished
                    // loading before the show request arrived.
                    bannerLoaded = true;
                    bannerFailed = false;
                    // Auto-reload after 30 sec.
                    sendDelayedMessage(MSG_LOAD_BANNER, 30000);
                }
            } // public void onAdLoaded()
            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                Fonts.log(this+".onAdFailedToLoad()");
                // While this flag stays true, displayBanner reports failure at once without
                // attaching the view. Only a later successful retry clears it.
                bannerFailed = true;
                bannerLoaded = false;
                if (bannerCallback!=null){
                    bannerCallback.onLoadFailed();
                    bannerCallback = null;
                }
                // Retry after 30 sec.
                sendDelayedMessage(MSG_LOAD_BANNER, 30000);
            }
            @Override public void onAdClicked() { }
            @Override public void onImpression(ImpressionData impressionData) { }
            @Override public void onLeftApplication() { }
            @Override public void onReturnedToApplication() { }
        }; // BannerAdEventListener bannerAdViewEventListener
        adView.setBannerAdEventListener(bannerAdViewEventListener);
        return adView;
    } // private BannerAdView createBannerAdView(BannerAdSize bannerAdSize)
    private void preloadInterstitialAd() {
        // Код сообщения:
        //   MSG_PRELOAD_INTERSTITIAL
        // Предзагрузка рекламы, отображаемой на весь экран
        Fonts.log(this+".uithread_preloadInterstitialAd()" +
            " mInterstitialAdLoader = " + interstitialAdLoader +
            ", mInterstitialAd = " + interstitialAd
        );
        // There are two short-circuit cases, and neither makes a request. If the loader is
        // missing, the callback gets onLoadFailed even when an ad is held. Otherwise an ad that is
        // already held gives onLoaded.
        if (interstitialAd != null || interstitialAdLoader == null) {
            // Реклама уже загружена или загрузчик отсутствует
            if (interstitialLoadCallback != null) {
                if (interstitialAdLoader != null) {
                    interstitialLoadCallback.onLoaded();
                } else {
                    interstitialLoadCallback.onLoadFailed();
                }
                interstitialLoadCallback = null;
            }
        } else {
            String adUnitId = decodeAdUnitId(activity.getResources().getString(ResourceIdSet.interstitialAdUnitId));
            AdRequestConfiguration adRequestConfiguration =new AdRequestConfiguration.Builder(
                adUnitId
            ).build();
            interstitialAdLoader.loadAd(adRequestConfiguration);
            // Результат приходит в слушатель, назначенный в createInterstitialLoader()
        }
    } // private void preloadInterstitialAd()
    private void preloadRewardedAd() {
        // Код сообщения:
        //   MSG_PRELOAD_REWARDED
        // Предзагрузка рекламы с вознаграждением
        Fonts.log(this+".uithread_preloadRewardedAdVideoView()" +
            " mRewardedAdLoader = " + rewardedAdLoader +
            ", mRewardedAd = " + rewardedAd
        );
        // Uses the same short-circuit rules as preloadInterstitialAd. An actual request is made
        // only when no ad is held and the loader exists.
        if (rewardedAd != null || rewardedAdLoader == null) {
            // Реклама уже загружена или загрузчик отсутствует
            if (rewardedLoadCallback != null) {
                if (rewardedAdLoader != null) {
                    rewardedLoadCallback.onLoaded();
                } else {
                    rewardedLoadCallback.onLoadFailed();
                }
                rewardedLoadCallback = null;
            }
        } else {
            String adUnitId = decodeAdUnitId(activity.getResources().getString(ResourceIdSet.rewardedAdUnitId));
            AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(
                adUnitId
            ).build();
            rewardedAdLoader.loadAd(adRequestConfiguration);
        }
    } // private void preloadRewardedAd()
    private void reloadBannerAd() {
        // Код сообщения:
        //   MSG_LOAD_BANNER
        // Перезагрузка банера
        Fonts.log(this+".uithread_reloadBannerAd()" +
            " mBannerAd = " + bannerAdView
        );
        // On the first run this creates and loads the view, and attaches it at once if showBanner
        // arrived before the view existed.
        if (bannerAdView == null) {
            BannerAdSize bannerAdSize = getBannerAdSize(bannerContainer);
            bannerAdView = createBannerAdView(bannerAdSize);
            AdRequest bannerAdRequest =new AdRequest.Builder().build();
            bannerAdView.loadAd(bannerAdRequest);
            if (bannerShowPending) {
                displayBanner();
            }
        } else if (bannerAdView.getParent() != null || bannerFailed) {
            AdRequest bannerAdRequest =new AdRequest.Builder().build();
            bannerAdView.loadAd(bannerAdRequest);
        } else {
            // Баннер скрыт: повторная попытка позже
            sendDelayedMessage(MSG_LOAD_BANNER, 30000);
        }
    } // private void reloadBannerAd()
    private void displayBanner() {
        // Отображение баннера на экране
        Fonts.log(this + ".uithread_showBanner()");
        // A banner in the failed state reports failure right away and is not attached, while the
        // retry loop keeps running.
        if (bannerFailed){
            if (bannerCallback!=null){
                bannerCallback.onLoadFailed();
                bannerCallback =null;
            }
            return;
        } // if (bannerFailed)
        // Before the view exists, the request is only remembered. reloadBannerAd attaches the view
        // later, and the banner listener reports through bannerCallback.
        if (bannerAdView == null) {
            bannerShowPending = true;
            return;
        } // if (bannerAdView == null)
        if (bannerAdView.getParent() == null) {
            RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // A 4 dp bottom margin converted to pixels and truncated, for example 11 px at density
            // 2.75.
            int marginPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, 
                activity.getResources().getDisplayMetrics()
            );
            layoutParams.bottomMargin = marginPx;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerContainer.addView(bannerAdView, layoutParams);
        }
        // If the ad is still loading, bannerCallback stays set, and the banner listener's
        // onAdLoaded reports the result later.
        if (!bannerLoaded) return;
        if (bannerCallback!=null){
            bannerCallback.onLoaded();
            bannerCallback =null;
            return;
        } // if (bannerCallback!=null)
    } // private void displayBanner()
    private void displayInterstitialAd() {
        // Код сообщения:
        //   MSG_SHOW_INTERSTITIAL
        // Отображение рекламы на весь экран
        Fonts.log(this+".uithread_showInterstitialAd()" +
            " mInterstitialAd = " + interstitialAd
        );
        // Runs only if an ad is still held when the message arrives. Otherwise the request is
        // dropped, and the show callback is never called.
        if (interstitialAd != null) {
            InterstitialAdEventListener interstitialAdEventListener = 
                new InterstitialAdEventListener() {
                @Override public void onAdShown() {
                    Fonts.log(this + "");
                }
                @Override public void onAdFailedToShow(AdError adError) {
                    // Called when an InterstitialAd failed to show.
                    Fonts.log(this+".onAdFailedToShow("+adError+")");
                    // Both end states, failing to show and being dismissed, drop the ad, so
                    // another preload is needed before the next show.
                    destroyInterstitialAd();
                    if (interstitialShowCallback!=null){
                        interstitialShowCallback.onShowFailed();
                    } // if (interstitialShowCallback!=null)
                } // public void onAdFailedToShow(AdError adError)
                @Override public void onAdDismissed() {
                    // Called when ad is dismissed.
                    Fonts.log(this+".onAdDismissed()");
                    destroyInterstitialAd();
                    if (interstitialShowCallback!=null){
                        interstitialShowCallback.onDismissed();
                    } // if (interstitialShowCallback!=null)
                }
                @Override public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Fonts.log(this+".onAdClicked()");
                }
                @Override public void onAdImpression(ImpressionData adDataModel) {
                    // Called when an impression is recorded for an ad.
                    Fonts.log(this+".onAdImpression()");
                }
            }; // interstitialAdEventListener
            interstitialAd.setAdEventListener(interstitialAdEventListener);
            interstitialAd.show(activity);
        }
    } // private void displayInterstitialAd()
    private void displayRewardedAd() {
        // Код сообщения:
        //   MSG_SHOW_REWARDED
        // Показать видеорекламу с вознаграждением
        Fonts.log(this+".uithread_showRewardedAdVideoView()" +
            " mRewardedAd = " + rewardedAd
        );
        if (rewardedAd != null) {
            RewardedAdEventListener rewardedAdEventListener = new RewardedAdEventListener() {
                @Override 
                public void onRewarded(Reward reward) {
                    // Called when user is rewarded.
                    Fonts.log(this+".onRewarded()");
                    // The reward is reported through onDismissed of the show callback. Closing the
                    // ad without a reward only drops the ad and calls nothing.
                    if (rewardedShowCallback!=null){
                        rewardedShowCallback.onDismissed();
                    }
                }
                @Override public void onAdShown() {
                    // Called when ad is shown.
                    Fonts.log(this + "");
                }
                @Override public void onAdFailedToShow(AdError adError) {
                    // Called when ad failed to show.
                    Fonts.log(this+".onAdFailedToShow() adError = " +
                        adError
                    );
                    // A failed show drops the ad, so isRewardedAdLoaded turns false before
                    // onShowFailed is reported.
                    destroyRewardedAd();
                    if (rewardedShowCallback!=null){
                        rewardedShowCallback.onShowFailed();
                    } // if (rewardedShowCallback!=null)
                } // public void onAdFailedToShow(AdError adError)
                @Override public void onAdDismissed() {
                    // Called when ad is dismissed.
                    Fonts.log(this+".onAdDismissed()");
                    destroyRewardedAd();
                }
                @Override public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Fonts.log(this+".onAdClicked()");
                }
                @Override public void onAdImpression(ImpressionData adDataModel) {
                    // Called when an impression is recorded for an ad.
                    Fonts.log(this+".onAdImpression()");
                }
            }; // RewardedAdEventListener rewardedAdEventListener
            rewardedAd.setAdEventListener(rewardedAdEventListener);
            rewardedAd.show(activity);
        } // rewardedAd != null
    } // private void displayRewardedAd()
    @Override
    public void preloadRewardedAd(AndroidLauncher.AdLoadListener loadCallback) {
        // A request made while another is pending is ignored, and the 2 s delay together with the
        // hasMessages check merges rapid calls into a single load.
        Fonts.log(this+".preloadRewardedVideoAd()");
        if (rewardedLoadCallback==null) {
            rewardedLoadCallback = loadCallback;
            sendDelayedMessage(MSG_PRELOAD_REWARDED, 2000);
        }
    }
    @Override
    public void showRewardedAd(AndroidLauncher.AdCloseListener showCallback) {
        // Does nothing, and never calls showCallback, when no rewarded ad is loaded. Callers can
        // check isRewardedAdLoaded first.
        if (rewardedAd!=null) {
            Fonts.log(this+".showRewardedVideoAd()");
            rewardedShowCallback = showCallback;
            sendDelayedMessage(MSG_SHOW_REWARDED, 0);
        }
    }
    @Override
    public void showInterstitialAd(AndroidLauncher.AdCloseListener showCallback) {
        // Accepted only while an interstitial is held. Otherwise showCallback is neither stored
        // nor called.
        if (interstitialAd!=null) {
            Fonts.log(this+".showInterstitialAd()");
            interstitialShowCallback = showCallback;
            sendDelayedMessage(MSG_SHOW_INTERSTITIAL, 0);
        }
    }
    @Override
    public boolean isRewardedAdLoaded() {
        // Returns true from a successful load until the ad is dismissed, fails to show, or
        // onDestroy runs.
        return (rewardedAd!=null);
    }
    @Override
    public void hideBanner() {
        // Скрытие баннера
        Fonts.log(this+".hideBanner()");
        // Touches the view hierarchy, so the work is handed to the UI thread.
        activity.runOnUiThread(() -> hideBannerView());
    }
    @Override
    public void preloadInterstitialAd(AndroidLauncher.AdLoadListener loadCallback) {
        Fonts.log(this+".preloadInterstitialAd()");
        if (interstitialLoadCallback == null) {
            interstitialLoadCallback = loadCallback;
            // Posted without delay. If no loader exists yet, the callback gets onLoadFailed on the
            // UI thread.
            sendDelayedMessage(MSG_PRELOAD_INTERSTITIAL, 0);
        }
    }
    @Override
    public void showBanner(AndroidLauncher.AdLoadListener loadCallback) {
        // Отображение баннера
        Fonts.log(this+".showBanner()");
        // Ignored while an earlier showBanner callback is still pending, so that earlier callback
        // is the one that receives the result.
        if (bannerCallback==null){
            bannerCallback = loadCallback;
            activity.runOnUiThread(() -> displayBanner());
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Emptying the queue first keeps a queued load or show from running against the fields
            // that are set to null below.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } // if (handler != null)
        if (rewardedAdLoader != null) {
            rewardedAdLoader.setAdLoadListener(null);
            rewardedAdLoader = null;
        }
        destroyRewardedAd();
        rewardedLoadCallback = null;
        rewardedShowCallback = null;
        if (interstitialAdLoader != null) {
            interstitialAdLoader.setAdLoadListener(null);
            interstitialAdLoader = null;
        }
        destroyInterstitialAd();
        interstitialLoadCallback = null;
        interstitialShowCallback = null;
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        bannerContainer = null;
        // hideBanner and showBanner call methods on activity, so no public method should be called
        // after onDestroy.
        activity = null;
    }

}
