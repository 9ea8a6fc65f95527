/*
 * Runs freebies (interstitial ads, rewarded videos and share-for-cash) and gates each one through
 * Limits, an on-screen State and profile settings. Callers use show, which counts an ad request,
 * checks canShow and then posts showFreebie after 100 ms, or shows a limit popup for non-ad kinds.
 * A rewarded video records an unpaid count only when the IronSource reward callback runs on the
 * game handler, while a share records it before the chooser starts. checkPendingUnpaidFreebies
 * later turns those stored counts into cash or items. onResume and onPause switch State between
 * CAN_SHOW and DO_NOT_SHOW.
 */
package net.zallerex.weedfirm.freebie;

import android.os.Handler;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.thumbspire.weedfirmRP.R;

import net.zallerex.weedfirm.Game;
import net.zallerex.weedfirm.GameActivity;
import net.zallerex.weedfirm.IntentUtils;
import net.zallerex.weedfirm.Popup;
import net.zallerex.weedfirm.ShopItem;
import net.zallerex.weedfirm.UserProfile;

public class FreebieManager {

    public static final int WATCH_AD_CASH_VALUE = 200;
    public static final int SHARE_CASH_VALUE = 100;
    public static final String TAG = "FreebieManager";
    /**
     * Static, so the IronSource setup in initialize runs only once even if several managers are
     * built.
     */
    public static boolean initialized;
    /**
     * Set by showFreebie before an ad or share starts, and read by the reward callback to decide
     * which kind to credit. It is not cleared afterwards.
     */
    public static Freebie currentFreebie;
    public final Game game;
    public final Handler handler = new Handler();
    public final UserProfile userProfile;
    public final Limits limits;
    /**
     * Starts as DO_NOT_SHOW, so canShow refuses everything until onResume runs.
     */
    public State state = State.DO_NOT_SHOW;

    /**
     * Only checked for APP_AD and START_AD in canShow.
     */
    public boolean appAdsEnabled = true;

    public FreebieManager(Game game) {
        this.game = game;
        // Takes the shared profile from GameActivity at construction, so that profile must already
        // be set. Limits works on the same instance.
        this.userProfile = GameActivity.userProfile;
        limits = new Limits(userProfile);
    }

    /**
     * Pays out at most one freebie type per call and returns true once it does. Each paid count is
     * cleared, so it is never paid twice. Example: 3 unpaid shares give 300 bonus cash. Item videos
     * are paid one item a call, and the rest stay counted for the next.
     */
    public boolean checkPendingUnpaidFreebies() {
        // Walks the kinds in declaration order, so the first kind with a positive count is the one
        // paid on this call.
        for (Freebie freebie : Freebie.values()) {
            int unpaidCount = userProfile.getInt(freebie.unpaidCountKey, 0);

            if (unpaidCount > 0) {
                switch (freebie) {

                    case SHARE_FOR_CASH:
                        int value = unpaidCount * SHARE_CASH_VALUE;
                        userProfile.addBonusCash(value);
                        game.notifyBonusCash(value);
                        break;

                    case AD_FOR_CASH:
                        value = unpaidCount * WATCH_AD_CASH_VALUE;
                        userProfile.addBonusCash(value);
                        game.notifyBonusCash(value);
                        GameActivity.deltaDnaWrapper.videoRewardAwarded(value, "cash", null);
                        break;

                    case AD_FOR_ITEM:
                        ShopItem bonus = game.generateAndConsumeBonus();
                        new Popup(game).showAdBonusItem(bonus);
                        GameActivity.deltaDnaWrapper.videoRewardAwarded(0, bonus.sku, "IronSource");
                        break;
                }

                // For example, 3 pending items become 2, while a cash kind drops to 0 because its
                // whole count was paid. START_AD and APP_AD have no case above, so their count is
                // cleared with no payout and the method still returns true.
                userProfile.putInt(freebie.unpaidCountKey, freebie == Freebie.AD_FOR_ITEM ? unpaidCount - 1 : 0);

                return true;
            }
        }

        return false;
    }


    /**
     * Read-then-write on the profile. The count persists until checkPendingUnpaidFreebies consumes
     * it.
     */
    public final void incrementUnpaidCount(Freebie freebie) {
        int count = userProfile.getInt(freebie.unpaidCountKey, 0);
        userProfile.putInt(freebie.unpaidCountKey, count + 1);
    }

    public final void showFreebie(Freebie freebie) {
        // Checked again because state or limits may have changed during the 100 ms delay that show
        // adds.
        if (canShow(freebie)) {
            currentFreebie = freebie;
            switch (freebie) {
                case START_AD:
                    if (IronSource.isInterstitialReady()) {
                        // Counted under APP_AD, so the launch ad resets the shared request counter
                        // and restarts the cooldown. This happens only when an interstitial is
                        // ready. Otherwise nothing is shown or loaded.
                        limits.registerShowing(Freebie.APP_AD);
                        IronSource.showInterstitial("wf2_onLaunch");
                    }
                    break;
                case APP_AD:
                    // Registered before readiness is checked, so even a call that only loads an ad
                    // restarts the cooldown and clears the pending requests.
                    limits.registerShowing(Freebie.APP_AD);

                    if (IronSource.isInterstitialReady()) {
                        IronSource.showInterstitial();
                    } else {
                        IronSource.loadInterstitial();
                    }
                    break;

                case SHARE_FOR_CASH:
                    // A null chooser skips the share entirely. Otherwise the share is counted as
                    // unpaid before the activity starts, so the cash does not depend on the share
                    // being completed.
                    if (IntentUtils.getShareChooser(game) != null) {
                        limits.registerShowing(freebie);
                        incrementUnpaidCount(freebie);
                        game.startActivity(IntentUtils.getShareChooser(game));
                        GameActivity.deltaDnaWrapper.share();
                    }
                    break;

                case AD_FOR_ITEM:
                case AD_FOR_CASH:
                    // Nothing is registered here. The showing and the unpaid count are recorded
                    // only in onRewardedVideoAdRewarded.
                    if (IronSource.isRewardedVideoAvailable()) {
                        IronSource.showRewardedVideo();
                    } else {
                        new Popup(game).showOk(R.string.noAdsDialog);
                    }
                    break;
            }
        }
    }

    public void initialize() {
        if (!initialized) {
            initialized = true;
            IronSource.init(game, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL,
                    IronSource.AD_UNIT.REWARDED_VIDEO);
            IronSource.setUserId(IronSource.getAdvertiserId(game));
            IronSource.setInterstitialListener(interstitialListener);
            IronSource.setRewardedVideoListener(rewardedVideoListener);
            // Stamps the app ad's last shown time as now, so the first app ad after initialization
            // waits a full cooldown.
            limits.resetAppAdCooldown();
        }
    }

    public void onPause() {
        state = State.DO_NOT_SHOW;
        IronSource.onPause(game);
        // Drops any showFreebie still waiting from show's postDelayed, so nothing appears after
        // the pause.
        handler.removeCallbacksAndMessages(null);
    }

    public void onResume() {
        state = State.CAN_SHOW;
        IronSource.onResume(game);
    }

    public void onDestroy() {
    }

    public void onStart() {
        // Requests an interstitial early so that one is more likely ready when START_AD or APP_AD
        // runs.
        IronSource.loadInterstitial();
    }

    public void onStop() {

    }

    public boolean canShow(Freebie freebie) {
        // the start ad shares the app ad's limits and rules
        Freebie limitFreebie = Freebie.START_AD.equals(freebie) ? Freebie.APP_AD : freebie;
        boolean limitAllows = limits.canShow(limitFreebie);
        boolean stateAllows = State.CAN_SHOW.equals(state);
        boolean allow = limitAllows && stateAllows;

        // App ads also need the enabled flag, a level above 1 and no "noads" flag. For example, a
        // level 1 player is refused even when the limits allow.
        if (Freebie.APP_AD.equals(limitFreebie)) {
            allow &= appAdsEnabled;
            allow &= userProfile.getLevel() > 1;
            allow &= !userProfile.getBoolean("noads", false);
        }

        return allow;
    }

    /**
     * Returns false only when START_AD or APP_AD is refused. A refused non-ad kind shows a limit
     * popup and still returns true.
     */
    public boolean show(final Freebie freebie) {
        boolean result = true;

        // Counted before the check, so every call, refused ones included, moves the ad request
        // count toward the frequency threshold. Other kinds are ignored by registerShowRequest.
        limits.registerShowRequest(freebie);

        if (canShow(freebie)) {
            handler.postDelayed(() -> showFreebie(freebie), 100);
        } else {
            if (!Freebie.APP_AD.equals(freebie) && !Freebie.START_AD.equals(freebie)) {
                new Popup(game).showOk(getLimitMessageId(freebie));
            } else {
                result = false;
            }
        }

        return result;
    }

    public static Freebie getCurrentFreebie() {
        return currentFreebie;
    }

    public void setAppAdsEnabled(boolean appAdsEnabled) {
        this.appAdsEnabled = appAdsEnabled;
    }

    /**
     * Only the reward and show-failure callbacks act. Both post their work to game.handler, so
     * profile updates and popups run on that handler's thread.
     */
    public final RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
        }

        @Override
        public void onRewardedVideoAdStarted() {
        }

        @Override
        public void onRewardedVideoAdEnded() {
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            game.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The reward goes to whichever kind showFreebie last set. If none has been
                    // set, nothing is credited.
                    if (FreebieManager.getCurrentFreebie() != null) {
                        Freebie freebie = FreebieManager.getCurrentFreebie();
                        // Registering only here means AD_FOR_CASH's daily cap counts rewarded
                        // views, not attempts.
                        limits.registerShowing(freebie);
                        incrementUnpaidCount(freebie);
                    }
                }
            });
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            game.handler.post(new Runnable() {
                @Override
                public void run() {
                    new Popup(game).showOk(R.string.noAdsDialog);
                }
            });
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
        }
    };

    /**
     * Of these callbacks, only a successful show has an effect, which is reporting the impression.
     */
    public final InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
        }

        @Override
        public void onInterstitialAdOpened() {
        }

        @Override
        public void onInterstitialAdClosed() {
            if (game != null) {
                game.handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            game.handler.post(new Runnable() {
                @Override
                public void run() {
                    GameActivity.deltaDnaWrapper.interstitialAdShown("ironSource");
                }
            });
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
        }

        @Override
        public void onInterstitialAdClicked() {
        }
    };

    /**
     * SHARE_FOR_CASH gets share_limit, and every other kind falls back to rate_limit.
     */
    public final int getLimitMessageId(Freebie freebie) {
        return Freebie.SHARE_FOR_CASH.equals(freebie) ? R.string.share_limit : R.string.rate_limit;
    }

    public enum State {
        CAN_SHOW,
        DO_NOT_SHOW,;

        public static State[] getAllStates() {
            return new State[] {CAN_SHOW, DO_NOT_SHOW};
        }
    }

}
