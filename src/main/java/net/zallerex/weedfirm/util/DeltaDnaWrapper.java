/*
 * Sends the game's analytics events to the deltaDNA SDK and keeps two pieces of player data, an
 * advertising id and an attribution map, that many events copy into their parameters. init
 * configures the SDK; startSdk then takes the shared preferences from GameActivity, passes a
 * stored registration id, starts the SDK and restores the advertising id and attribution map saved
 * by setAdvId and setAppsFlyerData. Each event method builds an Event from current Game state plus
 * those fields and hands it to recordEvent. Two engagement requests read remote decisions back:
 * one stores ad frequency settings, the other leads to a popup through PopupEngageListener.
 */
package net.zallerex.weedfirm.util;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Engagement;
import com.deltadna.android.sdk.Event;
import com.deltadna.android.sdk.Product;
import com.deltadna.android.sdk.helpers.Settings;
import com.deltadna.android.sdk.listeners.EngageListener;
import com.splunk.mint.Mint;
import com.thumbspire.weedfirmRP.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.zallerex.weedfirm.Game;
import net.zallerex.weedfirm.GameActivity;
import net.zallerex.weedfirm.Levels;
import net.zallerex.weedfirm.Tasks;
import net.zallerex.weedfirm.UserProfile;
import net.zallerex.weedfirm.WfApp;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class DeltaDnaWrapper {
    /**
     * Preference key under which setAppsFlyerData stores the attribution map as a JSON string and
     * from which startSdk reads it back.
     */
    public static final String AF_DATA = "anal_af_data";
    /**
     * Preference key for the advertising id written by setAdvId and restored by startSdk.
     */
    public static final String ADV_ID = "anal_adv_id";

    /**
     * Set only by init; isInited tests it, and the methods that read resources or package info
     * through it need init to have run.
     */
    public WfApp app;
    public String advId;
    /**
     * Attribution map, keyed by the names read below; null until setAppsFlyerData or startSdk
     * fills it, so event methods check it before copying values.
     */
    public Map<String, Object> appsFlyerData;
    /**
     * Assigned from GameActivity.preferences in startSdk and gameStarted; setAdvId,
     * setAppsFlyerData and the ads engagement callback write to it, so one of those two must have
     * run first.
     */
    public SharedPreferences preferences;

    /**
     * Must run before any other method: it stores app and initialises the SDK instance that the
     * later DDNA.instance() calls use, with token and hostnames from string resources.
     */
    public void init(WfApp app) {
        this.app = app;
        DDNA.initialise(new DDNA.Configuration(app,
                app.getString(R.string.ddna_token),
                app.getString(R.string.collect_hostname),
                app.getString(R.string.engage_hostname))
                .clientVersion("1.7.55")
                .withSettings(DeltaDnaWrapper::configureSettings));
    }

    /**
     * Turns off the SDK's own gameStarted, clientDevice and newPlayer events on start and first
     * run; this class sends events of those names itself through gameStarted, clientDevice and
     * newPlayer.
     */
    public static void configureSettings(Settings settings) {
        settings.setDebugMode(false);
        settings.setOnInitSendGameStartedEvent(false);
        settings.setOnInitSendClientDeviceEvent(false);
        settings.setOnFirstRunSendNewPlayerEvent(false);
    }

    /**
     * Stops the SDK but leaves app set, so isInited still returns true afterwards.
     */
    public void deinit() {
        DDNA.instance().stopSdk();
    }

    public boolean isInited() {
        return app != null;
    }

    public void setRegistrationId(String registrationId) {
        DDNA.instance().setRegistrationId(registrationId);
    }

    /**
     * Copies attribution values directly rather than through addAttributionParams, so only the
     * channel and campaign go out; userScore and userXP both carry Game.getXP().
     */
    public void levelUp(String levelName) {
        Event se = new Event("levelUp");
        if (appsFlyerData != null) {
            se.putParam("acquisitionChannel", appsFlyerData.get("media_source") + "/" + appsFlyerData.get("campaign"));
            se.putParam("afAttrCampaign", appsFlyerData.get("campaign"));
        }
        se.putParam("userCountry", Locale.getDefault().getCountry());
        se.putParam("userLevel", Game.getLevel());
        se.putParam("clientVersion", "1.7.55");
        se.putParam("thumbUserDaysInGame", daysSinceInstall());
        // The device type comes from the isTablet boolean resource, so it follows the resource set
        // chosen for the device.
        se.putParam("deviceType", app.getResources().getBoolean(R.bool.isTablet) ? "TABLET" : "MOBILE_PHONE");
        se.putParam("userLocale", Locale.getDefault().toString());
        se.putParam("levelUpName", levelName);
        se.putParam("deviceName", Build.MODEL);
        se.putParam("userScore", Game.getXP());
        se.putParam("userXP", Game.getXP());
        se.putParam("operatingSystem", "ANDROID");
        DDNA.instance().recordEvent(se);
    }

    /**
     * Sends the fuller attribution set from addAttributionParams plus device and locale data.
     */
    public void storeVisit() {
        Event se = new Event("storeVisit");
        addAttributionParams(se);
        se.putParam("userCountry", Locale.getDefault().getCountry());
        se.putParam("userLanguage", Locale.getDefault().getLanguage());
        se.putParam("userLevel", Game.getLevel());
        se.putParam("clientVersion", "1.7.55");
        se.putParam("thumbUserDaysInGame", daysSinceInstall());
        se.putParam("deviceType", app.getResources().getBoolean(R.bool.isTablet) ? "TABLET" : "MOBILE_PHONE");
        se.putParam("deviceName", Build.MODEL);
        se.putParam("operatingSystem", "ANDROID");
        se.putParam("userXP", Game.getXP());
        if (advId != null) {
            se.putParam("thumbAdvID", advId);
        }

        DDNA.instance().recordEvent(se);
    }

    /**
     * Unlike the other events, also reports the cash balance and, when present, the registration
     * id saved under GCM_ID.
     */
    public void gameStarted() {
        Event se = new Event("gameStarted");
        addAttributionParams(se);
        se.putParam("userLevel", Game.getLevel());
        // A bare language code such as "en" is expanded to "en_EN"
        String locale = Locale.getDefault().toString();
        se.putParam("userLocale", locale.length() == 2 ? locale + "_" + locale.toUpperCase() : locale);
        se.putParam("clientVersion", "1.7.55");
        if (advId != null) {
            se.putParam("thumbAdvID", advId);
        }
        se.putParam("thumbUserDaysInGame", daysSinceInstall());
        se.putParam("userXP", Game.getXP());
        se.putParam("thumbUserCurrentCashBalance", Game.getCash());

        // Reassigns the shared preferences field from GameActivity before reading the saved
        // registration id.
        preferences = GameActivity.preferences;
        final String regId = preferences.getString("GCM_ID", null);
        // The parameter is added only when StringUtils.notEmpty accepts the saved id.
        if (StringUtils.notEmpty(regId)) {
            se.putParam("androidRegistrationID", regId);
        }

        DDNA.instance().recordEvent(se);
    }

    /**
     * Reads the task's name resource, XP reward and level from Game.TASKS; isTutorial is true when
     * the task belongs to Levels.intro.
     */
    public void missionCompleted(Tasks task) {
        Event se = new Event("missionCompleted");
        se.putParam("missionName", app.getString(Game.TASKS.get(task).resId));
        se.putParam("userLevel", Game.getLevel());
        se.putParam("userXP", Game.getXP());
        se.putParam("thumbXpRewarded", Game.TASKS.get(task).xp);
        se.putParam("thumbUserDaysInGame", daysSinceInstall());
        se.putParam("isTutorial", Game.TASKS.get(task).level == Levels.intro);

        DDNA.instance().recordEvent(se);
    }

    public void newPlayer() {
        Event se = new Event("newPlayer");
        addAttributionParams(se);
        if (advId != null) {
            se.putParam("thumbAdvID", advId);
        }
        se.putParam("userCountry", Locale.getDefault().getCountry());
        se.putParam("userLevel", Game.getLevel());
        se.putParam("userXP", Game.getXP());
        DDNA.instance().recordEvent(se);
    }

    public void gameEnded() {
        Event se = new Event("gameEnded");
        se.putParam("clientVersion", "1.7.55");
        se.putParam("userLevel", Game.getLevel());
        se.putParam("userXP", Game.getXP());
        DDNA.instance().recordEvent(se);
    }

    public void clientDevice() {
        // Level and XP here come from a UserProfile built on the saved preferences, not from Game,
        // as in adFrequencySet.
        UserProfile userProfile = new UserProfile(GameActivity.preferences);
        Event se = new Event("clientDevice");
        se.putParam("clientVersion", "1.7.55");

        se.putParam("deviceName", Build.MODEL);
        se.putParam("deviceType", app.getResources().getBoolean(R.bool.isTablet) ? "TABLET" : "MOBILE_PHONE");
        se.putParam("manufacturer", Build.MANUFACTURER);

        se.putParam("operatingSystem", "ANDROID");
        se.putParam("operatingSystemVersion", Build.VERSION.RELEASE);

        TimeZone timezone = TimeZone.getDefault();
        // getOffset includes daylight saving for the current instant; an offset of -19800000 ms
        // becomes -0530, since the colon is turned off.
        int offset = timezone.getOffset(System.currentTimeMillis());
        se.putParam("timezoneOffset", createGmtOffsetString(false, offset));

        se.putParam("userLanguage", Locale.getDefault().getLanguage());

        se.putParam("userLevel", userProfile.getLevel());
        se.putParam("userXP", userProfile.getXP());

        DDNA.instance().recordEvent(se);
    }

    /**
     * Attribution here is limited to campaign and media source, as in videoRewardAwarded and
     * share.
     */
    public void interstitialAdShown(String adNetwork) {
        Event se = new Event("interstitialAdShown");
        se.putParam("adNetwork", adNetwork);
        if (appsFlyerData != null) {
            se.putParam("afAttrCampaign", appsFlyerData.get("campaign"));
            se.putParam("afAttrMediaSource", appsFlyerData.get("media_source"));
        }
        if (advId != null) {
            se.putParam("thumbAdvID", advId);
        }
        se.putParam("thumbUserDaysInGame", daysSinceInstall());
        se.putParam("userLevel", Game.getLevel());
        se.putParam("thumbUserCurrentCashBalance", Game.getCash());
        se.putParam("userXP", Game.getXP());

        DDNA.instance().recordEvent(se);
    }

    /**
     * coins and rewardType are sent as the virtual currency amount and name alongside the ad
     * network.
     */
    public void videoRewardAwarded(int coins, String rewardType, String adNetwork) {
        Event se = new Event("videoRewardAwarded");
        se.putParam("adNetwork", adNetwork);
        if (appsFlyerData != null) {
            se.putParam("afAttrCampaign", appsFlyerData.get("campaign"));
            se.putParam("afAttrMediaSource", appsFlyerData.get("media_source"));
        }
        if (advId != null) {
            se.putParam("thumbAdvID", advId);
        }
        se.putParam("thumbUserDaysInGame", daysSinceInstall());
        se.putParam("userLevel", Game.getLevel());
        se.putParam("userXP", Game.getXP());
        se.putParam("virtualCurrencyAmount", coins);
        se.putParam("virtualCurrencyName", rewardType);

        DDNA.instance().recordEvent(se);
    }

    /**
     * Whole days since first install by integer division: 36 hours gives 1, 23 hours gives 0.
     * Returns -1 when the package lookup throws NameNotFoundException, so events may carry -1.
     */
    public final long daysSinceInstall() {
        try
        {
            PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return (System.currentTimeMillis() - pi.firstInstallTime) / TimeUnit.DAYS.toMillis(1L);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return -1;
        }
    }

    /**
     * Records ad cooldown and frequency; called from the onGameStart engagement callback after
     * both values are stored.
     */
    public void adFrequencySet(int cooldownInSeconds, int adAttempt) {
        final UserProfile profile = new UserProfile(GameActivity.preferences);
        Event se = new Event("adsFreqSet");
        se.putParam("adsCooldown", cooldownInSeconds);
        se.putParam("adsFrequency", adAttempt);
        se.putParam("userLevel", profile.getLevel());
        se.putParam("userXP", profile.getXP());
        DDNA.instance().recordEvent(se);
    }

    public void share() {
        final Event shareEvent = new Event("share");
        if (appsFlyerData != null) {
            shareEvent.putParam("afAttrCampaign", appsFlyerData.get("campaign"));
            shareEvent.putParam("afAttrMediaSource", appsFlyerData.get("media_source"));
        }
        if (advId != null) {
            shareEvent.putParam("thumbAdvID", advId);
        }
        shareEvent.putParam("thumbUserDaysInGame", daysSinceInstall());
        shareEvent.putParam("userLevel", Game.getLevel());
        shareEvent.putParam("userXP", Game.getXP());
        DDNA.instance().recordEvent(shareEvent);
    }

    public void tutorialComplete() {
        final Event se = new Event("tutorialComplete");
        se.putParam("userLevel", Game.getLevel());
        se.putParam("userXP", Game.getXP());
        DDNA.instance().recordEvent(se);
    }

    /**
     * The listener carries this wrapper, the game and requestCode so the prepared image message
     * can later be shown for that request code.
     */
    public void requestEngagePopup(Game game, int requestCode, String decisionPointName) {
        DDNA.instance().requestEngagement(
                new Engagement(decisionPointName),
                new PopupEngageListener(this, game, requestCode)
        );
    }

    /**
     * Builds a purchase event; the first SKU of the purchase names the received item, thumbIAPid
     * and transactionName.
     */
    public void transaction(com.android.billingclient.api.Purchase purchase, com.android.billingclient.api.SkuDetails skuDetails) {
        final Event transactionEvent = new Event("transaction");

        if (appsFlyerData != null) {
            transactionEvent.putParam("afAttrCampaign", appsFlyerData.get("campaign"));
            transactionEvent.putParam("afAttrMediaSource", appsFlyerData.get("media_source"));
        }

        final Product productsReceived = new Product().addItem(purchase.getSkus().get(0), "PURCHASE", 1);
        transactionEvent.putParam("productsReceived", productsReceived);

        if (skuDetails != null) {
            // Price micros divided by 10000 give hundredths of the currency unit, truncated:
            // 990000 micros becomes 99 and 1995000 becomes 199. The spent product is left out when
            // skuDetails is null.
            final Product productsSpent = new Product().setRealCurrency(skuDetails.getPriceCurrencyCode(),
                    (int)(skuDetails.getPriceAmountMicros() / 10000));
            transactionEvent.putParam("productsSpent", productsSpent);
        }

        // Fixed at 1 on every transaction event.
        transactionEvent.putParam("revenueValidated", 1);

        if (advId != null) {
            transactionEvent.putParam("thumbAdvID", advId);
        }
        transactionEvent.putParam("thumbIAPid", purchase.getSkus().get(0));
        transactionEvent.putParam("thumbUserCurrentCashBalance", Game.getCash());
        transactionEvent.putParam("thumbUserDaysInGame", daysSinceInstall());
        transactionEvent.putParam("userLevel", Game.getLevel());
        transactionEvent.putParam("userXP", Game.getXP());

        transactionEvent.putParam("transactionID", purchase.getOrderId());
        transactionEvent.putParam("transactionName", purchase.getSkus().get(0));
        // The receipt JSON and its signature are sent as the purchase gives them.
        transactionEvent.putParam("transactionReceipt", purchase.getOriginalJson());
        transactionEvent.putParam("transactionReceiptSignature", purchase.getSignature());
        transactionEvent.putParam("transactionServer", "GOOGLE");
        transactionEvent.putParam("transactionType", "PURCHASE");

        DDNA.instance().recordEvent(transactionEvent);
    }

    /**
     * Does nothing when data equals the current map by mapsEqual, so a repeated delivery neither
     * rewrites preferences nor sends another attribution event.
     */
    public void setAppsFlyerData(Map<String, Object> data) {
        if (!mapsEqual(appsFlyerData, data)) {
            appsFlyerData = data;
            try {
                // Each entry is copied into a JSON object and saved under AF_DATA; a JSONException
                // is logged through Mint and the new map stays assigned.
                JSONObject jsonData = new JSONObject();
                for (String key : appsFlyerData.keySet()) {
                    jsonData.put(key, appsFlyerData.get(key));
                }

                preferences.edit().putString(AF_DATA, jsonData.toString()).apply();
            } catch (JSONException e) {
                Mint.logException(e);
            }
            // Before init no event is sent here; startSdk sends one from the saved map instead.
            if (isInited()) {
                appsFlyerAttribution();
            }
        }
    }

    /**
     * Null-aware equality: two nulls are equal, one null is not; otherwise the key sets must
     * contain each other and each key's values must match by equals, with null equal only to null.
     * For example {a=1} and {a=1, b=null} differ because their key sets differ.
     */
    public static boolean mapsEqual(Map<String, Object> map1, Map<String, Object> map2) {
        if (map1 == null && map2 == null)
            return true;

        if (map1 == null || map2 == null)
            return false;

        Set<String> map1Keys = map1.keySet();
        Set<String> map2Keys = map2.keySet();
        if (!map1Keys.containsAll(map2Keys))
            return false;

        if (!map2Keys.containsAll(map1Keys))
            return false;

        for (String k : map2Keys) {
            Object v1 = map1.get(k);
            Object v2 = map2.get(k);
            if (v1 != null ? !v1.equals(v2) : v2 != null)
                return false;
        }
        return true;
    }

    /**
     * Expects appsFlyerData to be non-null. Copies each known attribution key into its own
     * parameter; absent keys are looked up as null.
     */
    public void appsFlyerAttribution() {
        final Event se = new Event("appsFlyerAttribution");
        se.putParam("afAttrStatus", StringUtils.toUpperCaseSafe((String) appsFlyerData.get("af_status"), Locale.ENGLISH));

        se.putParam("afAttrMediaSource", appsFlyerData.get("media_source"));
        se.putParam("afAttrCampaign", appsFlyerData.get("campaign"));
        // acquisitionChannel is added only when media_source is present, joined with the campaign
        // as source/campaign.
        if (appsFlyerData.get("media_source") != null) {
            se.putParam("acquisitionChannel", appsFlyerData.get("media_source") + "/" + appsFlyerData.get("campaign"));
        }

        // Null when is_fb is absent, true only when is_fb equals the string "true", false
        // otherwise; values restored by startSdk are always strings.
        se.putParam("afAttrIsFacebook", appsFlyerData.get("is_fb") != null ?
                Boolean.valueOf("true".equals(appsFlyerData.get("is_fb"))) : null);

        se.putParam("afAttrAdgroupName", appsFlyerData.get("adgroup"));
        se.putParam("afAttrAdgroupID", appsFlyerData.get("adgroup_id"));
        se.putParam("afAttrCampaignID", appsFlyerData.get("campaign_id"));
        se.putParam("afAttrAdsetName", appsFlyerData.get("adset"));
        se.putParam("afAttrAdsetID", appsFlyerData.get("adset_id"));
        se.putParam("afAttrAdID", appsFlyerData.get("ad_id"));
        se.putParam("afAttrAgency", appsFlyerData.get("agency"));
        se.putParam("afAttrClickID", appsFlyerData.get("clickid"));
        se.putParam("afAttrClickTime", appsFlyerData.get("click_time"));
        se.putParam("afAttrInstallTime", appsFlyerData.get("install_time"));
        se.putParam("afAttrMessage", appsFlyerData.get("af_message"));
        se.putParam("afAttrSiteID", appsFlyerData.get("af_siteid"));
        se.putParam("afAttrSub1", appsFlyerData.get("af_sub1"));
        se.putParam("afAttrSub2", appsFlyerData.get("af_sub2"));
        se.putParam("afAttrSub3", appsFlyerData.get("af_sub3"));
        se.putParam("afAttrSub4", appsFlyerData.get("af_sub4"));
        se.putParam("afAttrSub5", appsFlyerData.get("af_sub5"));

        // afAttrAll lists every entry as a newline followed by "key: value", so a map holding only
        // campaign=x gives a newline then "campaign: x".
        StringBuilder builder = new StringBuilder("");
        for(String key : appsFlyerData.keySet()) {
            builder.append("\n").append(key).append(": ").append(appsFlyerData.get(key));
        }
        se.putParam("afAttrAll", builder.toString());

        DDNA.instance().recordEvent(se);
    }

    /**
     * Adds the broader attribution parameters, or nothing when appsFlyerData is null; used by
     * storeVisit, gameStarted, newPlayer and thumbPurchaseAttempt.
     */
    public final void addAttributionParams(Event se) {
        if (appsFlyerData != null) {
            se.putParam("acquisitionChannel", appsFlyerData.get("media_source") + "/" + appsFlyerData.get("campaign"));
            se.putParam("afAttrCampaign", appsFlyerData.get("campaign"));
            se.putParam("afAttrClickID", appsFlyerData.get("clickid"));
            se.putParam("afAttrMediaSource", appsFlyerData.get("media_source"));
            se.putParam("afAttrStatus", StringUtils.toUpperCaseSafe((String) appsFlyerData.get("af_status"), Locale.ENGLISH));

            se.putParam("afAttrIsFacebook", appsFlyerData.get("is_fb") != null ?
                    Boolean.valueOf("true".equals(appsFlyerData.get("is_fb"))) : null);

            se.putParam("afAttrAgency", appsFlyerData.get("agency"));
            se.putParam("afAttrAdgroupName", appsFlyerData.get("adgroup"));
            se.putParam("afAttrAdgroupID", appsFlyerData.get("adgroup_id"));
            se.putParam("afAttrCampaignID", appsFlyerData.get("campaign_id"));
            se.putParam("afAttrAdsetName", appsFlyerData.get("adset"));
            se.putParam("afAttrAdsetID", appsFlyerData.get("adset_id"));
        }
    }

    /**
     * Keeps the id in memory and saves it under ADV_ID so startSdk can restore it; apply writes to
     * disk asynchronously.
     */
    public void setAdvId(String advertisingId) {
        this.advId = advertisingId;
        preferences.edit().putString(ADV_ID, advertisingId).apply();
    }

    /**
     * Formats a millisecond offset as sign, two-digit hours and two-digit minutes. Worked:
     * 19800000 ms is 330 minutes, hours 5 and minutes 30, giving +0530, or +05:30 with withColon.
     * Partial minutes are dropped by integer division, and zero gives +0000.
     */
    public static String createGmtOffsetString(boolean withColon,
                                                int offsetMillis) {
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        // The sign is taken first and the minutes made positive so the division and remainder
        // below are both non-negative.
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        StringBuilder builder = new StringBuilder(9);
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (withColon) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Left-pads value with zeros to count digits: 7 with count 2 gives 07, while a value already
     * longer than count is appended unpadded.
     */
    public static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    /**
     * Reports the purchase's first SKU as an unlocked feature of type inapp.
     */
    public void featureUnlocked(com.android.billingclient.api.Purchase purchase) {
        final Event transactionEvent = new Event("featureUnlocked");
        transactionEvent.putParam("featureName", purchase.getSkus().get(0));
        transactionEvent.putParam("featureType", "inapp");
        transactionEvent.putParam("userLevel", Game.getLevel());
        transactionEvent.putParam("userXP", Game.getXP());
        DDNA.instance().recordEvent(transactionEvent);
    }

    /**
     * Unlike transaction, carries no receipt, order id or price, only the product id with
     * attribution and player state.
     */
    public void thumbPurchaseAttempt(String productId) {
        final Event transactionEvent = new Event("thumbPurchaseAttempt");
        addAttributionParams(transactionEvent);
        if (advId != null) {
            transactionEvent.putParam("thumbAdvID", advId);
        }
        transactionEvent.putParam("thumbIAPid", productId);
        transactionEvent.putParam("thumbUserCurrentCashBalance", Game.getCash());
        transactionEvent.putParam("thumbUserDaysInGame", daysSinceInstall());
        transactionEvent.putParam("userLevel", Game.getLevel());
        transactionEvent.putParam("userXP", Game.getXP());

        transactionEvent.putParam("transactionName", productId);
        transactionEvent.putParam("transactionType", "PURCHASE");

        DDNA.instance().recordEvent(transactionEvent);
    }

    /**
     * Asks the onGameStart decision point for ad settings; errors and malformed responses are
     * ignored, leaving the stored settings unchanged.
     */
    public void requestAdsEngagement() {
        DDNA.instance().requestEngagement("onGameStart", new EngageListener<Engagement>() {
            @Override
            public void onCompleted(Engagement engagement) {
                final JSONObject json = engagement.getJson();
                if (json != null) {
                    applyAdsParameters(json);
                }
            }

            @Override
            public void onError(Throwable t) {
            }

            private void applyAdsParameters(final JSONObject json) {
                try {
                    final JSONObject parameters = json.getJSONObject("parameters");
                    // -1 marks a missing or unparseable value; the settings are stored only when
                    // both are present, then reported through adFrequencySet.
                    final int adAttempt = parameters.optInt("adsFrequency", -1);
                    final int cooldownSeconds = parameters.optInt("adsCooldown", -1);
                    if (cooldownSeconds != -1 && adAttempt != -1) {
                        preferences
                                .edit()
                                .putInt("APP_ADS_ATTEMPT_INTERVAL", adAttempt)
                                .putInt("APP_ADS_COOL_DOWN_SECONDS", cooldownSeconds)
                                .apply();
                        adFrequencySet(cooldownSeconds, adAttempt);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Must follow init. The registration id is handed over before startSdk, and the saved
     * advertising id and attribution map are restored afterwards, ending with an
     * appsFlyerAttribution event whenever appsFlyerData is non-null.
     */
    public void startSdk() {
        preferences = GameActivity.preferences;

        final String gcmId = preferences.getString("GCM_ID", null);
        if (gcmId != null && gcmId.length() != 0) {
            setRegistrationId(gcmId);
        }

        DDNA.instance().startSdk();

        // Replaces any advId held in memory with the saved one, which is null if none was saved.
        advId = preferences.getString(ADV_ID, null);

        final String jsonDataString = preferences.getString(AF_DATA, null);
        if (jsonDataString != null) {
            try {
                final JSONObject jsonData = new JSONObject(jsonDataString);
                // Every value is read back with getString, so the restored map holds strings even
                // for values saved as other types; a parse failure mid-loop is logged and leaves
                // the partly filled map in place.
                appsFlyerData = new HashMap<>();
                for (Iterator<String> iter = jsonData.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    appsFlyerData.put(key, jsonData.getString(key));
                }
            } catch (JSONException e) {
                Mint.logException(e);
            }
        }
        if (appsFlyerData != null) {
            appsFlyerAttribution();
        }
    }
}
