/*
 * Declares the accessors that one application-wide object exposes, one per feature component, so
 * callers get levels, networking, storage, analytics, billing, auth, ads and the rest from a
 * single place.
 */
package app.component.registry;

import app.ads.AdsComponent;
import app.ads.NotificationComponent;
import app.auth.AuthComponent;
import app.core.BillingComponent;
import app.core.NetworkComponent;
import app.filter.NameFilter;
import app.install.InstallCheck;
import app.leaderboard.LeaderboardComponent;
import app.level.LevelComponent;
import app.profile.ProfileComponent;
import app.settings.SettingsComponent;
import app.social.SocialComponent;
import app.storage.AnalyticsComponent;
import app.storage.StorageComponent;
import app.sync.SyncComponent;

/**
 * Аппликационная компонента
 */
public interface AppComponent{
    LevelComponent getLevelComponent();
    NetworkComponent getNetworkComponent();
    StorageComponent getStorageComponent();
    AnalyticsComponent getAnalyticsComponent();
    BillingComponent getBillingComponent();
    AuthComponent getAuthComponent();
    NotificationComponent getNotificationComponent();
    LeaderboardComponent getLeaderboardComponent();
    ProfileComponent getProfileComponent();
    SyncComponent getSyncComponent();
    SocialComponent getSocialComponent();
    /**
     * This accessor returns an InstallCheck, so callers get that type under this name.
     */
    InstallCheck getReplayComponent();
    SettingsComponent getSettingsComponent();
    AdsComponent getAdsComponent();
    /**
     * This accessor returns a NameFilter, so callers get that type under this name.
     */
    NameFilter getPurchaseComponent();
}
