/*
 * Five static int resource ids, named for error messages and ad units. None of the fields is
 * final.
 */
package ui;

public final class ResourceIdSet {
    public static int consumeError = 2131755040;
    public static int purchaseError = 2131755041;
    public static int bannerAdUnitId = 2131755108;
    public static int interstitialAdUnitId = 2131755109;
    public static int rewardedAdUnitId = 2131755110;

}
