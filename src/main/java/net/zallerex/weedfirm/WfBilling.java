/*
 * Wraps the Play Billing client for the game: it connects and reconnects, loads owned purchases
 * and product details, launches purchase flows, and turns purchases into stored unlock flags or
 * in-game rewards. Data flows from queryInventory or the purchase listener into processPurchases,
 * which verifies signatures, records each SKU in the purchases map, writes unlock flags to shared
 * preferences, consumes consumable SKUs, grants newly seen ones and acknowledges the rest. Cash,
 * bundle and warp rewards are handed out in PurchaseConsumeListener once a consume succeeds. The
 * activity reference set by onActivityStart and cleared by onActivityStop decides whether popups
 * and live game updates happen or silent fallbacks run.
 */
package net.zallerex.weedfirm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.thumbspire.weedfirmRP.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zallerex.weedfirm.event.NewPurchasesEvent;
import net.zallerex.weedfirm.util.Security;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance is built with the application object; billingClient stays null until connect is
 * first called, so isReady is what guards most calls that use it.
 */
public class WfBilling {

    public final WfApp app;
    // STATE
    public final Map<String, Purchase> purchases;
    /**
     * Maps product id to the details returned by querySkuDetailsAsync; purchase looks them up
     * here, so a SKU whose details have not arrived cannot be bought. The purchases map above is
     * keyed the same way, by the first SKU of each Purchase, so a later purchase of the same SKU
     * replaces the earlier entry.
     */
    public final Map<String, SkuDetails> skuDetails;

    /**
     * Created lazily in connect and then reused across reconnects.
     */
    public BillingClient billingClient;
    /**
     * Set to true once a reconnect has been scheduled; it is passed as shouldNotAlert when setup
     * fails, so a setup failure shows a popup only before the first scheduled retry. Nothing in
     * this class sets it back to false.
     */
    public Boolean retryPending;

    /**
     * The sku of every item here starts allSkus and drives the unlock flags written in
     * processPurchases.
     */
    public final ShopItem[] shopItems = ShopItems.ALL;

    /**
     * PurchaseConsumeListener pairs each full-price id with its 50off variant and credits both
     * with the same amount.
     */
    public final String[] cashSkus = {"cash_1k_199", "cash_10k_499", "cash_100k", "cash_1000k",
            "cash_1k_50off", "cash_10k_50off", "cash_100k_50off", "cash_1000k_50off"};
    /**
     * SKUs that are consumed rather than acknowledged: all bundle SKUs, every cash SKU and warp.
     * processPurchases consumes any of these it holds, and acknowledgeUnacknowledged skips them.
     */
    public final String[] consumableSkus =
            ArrayUtils.concat(ShopItems.ALL_BUNDLES_SKU(), cashSkus,
                    CollectionUtils.asArray("warp"));

    /**
     * Passed to Security.verifyPurchase; a purchase whose signature fails that check is ignored by
     * processPurchases.
     */
    public final String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Relies on field order: shopItems and cashSkus are initialized above, so buildAllSkus sees
     * them filled; moving this line above them would hand it null arrays.
     */
    public final String[] allSkus = buildAllSkus();

    /**
     * Bound once so the same listener objects are handed to every client call.
     */
    public final PurchasesUpdatedListener purchaseListener = this::onPurchasesUpdated;
    public final SkuDetailsResponseListener skuDetailsListener = this::onSkuDetailsResponse;

    /**
     * Weak so the billing object does not keep a stopped activity alive; popups and live game
     * updates only happen while it is non-null.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Bound to the main looper, so delayed reconnects run on the main thread; connect clears it
     * first so a pending retry is dropped once a connect starts.
     */
    public final Handler handler;

    /**
     * No connection is opened here; billing calls do nothing useful until onActivityStart or
     * ensureConnected has run and setup has finished.
     */
    public WfBilling(WfApp app) {
        this.app = app;
        handler = new Handler(app.getMainLooper());
        purchases = new HashMap<>();
        skuDetails = new HashMap<>();
        retryPending = false;
    }

    /**
     * Called by the client after a purchase flow or any purchase update; within this class only
     * these calls pass granting=true, so only they show popups for new unlocks. A null list with
     * OK, or any other code such as a user cancel, goes to reportFailure and shows an error popup
     * if an activity is held.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases, true);
        } else {
            reportFailure(billingResult, "Failed to update purchases:");
        }
    }

    /**
     * Failures are dropped silently; skuDetails keeps whatever it held, and purchase returns false
     * for SKUs still without details.
     */
    private void onSkuDetailsResponse(BillingResult billingResult,
                                      List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            storeSkuDetails(skuDetailsList);
        }
    }

    /**
     * Needs a ready client. Owned purchases are processed synchronously with granting off, so
     * restored items set their flags without popups; details for allSkus are then requested and
     * arrive later through skuDetailsListener.
     */
    public final void queryInventory() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result
                .getPurchasesList() != null) {
            processPurchases(result.getPurchasesList(), false);
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(allSkus))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, skuDetailsListener);
    }

    /**
     * Play Billing refunds non-consumable purchases that are not acknowledged; consumables are
     * left out because consuming them serves the same role. Pending purchases are skipped and are
     * reached on a later pass once they are PURCHASED. Only the first SKU of each purchase is
     * checked.
     */
    public final void acknowledgeUnacknowledged(List<Purchase> purchases) {
        if (!isReady()) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!ArrayUtils.contains(consumableSkus, purchase.getSkus().get(0))) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        billingClient.acknowledgePurchase(params, WfBilling::onAcknowledged);

                    }
                }
            }
        }
    }

    /**
     * The result is ignored; a purchase still unacknowledged is tried again the next time
     * processPurchases sees it.
     */
    public static void onAcknowledged(BillingResult billingResult) {
    }

    /**
     * A null client gets created and connected, an existing client that is not ready gets a
     * delayed retry, and a ready client is left alone.
     */
    public final void ensureConnected() {
        if (billingClient == null) {
            connect();
        } else {
            if (!isReady()) {
                scheduleReconnect();
            }
        }
    }


    /**
     * If already ready it just refreshes inventory; otherwise it builds the client once, with
     * pending purchases enabled, and starts the connection.
     */
    public final void connect() {
        handler.removeCallbacksAndMessages(null);
        if (isReady()) {
            queryInventory();
        } else {
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(app)
                        .setListener(purchaseListener)
                        .enablePendingPurchases()
                        .build();
            }
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // A failed setup does not itself schedule a retry; only a disconnect or a
                    // later ensureConnected does.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryInventory();
                    } else {
                        reportError(billingResult, "Problem setting up in-app billing:", retryPending);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    scheduleReconnect();
                }
            });
        }
    }

    /**
     * Always alerts when an activity is held, since shouldNotAlert is false.
     */
    public final void reportFailure(BillingResult billingResult, String prefix) {
        reportError(billingResult, prefix, false);
    }

    /**
     * Posts connect after 5000 ms; the flag switch makes later setup failures silent.
     */
    public final void scheduleReconnect() {
        retryPending = true;
        handler.postDelayed(this::reconnect, 5000);
    }

    /**
     * Builds "prefix message (code)", e.g. prefix "Error while consuming:" with response code 7
     * gives "Error while consuming: <debug message> (7)". The popup needs a held activity and
     * shouldNotAlert false, while the exception is recorded to Crashlytics in every case.
     */
    public final void reportError(BillingResult billingResult, String prefix,
                                  boolean shouldNotAlert) {
        String errorMsg = prefix + " " + billingResult.getDebugMessage() + " (" + billingResult
                .getResponseCode() + ")";
        if (activityRef != null) {
            if (!shouldNotAlert) {
                new Popup(activityRef.get()).showError(errorMsg);
            }
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(errorMsg));
    }

    private void reconnect() {
        connect();
    }

    /**
     * Null-safe check used by connect, consume, purchase and acknowledgeUnacknowledged before
     * touching the client.
     */
    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * The entry leaves purchases before the asynchronous consume, so a later processPurchases
     * treats the SKU as new if the store still lists it; rewards are given only in the listener
     * after the store confirms.
     */
    public final void consume(final Purchase purchase) {
        if (!isReady()) {
            return;
        }
        purchases.remove(purchase.getSkus().get(0));
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params, new PurchaseConsumeListener(purchase));
    }

    /**
     * The reference is replaced only when a different activity starts, so restarting the same one
     * keeps it.
     */
    public void onActivityStart(Activity activity) {
        ensureConnected();
        if (activityRef == null || activityRef.get() != activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Only the held activity can clear it, so a late stop from an older activity does not drop the
     * reference to the one now showing.
     */
    public void onActivityStop(Activity activity) {
        if (activityRef != null && activityRef.get() == activity) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * Steps run in order: verify and record, write unlock flags, consume consumables, notify
     * listeners, grant, acknowledge. A purchase counts as new only if its first SKU was absent
     * from purchases before this call; e.g. a restored noads purchase already in the map is
     * recorded again but not granted.
     */
    public final void processPurchases(List<Purchase> allPurchases, boolean granting) {
        List<Purchase> newPurchases = new ArrayList<>();

        for (Purchase purchase : allPurchases) {
            // Purchases failing the signature check are not recorded, so they set no flag and are
            // neither consumed nor granted.
            if (Security.verifyPurchase(
                    publicKey,
                    purchase.getOriginalJson(),
                    purchase.getSignature())) {
                if (purchases.get(purchase.getSkus().get(0)) == null) {
                    newPurchases.add(purchase);
                }
                purchases.put(purchase.getSkus().get(0), purchase);
            }
        }
        // Every non-bundle item other than NOADS is rewritten true or false on each pass, so an
        // item absent from purchases is locked again; the noads flag is only ever set to true
        // here.
        SharedPreferences.Editor edit = GameActivity.preferences.edit();
        for (ShopItem item : shopItems) {
            if (!ArrayUtils.contains(ShopItems.BUNDLES, item)) {
                boolean bought = purchases.containsKey(item.sku);
                if (item == ShopItems.NOADS) {
                    if (bought) {
                        GameActivity.preferences.edit().putBoolean("noads", true).apply();
                    }
                } else {
                    edit.putBoolean("unlocked_" + item.sku, bought);
                }
            }
        }
        edit.apply();
        // consume removes each held entry from purchases, so the map holds no consumables once
        // this loop finishes.
        for (String cSku : consumableSkus) {
            Purchase purchase = purchases.get(cSku);
            if (purchase != null) {
                consume(purchase);
                // Only a warp purchase still goes through grantPurchase; other consumables are granted on consumption
                if (cSku != "warp") newPurchases.remove(purchase);
            }
        }
        // Posted after the flags are written, so subscribers read updated preferences; an open
        // Game also refreshes its room.
        EventBus.getDefault().post(new NewPurchasesEvent());
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity instanceof Game) {
                ((Game) activity).updateRoom();
            }
        }
        // Purchases restored by queryInventory pass false here, so they never show unlock popups.
        if (granting) {
            for (Purchase p : newPurchases) {
                grantPurchase(p);
            }
        }
        // Runs last and uses the full list, not only the new purchases.
        acknowledgeUnacknowledged(allPurchases);
    }

    /**
     * Returns true only when the flow launched; its outcome arrives later through
     * onPurchasesUpdated. Returns false with no message if the client is not ready or details for
     * sku have not loaded.
     */
    public boolean purchase(GameActivity activity, String sku) {
        if (isReady()) {
            SkuDetails details = skuDetails.get(sku);
            if (details != null) {
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .build();
                BillingResult launchResult = billingClient.launchBillingFlow(activity, params);
                if (launchResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    return true;
                } else {
                    reportFailure(launchResult, "Failed to launch purchase flow: ");
                }

            }
        }
        return false;
    }

    /**
     * Later responses overwrite by SKU; nothing here removes entries.
     */
    public final void storeSkuDetails(List<SkuDetails> skuDetails) {
        for (SkuDetails details : skuDetails) {
            this.skuDetails.put(details.getSku(), details);
        }
    }

    /**
     * The price comes from GameActivity.getPrice for the first SKU; the details passed on may be
     * null if they have not loaded.
     */
    public void trackPurchase(Purchase p) {
        AppsFlyerLib.getInstance().logEvent(app, "purchase", GameActivity
                .afEventParam(String.valueOf(GameActivity.getPrice(p.getSkus().get(0)))));
        SkuDetails skuDetails = this.skuDetails.get(p.getSkus().get(0));
        GameActivity.deltaDnaWrapper.transaction(p, skuDetails);
    }

    /**
     * Order is every shop item SKU, then the cash SKUs, then warp.
     */
    public final String[] buildAllSkus() {
        String[] skus = new String[shopItems.length];
        for (int i = 0; i < shopItems.length; i++) {
            skus[i] = shopItems[i].sku;
        }
        return ArrayUtils.concat(skus, cashSkus, CollectionUtils.asArray("warp"));
    }

    /**
     * Chosen by first SKU: warp only starts the warp on a Warp screen and is tracked later on
     * consume; noads plays a sound, shows a popup and tracks. Any other SKU needs a string
     * resource named after it, e.g. sku "x" needs "x_name", or getString fails.
     */
    public final void grantPurchase(Purchase purchase) {
        if (purchase.getSkus().get(0).equals("warp")) {
            if (activityRef != null && activityRef.get() instanceof Warp) {
                ((Warp) activityRef.get()).startWarp();
            }
        } else if (purchase.getSkus().get(0).equals("noads")) {
            GameActivity.soundManager.play(R.raw.bonus);
            if (activityRef != null) {
                Activity activity = activityRef.get();
                new Popup(activity)
                        .showOk(activity.getResources().getString(R.string.noads_item));
            }
            trackPurchase(purchase);
        } else {
            GameActivity.soundManager.play(R.raw.bonus);
            if (activityRef != null) {
                Activity activity = activityRef.get();
                int nameResId = activity.getResources()
                        .getIdentifier(purchase.getSkus().get(0) + "_name", "string", activity
                                .getPackageName());
                String itemName = activity.getResources().getString(nameResId);
                new Popup(activity)
                        .showOk(activity.getResources().getString(R.string.unlocked_item,
                                itemName));

            }

            trackPurchase(purchase);
            GameActivity.deltaDnaWrapper.featureUnlocked(purchase);
        }
    }


    /**
     * One listener per consume call, holding the purchase so the reward can be chosen once the
     * asynchronous consume reports back.
     */
    public class PurchaseConsumeListener implements ConsumeResponseListener {
        public final Purchase purchase;

        public PurchaseConsumeListener(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public void onConsumeResponse(@NonNull BillingResult billingResult,
                                      @NonNull String purchaseToken) {
            // Rewards are applied only on OK; on failure nothing is granted and the SKU, already
            // dropped from purchases, is seen as new on the next pass if the store still lists it.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                // Each cash pair credits one fixed amount, e.g. both cash_10k_499 and
                // cash_10k_50off add Game.CASH_10K_VALUE.
                if (purchase.getSkus().get(0).equals("cash_1k_199") || purchase.getSkus()
                        .get(0)
                        .equals("cash_1k_50off")) {
                    addBonusCash(Game.CASH_1K_VALUE);
                }
                if (purchase.getSkus().get(0).equals("cash_10k_499") || purchase.getSkus()
                        .get(0)
                        .equals("cash_10k_50off")) {
                    addBonusCash(Game.CASH_10K_VALUE);
                }
                if (purchase.getSkus().get(0).equals("cash_100k") || purchase.getSkus()
                        .get(0)
                        .equals("cash_100k_50off")) {
                    addBonusCash(Game.CASH_100K_VALUE);
                }
                if (purchase.getSkus().get(0).equals("cash_1000k") || purchase.getSkus()
                        .get(0)
                        .equals("cash_1000k_50off")) {
                    addBonusCash(Game.CASH_1000K_VALUE);
                }
                if (purchase.getSkus().get(0).equals("bundles_0")) {
                    // Each counter is read and incremented in one editor, missing keys counting as
                    // 0; e.g. vinyl_0 at 3 becomes 13. This bundle writes with commit, which is
                    // synchronous, while the others use apply.
                    GameActivity.preferences.edit()
                            .putInt("vinyl_0", (GameActivity.preferences.getInt("vinyl_0",
                                    0) + 10))
                            .putInt("vinyl_1", (GameActivity.preferences.getInt("vinyl_1",
                                    0) + 10))
                            .putInt("vinyl_2", (GameActivity.preferences.getInt("vinyl_2",
                                    0) + 10))
                            .putInt("vinyl_3", (GameActivity.preferences.getInt("vinyl_3",
                                    0) + 10))
                            .putInt("vinyl_4", (GameActivity.preferences.getInt("vinyl_4",
                                    0) + 10))
                            .putBoolean("box", true)
                            .putBoolean("player", true)
                            .putBoolean("task_player", true)
                            .putBoolean("task_vinyl", true)
                            .commit();
                    if (activityRef != null) {
                        new Popup(activityRef.get()).showOk("Congratulations!\n\nYou have " +
                                "successfully purchased:\nVinyl Player and Box, Records x10 each type!\nEnjoy the tunes and XP boost!");
                    }
                }
                if (purchase.getSkus().get(0).equals("bundles_1")) {
                    // Adds 10 to each seeds counter and 200 to watering_1.
                    GameActivity.preferences.edit()
                            .putInt("seeds_0", (GameActivity.preferences.getInt("seeds_0", 0) + 10))
                            .putInt("seeds_1", (GameActivity.preferences.getInt("seeds_1", 0) + 10))
                            .putInt("seeds_2", (GameActivity.preferences.getInt("seeds_2", 0) + 10))
                            .putInt("seeds_3", (GameActivity.preferences.getInt("seeds_3", 0) + 10))
                            .putInt("seeds_4", (GameActivity.preferences.getInt("seeds_4", 0) + 10))
                            .putInt("watering_1", (GameActivity.preferences.getInt("watering_1", 0) + 200))
                            .apply();
                    if (activityRef != null) {
                        new Popup(activityRef.get()).showOk("Congratulations!\n\nYou have " +
                                "successfully purchased:\nSeeds of all types x10 each and 200 Big Bottles!");
                    }
                }
                if (purchase.getSkus().get(0).equals("bundles_2")) {
                    // One addPot call per entry, so nine pots in total, three of each listed
                    // pot type.
                    int[] bonusPotTypes = new int[]{
                            2, 2, 2, 1, 1, 1, 0, 0, 0
                    };
                    for (int potType : bonusPotTypes) {
                        addPot(potType);
                    }
                    if (activityRef != null) {
                        new Popup(activityRef.get()).showOk("Congratulations!\n\nYou have " +
                                "successfully purchased:\n3 Clay Pots, 3 Metal Pots and 3 Alien Pots!");
                    }
                }
                // Mixes preference increments with one addPot(1), so the pot goes through the live
                // game when one is shown.
                if (purchase.getSkus().get(0).equals("bundles_3")) {
                    GameActivity.preferences.edit()
                            .putInt("seeds_3", (GameActivity.preferences.getInt("seeds_3", 0) + 10))
                            .putInt("fertilizer_2", (GameActivity.preferences.getInt("fertilizer_2", 0) + 10))
                            .putInt("watering_1", (GameActivity.preferences.getInt("watering_1", 0) + 50))
                            .apply();
                    addPot(1);
                    if (activityRef != null) {
                        new Popup(activityRef.get()).showOk("Congratulations!\n\nYou have " +
                                "successfully purchased:\nMetal Pot, 10 Purple Haze Seeds, 10 Hydro Ferts and 50 Big Bottles!");
                    }
                }
                if (purchase.getSkus().get(0).equals("bundles_4")) {
                    GameActivity.preferences.edit()
                            .putInt("seeds_4", (GameActivity.preferences.getInt("seeds_4", 0) + 10))
                            .putInt("fertilizer_3", (GameActivity.preferences.getInt("fertilizer_3", 0) + 10))
                            .putInt("vinyl_4", (GameActivity.preferences.getInt("vinyl_4", 0) + 10))
                            .apply();
                    addPot(2);
                    if (activityRef != null) {
                        new Popup(activityRef.get()).showOk("Congratulations!\n\nYou have " +
                                "successfully purchased:\nAlien Pot, 10 Alien Seeds, 10 Alien Ferts and 10 Alien Trance vinyls to boost XP!");
                    }
                }
                // Resolved once for the warp and refresh steps below; stays null when no activity
                // is held.
                Activity activity = null;
                if (activityRef != null) {
                    activity = activityRef.get();
                }
                if (purchase.getSkus().get(0).equals("warp")) {
                    // Sets XP to the xp field of Game.getLevelLevel(), then lets an open Warp
                    // screen finish.
                    Game.setXP(Game.getLevelLevel().xp);
                    if (activity instanceof Warp) {
                        ((Warp) activity).onWarpComplete();
                    }
                    trackPurchase(purchase);
                }

                // An open Game redraws each affected panel so new cash, items or pots appear at
                // once.
                if (activity instanceof Game) {
                    Game game = (Game) activity;
                    game.updateRoom();
                    game.updateDashboard();
                    game.updateWateringItems();
                    game.updateTasks();

                }
                // Reached for every successfully consumed purchase, whatever its SKU.
                trackPurchase(purchase);
            } else {
                reportFailure(billingResult, "Error while consuming:");
            }
        }

        /**
         * With a Game on screen the pot goes through setCurrentPotType; otherwise
         * GameActivity.addPotSilent handles it without any UI.
         */
        public final void addPot(int potType) {
            if (activityRef != null && activityRef.get() instanceof Game) {
                ((Game) activityRef.get()).setCurrentPotType(potType);
            } else {
                GameActivity.addPotSilent(potType);
            }
        }

        /**
         * Same split as addPot: live bonusCash when a Game is shown, else the silent path.
         */
        public final void addBonusCash(int amount) {
            if (activityRef != null && activityRef.get() instanceof Game) {
                ((Game) activityRef.get()).bonusCash(amount);
            } else {
                GameActivity.bonusCashSilent(amount);
            }
        }
    }


}
