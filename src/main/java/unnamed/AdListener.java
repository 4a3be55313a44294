/*
 * A callback contract with no state; a host implements all five methods and the banner decides
 * when each one fires.
 */
package unnamed;

/**
 * What a banner tells its host: ad data loaded or not, the ad shown, clicked, or about to leave
 * for another screen.
 */
public interface AdListener {
    void onAdvertisementDataDidLoadSuccess();
    void onAdvertisementDataDidLoadFailure();
    void onAdvertisementViewDidShow();
    void onAdvertisementViewDidClick();
    void onAdvertisementViewWillStartNewIntent();
}
