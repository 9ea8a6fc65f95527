/*
 * Runs the main game screen. A self-rescheduling knock on the shared Handler puts a random client
 * on one of three door photos, and a second loop rings the phone for dealers. Taps on the doors,
 * phone, desk and shop open dialogs that trade cash, weed and XP. Persistent state lives in
 * GameActivity.preferences behind static getters and setters: money, XP, level, owned items, task
 * slots and door occupants. Each gain or spend goes through transaction, which redraws the
 * dashboard and desk and schedules playLevelUp once XP reaches the level's threshold. onPause
 * saves the doors and stops both loops; onResume redraws everything and restarts them.
 */
package net.zallerex.weedfirm;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.deltadna.android.sdk.ImageMessageActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.deltadna.android.sdk.listeners.ImageMessageResultListener;
import com.thumbspire.weedfirmRP.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.zallerex.weedfirm.event.NewPurchasesEvent;
import net.zallerex.weedfirm.event.VinylEvent;
import net.zallerex.weedfirm.freebie.Freebie;
import net.zallerex.weedfirm.freebie.FreebieManager;
import net.zallerex.weedfirm.util.InetUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class Game extends GameActivity {
    public static final String SHOULD_SHOW_AD = "should_show_ad";
    public static final String ADS_SHOW_TIME  = "ads_show_time";
    public static final int SPECIAL_CHARACTERS = 6;
    /**
     * Preference keys holding the enum name of the client shown at door 0, 1 and 2.
     * saveClientsOnDoors writes them and restoreClientsOnDoors reads them back.
     */
    public static final String CLIENT_0 = "client_0";
    public static final String CLIENT_1 = "client_1";
    public static final String CLIENT_2 = "client_2";
    public static final String CURRENT_CLIENT = "current_client";
    public static final String CURRENT_SCROLL = "current_scroll";
    /**
     * Counter raised by knockOnDoor each time it picks a client for an empty door, including picks
     * that are then rejected. The special clients measure their spacing and their stay in these
     * counts.
     */
    public static final String CLIENT_VISITS = "client_visits";
    public static final String DEALER_VISITS = "dealer_visits";
    //
    public static final String UNLOCKED_ = "unlocked_";
    /**
     * Each *_LAST_VISIT key stores the CLIENT_VISITS value at the moment that special client
     * arrived. knockOnDoor subtracts it from the current count to enforce gaps between arrivals
     * and a minimum stay at the door.
     */
    public static final String ZOMBIE_LAST_VISIT = "zombie_last_visit";
    public static final String POLICE_LAST_VISIT = "police_last_visit";
    public static final String GANGSTERS_LAST_VISIT = "gangsters_last_visit";
    public static final String ALIEN_LAST_VISIT = "alien_last_visit";
    //
    public static final String USD_SPENT = "usd_spent";
    public static final String LAST_BONUS = "last_bonus";
    public static final String SESSIONS = "sessions";
    public static final String CONSENT_GIVEN = "consent_given";
    //
    public static final String TUTORIAL_SLIDE = "tutorial_slide";
    public static final String TUTORIAL_WATER = "tutorial_water";
    public static final String TUTORIAL_FERTILIZE = "tutorial_fertilize";
    public static final String TUTORIAL_CUT = "tutorial_cut";
    public static final String TUTORIAL_REMOVE = "tutorial_remove";
    public static final String TUTORIAL_BOX = "tutorial_box";
    public static final String TUTORIAL_SAFE = "tutorial_safe";
    public static final String TUTORIAL_LAPDANCE = "tutorial_lapdance";
    public static final String INTRO_SHOWED = "intro_showed";
    //
    public static final String PLAYER = "player";
    public static final String BOX = "box";
    public static final String SAFE = "safe";
    public static final String PHONE = "phone";
    public static final String PANTIES = "panties";
    public static final String SHOTGUN = "shotgun";
    public static final String VAPORIZER = "vaporizer";
    public static final String BONG = "bong";
    public static final String SOFA = "sofa";
    public static final String PAINTING = "painting";
    public static final String VINYL_PLAYING = "vinyl_playing";
    public static final String VINYL_CURRENT_TIME = "vinyl_current_time";
    public static final String ORIENTATION = "orientation";
    public static final String MUTE = "mute";
    public static final String SHARE_NUM = "share_num";
    //
    public static final String SHARES_TO_PAY = "shares_to_pay";
    public static final String SHARE_TIME = "share_time";
    public static final String CASH = " cash";
    public static final String WEED = " weed";
    public static final String XP = " xp";
    //
    public static final int PRICE_PLAYER = 4000;
    public static final int PRICE_SAFE = 10000;
    public static final int PRICE_BOX = 2000;
    public static final int PRICE_PHONE = 100000;
    public static final int PRICE_PANTIES = 5000;
    public static final int PRICE_SHOTGUN = 70000;
    public static final int PRICE_VAPORIZER = 80000;
    public static final int PRICE_BONG = 20000;
    public static final int PRICE_SOFA = 40000;
    public static final int PRICE_PAINTING = 7000;
    public static final int PRICE_TRANCE = 10000;
    //
    public static final String SKU_NOADS = "noads";
    public static final String SKU_WARP = "warp";
    public static final String SKU_50OFF = "50off";
    public static final String SKU_CASH_1K = "cash_1k_199";
    public static final String SKU_CASH_1K_50OFF = "cash_1k_50off";
    public static final String SKU_CASH_10K = "cash_10k_499";
    public static final String SKU_CASH_10K_50OFF = "cash_10k_50off";
    public static final String SKU_CASH_100K = "cash_100k";
    public static final String SKU_CASH_100K_50OFF = "cash_100k_50off";
    public static final String SKU_CASH_1000K = "cash_1000k";
    public static final String SKU_CASH_1000K_50OFF = "cash_1000k_50off";
    public static final String SKU_DONATE_1 = "donate_1";
    public static final String SKU_DONATE_5 = "donate_5";
    public static final String SKU_DONATE_10 = "donate_10";
    //
    public static final int[] SEEDS_YIELD = {10, 15, 20, 25, 30};
    //
    public static final int MAX_SHARES_PER_DAY = 10;
    //
    public static final int CASH_1K_VALUE = 1000;
    public static final int CASH_10K_VALUE = 10000;
    public static final int CASH_100K_VALUE = 100000;
    public static final int CASH_1000K_VALUE = 1000000;
    //
    public static final int AD_CASH_VALUE = 200;
    public static final int RATE_CASH_VALUE = 1000;
    public static final int SHARE_CASH_VALUE = 100;
    //
    public static final int WEED_SLOTS = 12;
    public static final int RC_REQUEST = 10001;
    public static final String googlePlayUrl = "http://app-link.example/install";
    public static final String googleSenderID = "YOUR_GCM_SENDER_ID";
    public static final String TAG = "WeedFirm";
    public static final int ENGAGE_POPUP_REQUEST_CODE = 988;
    /**
     * Static, so the client who last left a door survives activity recreation. knockOnDoor refuses
     * to bring that same client straight back.
     */
    public static Clients lastClient;
    public static Dealers lastDealer;
    /**
     * The two blackboard task slots, filled by updateTasks from preferences. Tasks.none marks an
     * empty slot; taskInProgress and taskComplete compare against these slots.
     */
    public static Tasks task1;
    public static Tasks task2;
    /**
     * Task catalogue read by updateTasks and taskComplete. Each Task carries the XP paid on
     * completion, the level from which updateTasks may offer it, and the string resource shown on
     * the blackboard. A Tasks constant missing from this map is never offered, because updateTasks
     * skips a null lookup.
     */
    public static final Map<Tasks, Task> TASKS = new HashMap<Tasks, Task>() {
        {
            put(Tasks.grow, new Task(10, Levels.intro, R.string.task_grow));
            put(Tasks.sell, new Task(20, Levels.intro, R.string.task_sell));
            put(Tasks.seed, new Task(15, Levels.shop, R.string.task_seed));
            put(Tasks.pot, new Task(20, Levels.shop, R.string.task_pot));
            put(Tasks.joints, new Task(80, Levels.joints, R.string.task_joints));
            put(Tasks.gangsters, new Task(70, Levels.gangsters, R.string.task_gangsters));
            put(Tasks.lee, new Task(90, Levels.safe, R.string.task_lee));
            put(Tasks.safe, new Task(50, Levels.safe, R.string.task_safe));
            put(Tasks.player, new Task(70, Levels.vinyl, R.string.task_player));
            put(Tasks.vinyl, new Task(50, Levels.vinyl, R.string.task_vinyl));
            put(Tasks.bong, new Task(50, Levels.bong, R.string.task_bong));
            put(Tasks.bong_all, new Task(200, Levels.bong, R.string.task_bong_all));
            put(Tasks.malone, new Task(300, Levels.police, R.string.task_malone));
            put(Tasks.sofa, new Task(200, Levels.sofa, R.string.task_sofa));
            put(Tasks.shotgun, new Task(500, Levels.shotgun, R.string.task_shotgun));
            put(Tasks.shoot, new Task(300, Levels.shotgun, R.string.task_shoot));
            put(Tasks.alien, new Task(400, Levels.alien, R.string.task_alien));
            put(Tasks.painting, new Task(500, Levels.alien, R.string.task_painting));
            put(Tasks.lapdance, new Task(500, Levels.jane, R.string.task_lapdance));
            put(Tasks.vaporizer, new Task(1000, Levels.vaporize, R.string.task_vaporizer));
            put(Tasks.vaporize_all, new Task(2000, Levels.vaporize, R.string.task_vaporize_all));
            put(Tasks.get_panties, new Task(900, Levels.panties, R.string.task_get_panties));
            put(Tasks.use_panties, new Task(1500, Levels.panties, R.string.task_use_panties));
            put(Tasks.phone_buy, new Task(1000, Levels.phone, R.string.task_phone_buy));
            put(Tasks.phone_answer, new Task(1200, Levels.phone, R.string.task_phone_answer));
            put(Tasks.phone_deal, new Task(2000, Levels.phone, R.string.task_phone_deal));
            put(Tasks.phone_discount, new Task(2700, Levels.phone, R.string.task_phone_discount));

            // These levels come from the shop item arrays, so a task unlocks at the same level as
            // the item it asks the player to buy.
            put(Tasks.watering_1, new Task(20, ShopItems.WATERING[1].level, R.string.task_watering_1));
            put(Tasks.watering_2, new Task(40, ShopItems.WATERING[2].level, R.string.task_watering_2));
            put(Tasks.watering_3, new Task(120, ShopItems.WATERING[3].level, R.string.task_watering_3));

            put(Tasks.seeds_1, new Task(100, ShopItems.SEEDS[1].level, R.string.task_seeds_1));
            put(Tasks.seeds_2, new Task(200, ShopItems.SEEDS[2].level, R.string.task_seeds_2));
            put(Tasks.seeds_3, new Task(300, ShopItems.SEEDS[3].level, R.string.task_seeds_3));
            put(Tasks.seeds_4, new Task(400, ShopItems.SEEDS[4].level, R.string.task_seeds_4));

            put(Tasks.pots_1, new Task(250, ShopItems.POTS[1].level, R.string.task_pots_1));
            put(Tasks.pots_2, new Task(500, ShopItems.POTS[2].level, R.string.task_pots_2));

            put(Tasks.fertilizer_0, new Task(80, ShopItems.FERTILIZERS[0].level, R.string.task_fertilizer_0));
            put(Tasks.fertilizer_1, new Task(120, ShopItems.FERTILIZERS[1].level, R.string.task_fertilizer_1));
            put(Tasks.fertilizer_2, new Task(170, ShopItems.FERTILIZERS[2].level, R.string.task_fertilizer_2));
            put(Tasks.fertilizer_3, new Task(180, ShopItems.FERTILIZERS[3].level, R.string.task_fertilizer_3));

            put(Tasks.customize_0, new Task(40, ShopItems.CUSTOMIZE[0].level, R.string.task_customize_0));
            put(Tasks.customize_1, new Task(200, ShopItems.CUSTOMIZE[1].level, R.string.task_customize_1));
            put(Tasks.customize_2, new Task(300, ShopItems.CUSTOMIZE[2].level, R.string.task_customize_2));
            put(Tasks.customize_3, new Task(500, ShopItems.CUSTOMIZE[3].level, R.string.task_customize_3));

            put(Tasks.vinyl_0, new Task(90, ShopItems.VINYL[0].level, R.string.task_vinyl_0));
            put(Tasks.vinyl_1, new Task(180, ShopItems.VINYL[1].level, R.string.task_vinyl_1));
            put(Tasks.vinyl_2, new Task(270, ShopItems.VINYL[2].level, R.string.task_vinyl_2));
            put(Tasks.vinyl_3, new Task(360, ShopItems.VINYL[3].level, R.string.task_vinyl_3));
            put(Tasks.vinyl_4, new Task(450, ShopItems.VINYL[4].level, R.string.task_vinyl_4));


            put(Tasks.usd_1000, new Task(30, Levels.shop, R.string.task_usd_1000));
            put(Tasks.usd_5000, new Task(50, Levels.gangsters, R.string.task_usd_5000));
            put(Tasks.usd_10000, new Task(100, Levels.safe, R.string.task_usd_10000));
            put(Tasks.usd_50000, new Task(200, Levels.sofa, R.string.task_usd_50000));
            put(Tasks.usd_100000, new Task(300, Levels.jane, R.string.task_usd_100000));
            put(Tasks.usd_500000, new Task(400, Levels.panties, R.string.task_usd_500000));
            put(Tasks.usd_1000000, new Task(500, Levels.end, R.string.task_usd_1000000));

            put(Tasks.weed_100, new Task(30, Levels.joints, R.string.task_weed_100));
            put(Tasks.weed_200, new Task(50, Levels.fertilizers, R.string.task_weed_200));
            put(Tasks.weed_500, new Task(100, Levels.vinyl, R.string.task_weed_500));
            put(Tasks.weed_1000, new Task(200, Levels.police, R.string.task_weed_1000));
            put(Tasks.weed_2500, new Task(300, Levels.alien, R.string.task_weed_2500));
            put(Tasks.weed_5000, new Task(500, Levels.lion, R.string.task_weed_5000));
            put(Tasks.weed_10000, new Task(1000, Levels.phone, R.string.task_weed_10000));


        }
    };
    /**
     * Built text of the two blackboard lines, kept static so other screens can read the last
     * values written by updateTasks.
     */
    public static String task1String = "";
    public static String task2String = "";
    /**
     * The single Handler that runs the knock, the phone ring, the level-up retries and the ad
     * delay. playLevelUp clears every message on it.
     */
    public final Handler handler = new Handler();
    /**
     * Both runnables are stored once so that removeCallbacks in cancelKnock and cancelPhoneRing
     * can find the exact instance posted. A fresh lambda per post could not be cancelled.
     */
    public final Runnable knockTask = this::knockOnDoor;
    public final Runnable phoneRingTask = this::ringPhone;
    public RoomScrollView roomScrollView;
    public WeedScrollView weedScrollView;
    public Client clientDialog;
    public Pause pauseDialog;
    public Shop shopDialog;
    /**
     * True between onResume and onPause. taskComplete only shows the blackboard and onSettings
     * only opens the pause dialog while this is set.
     */
    public boolean isRunning = false;
    public Dealer dealerDialog;
    public FreebieManager freebieManager;
    public Blackboard blackboardDialog;

    /**
     * Converts dp to pixels by truncation, not rounding. For example, with density 1.5, dp 3 gives
     * 4.5, stored as 4.
     */
    public static int dp2px(int dp) {
        return (int) (dp * GameActivity.density);
    }

    public static int dp2px(float dp) {
        return (int) (dp * GameActivity.density);
    }

    /**
     * Multiplies XP by the vinyl now playing: 2x for theme_original up to 6x for theme_trance. Any
     * other track, or none, leaves the value unchanged. For example, 30 XP while the punk theme
     * plays returns 120.
     */
    public static int getMultipliedXP(int xp) {
        switch (GameActivity.soundManager.currentVinyl) {
            case R.raw.theme_original:
                return xp * 2;
            case R.raw.theme_raggae:
                return xp * 3;
            case R.raw.theme_punk:
                return xp * 4;
            case R.raw.theme_dubstep:
                return xp * 5;
            case R.raw.theme_trance:
                return xp * 6;
            default:
                return xp;
        }
    }

    public static int getCash() {
        return GameActivity.preferences.getInt("cash", 0);
    }

    public static int getWeed() {
        return GameActivity.preferences.getInt("weed", 0);
    }

    public static int getXP() {
        return GameActivity.preferences.getInt("xp", 0);
    }

    /**
     * Clamps a stored level above Levels.end down to Levels.end's ordinal. Callers therefore never
     * index past the last level even if the preference overshoots.
     */
    public static int getLevel() {
        int level = GameActivity.preferences.getInt("level", 0);
        if (level > Levels.end.ordinal()) level = Levels.end.ordinal();
        return level;
    }

    public static Levels getLevelLevel() {
        return Levels.fromInt(getLevel());
    }

    public static int getDeskCash() {
        return GameActivity.preferences.getInt("desk_cash", 0);
    }

    public static int getDeskWeed() {
        return GameActivity.preferences.getInt("desk_weed", 0);
    }

    /**
     * Picks one item uniformly from the combined watering, seed, pot and fertilizer arrays, plus
     * the vinyl array once the level is strictly above Levels.vinyl. Larger arrays therefore give
     * their category a higher chance.
     */
    public static ShopItem generateBonusItem() {
        Random random = new Random();
        ArrayList<ShopItem> itemList = new ArrayList<>();
        itemList.addAll(Arrays.asList(ShopItems.WATERING));
        itemList.addAll(Arrays.asList(ShopItems.SEEDS));
        itemList.addAll(Arrays.asList(ShopItems.POTS));
        itemList.addAll(Arrays.asList(ShopItems.FERTILIZERS));
        if (getLevel() > Levels.vinyl.ordinal()) {
            itemList.addAll(Arrays.asList(ShopItems.VINYL));
        }

        return itemList.get(random.nextInt(itemList.size()));
    }

    public static void triggerLevelUp(Game game) {
        game.playLevelUp();
    }

    /**
     * A zero or negative total is stored as 0. setWeed, setDeskWeed, setXP and setDeskCash clamp
     * the same way, while setLevel stores any value and relies on getLevel to clamp reads.
     */
    public static void setCash(int cash) {
        if (cash <= 0) cash = 0;
        GameActivity.preferences.edit().putInt("cash", cash).apply();
    }

    public static void setWeed(int weed) {
        if (weed <= 0) weed = 0;
        GameActivity.preferences.edit().putInt("weed", weed).apply();
    }

    public static void setDeskWeed(int deskWeed) {
        if (deskWeed <= 0) deskWeed = 0;
        GameActivity.preferences.edit().putInt("desk_weed", deskWeed).apply();
    }

    public static void setXP(int xp) {
        if (xp <= 0) xp = 0;
        GameActivity.preferences.edit().putInt("xp", xp).apply();
    }

    public static void setLevel(int level) {
        GameActivity.preferences.edit().putInt("level", level).apply();
    }

    public static void setDeskCash(int deskCash) {
        if (deskCash <= 0) deskCash = 0;
        GameActivity.preferences.edit().putInt("desk_cash", deskCash).apply();
    }

    public static Runnable getKnockTask(Game game) {
        return game.knockTask;
    }

    /**
     * True as soon as any fertilizer SKU has a stored count above zero; counts are added by
     * consumeItem.
     */
    public static boolean hasFertilizers() {
        for (int i = 0; i < ShopItems.FERTILIZERS.length; i++) {
            if (GameActivity.preferences.getInt(ShopItems.FERTILIZERS[i].sku, 0) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only meaningful after updateTasks has loaded task1 and task2.
     */
    public static boolean taskInProgress(Tasks task) {
        return task1 == task || task2 == task;
    }

    private void showAppAd() {
        freebieManager.show(Freebie.APP_AD);
    }

    /**
     * Runs each knock tick. It either brings a random client to an empty randomly chosen door, or,
     * if that door is occupied, sends its client away through the door-out animation. Returning
     * early just skips this tick.
     */
    private void knockOnDoor() {
        freebieManager.checkPendingUnpaidFreebies();
        // Rescheduled first, so the knock loop keeps running even when one of the checks below
        // returns early.
        scheduleKnock();

        Random random = new Random();
        // The door index 0 to 2 selects the view ids door_photo_N and door_text_N by name. The
        // layout must define all three pairs.
        int door = random.nextInt(3); // get one of 3 photos
        ImageButton image = roomScrollView.findViewById(getResources().getIdentifier("door_photo_" + door, "id", getPackageName()));
        TextViewScript text = roomScrollView.findViewById(getResources().getIdentifier("door_text_" + door, "id", getPackageName()));

        int visits = GameActivity.preferences.getInt(CLIENT_VISITS, 0);

        // A null tag on the photo means the door is empty; showClientAtDoor sets the tag and
        // DoorAnimationListener clears it.
        if (image.getTag() == null) {
            // show new client
            GameActivity.preferences.edit().putInt(CLIENT_VISITS, visits + 1).commit();

            int client_number = random.nextInt(Clients.values().length);
            Clients client = Clients.values()[client_number];

            // skip if this client is already at a door or has just left
            if (roomScrollView.findViewWithTag(client) != null || lastClient == client) return;

            // check unlocks
            switch (client) {
                case ryan:
                    GameActivity.soundManager.play(R.raw.knock_medium);
                    break;
                // harder
                case mike:
                case lee:
                case bob:
                    GameActivity.soundManager.play(R.raw.knock_hard_1);
                    break;
                case jane:
                case mary:
                case lucy:
                case nancy:
                case sandy:
                case oldlady:
                case maid:
                    GameActivity.soundManager.play(R.raw.knock_soft);
                    break;
                // Mr. Malone needs the police level and a gap since his last arrival: 40 visits
                // normally, or 100 once CUSTOMIZE[1] is owned. For example, at 130 visits with the
                // last arrival at 100, the gap of 30 is below 40, so he does not come.
                case mr_malone:
                    if (getLevel() < Levels.police.ordinal()) return;
                    if (visits - GameActivity.preferences.getInt(POLICE_LAST_VISIT, 0) <
                            (GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[1].sku, false) ? 100 : 40)) {
                        return;
                    }
                    GameActivity.preferences.edit().putInt(POLICE_LAST_VISIT, visits).commit();
                    GameActivity.soundManager.play(R.raw.knock_hard_2);
                    break;
                // The gangsters come only from the gangsters level on, at least 40 visits apart,
                // and only when at least 100 cash lies on the desk, since their event is a
                // burglary.
                case jesus_jhamal:
                    if (getLevel() < Levels.gangsters.ordinal()) return;
                    if (visits - GameActivity.preferences.getInt(GANGSTERS_LAST_VISIT, 0) < 40) return;
                    if (getDeskCash() < 100) return;
                    GameActivity.preferences.edit().putInt(GANGSTERS_LAST_VISIT, visits).commit();
                    GameActivity.soundManager.play(R.raw.knock_hard_2);
                    break;
                // The alien needs the alien level, a gap of 20 visits, and some weed in stock.
                case alien:
                    if (getLevel() < Levels.alien.ordinal()) return;
                    if (visits - GameActivity.preferences.getInt(ALIEN_LAST_VISIT, 0) < 20) return;
                    if (getWeed() == 0) return;
                    GameActivity.preferences.edit().putInt(ALIEN_LAST_VISIT, visits).commit();
                    GameActivity.soundManager.play(R.raw.knock_alien);
                    break;
                case santa:
                    if (Calendar.getInstance().get(Calendar.MONTH) != Calendar.DECEMBER) { // knock at door only in december
                        return;
                    }
                    GameActivity.soundManager.play(R.raw.knock_hard_1);
                    break;
                case cupid:
                    int month = Calendar.getInstance().get(Calendar.MONTH);
                    int day_of_month = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    // knock at door only from 20 Jan to 20 Feb
                    if ((month == Calendar.JANUARY && day_of_month >= 20) || (month == Calendar.FEBRUARY && day_of_month <= 20)) {
                        GameActivity.soundManager.play(R.raw.knock_hard_1);
                    } else {
                        return;
                    }
                    break;
                // The zombie has no spacing rule on arrival, only the level check. Its arrival
                // count is still recorded so its minimum stay can be measured.
                case zombie:
                    if (getLevel() < Levels.fertilizers.ordinal()) return;
                    GameActivity.preferences.edit().putInt(ZOMBIE_LAST_VISIT, visits).commit();
                    GameActivity.soundManager.play(R.raw.zombie_door);
                    break;
                default:
                    GameActivity.soundManager.play(R.raw.knock_medium);
                    break;
            }

            // Only reached when no check returned, so a rejected client leaves the door empty
            // until a later tick.
            showClientAtDoor(image, text, client, true);
        } else {
            // Occupied door: the special clients below must stay a minimum number of further
            // visits before this tick may remove them. Other clients leave at once.
            Clients client = (Clients) image.getTag();
            // visits only grows in the empty-door branch, so a special client's stay lasts until
            // enough new clients have been picked at the other doors.
            switch (client) {
                case jesus_jhamal:
                    if (visits - GameActivity.preferences.getInt(GANGSTERS_LAST_VISIT, 0) < 10) return;
                    break;
                case mr_malone:
                    if (visits - GameActivity.preferences.getInt(POLICE_LAST_VISIT, 0) < 10) return;
                    break;
                case zombie:
                    if (visits - GameActivity.preferences.getInt(ZOMBIE_LAST_VISIT, 0) < 3) return;
                    break;
                case alien:
                    if (visits - GameActivity.preferences.getInt(ALIEN_LAST_VISIT, 0) < 5) return;
                    break;
            }

            // Remembered before the animation so the next pick cannot bring this client straight
            // back.
            lastClient = client;
            //remove client from door
            Animation photoOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.door_photo_out);
            Animation textOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.door_text_out);
            // Only the photo animation carries the listener. Its end triggers the special event
            // and clears both views, so the text animation needs no listener.
            photoOutAnim.setAnimationListener(new DoorAnimationListener(this, client, image, text));
            image.startAnimation(photoOutAnim);
            text.startAnimation(textOutAnim);
        }
    }

    /**
     * Runs every 3 seconds while the phone is owned. It rings only when DEALER_VISITS mod 60 is 56
     * to 59, about 12 seconds per cycle. For example, 57 rings, while 60 gives 0 and stops the
     * ringing. onPhone resets the counter to 0 when answered.
     */
    private void ringPhone() {
        // Rescheduled first, which also raises DEALER_VISITS, so the check below sees the updated
        // count.
        scheduleDealerCall();

        ImageView phone = findViewById(R.id.phone);
        AnimationDrawable ringAnim = (AnimationDrawable) phone.getBackground();
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.phone_ring);
        if ((GameActivity.preferences.getInt(DEALER_VISITS, 0) % 60) > 55) {
            // start animation and sound
            GameActivity.soundManager.play(R.raw.phone_ring);
            ringAnim.start();
            phone.startAnimation(anim);
            // The phone button is enabled only while ringing; onPhone ignores taps otherwise.
            phone.setEnabled(true);
        } else {
            // stop animation
            ringAnim.stop();
            ringAnim.selectDrawable(0);
            phone.setEnabled(false);
        }
    }

    public final void showEngagePopup() {
        if (null != GameActivity.deltaDnaWrapper) {
            GameActivity.deltaDnaWrapper.requestEngagePopup(this, ENGAGE_POPUP_REQUEST_CODE, "launchPopUp");
        }
    }

    /**
     * Room upgrades shorten the knock interval in milliseconds. The base is 10000, CUSTOMIZE[0]
     * gives 7000, CUSTOMIZE[2] gives 5000 and CUSTOMIZE[3] gives 3000. Later checks overwrite
     * earlier ones, so the highest upgrade owned wins.
     */
    public final int getKnockDelay() {
        int dif = GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[0].sku, false) ? 7000 : 10000;
        if (GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[2].sku, false)) {
            dif = 5000;
        }
        if (GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[3].sku, false)) {
            dif = 3000;
        }
        return dif;
    }

    /**
     * Each call adds another pending post. Callers that may already have one queued cancel first,
     * as onDialogClosed does, or knocks would run twice as often.
     */
    public void scheduleKnock() {
        handler.postDelayed(knockTask, getKnockDelay());
    }

    /**
     * Does nothing until the phone is bought, so the ring loop never starts without a phone.
     */
    public void scheduleDealerCall() {
        if (GameActivity.preferences.getBoolean(PHONE, false)) {
            GameActivity.preferences.edit().putInt(DEALER_VISITS, GameActivity.preferences.getInt(DEALER_VISITS, 0) + 1).commit();
            handler.postDelayed(phoneRingTask, 3000);
        }
    }

    public void cancelKnock() {
        handler.removeCallbacks(knockTask);
    }

    public void cancelPhoneRing() {
        handler.removeCallbacks(phoneRingTask);
    }

    // Dialog hooks: an open dialog pauses the door knocks and the phone; closing it resumes them
    // and refreshes the screen.
    public void onDialogOpened() {
        cancelKnock();
    }

    public void afterDialogOpened() {
        cancelPhoneRing();
    }

    /**
     * Cancelling before scheduling keeps exactly one pending knock and one pending ring, however
     * many times dialogs open and close.
     */
    public void onDialogClosed() {
        cancelKnock();
        cancelPhoneRing();
        scheduleKnock();
        scheduleDealerCall();
    }

    /**
     * Redraws money, desk, tasks and room, since a dialog may have changed any of them.
     */
    public void afterDialogClosed() {
        updateDashboard();
        updateDesk();
        updateTasks();
        updateRoom();
    }

    /**
     * The photo is tagged with the Clients enum and the text with the client's name string.
     * onClient and the door-free check rely on these two different tags. The photo is found as
     * drawable photo_<name> and the text as the second entry of the string-array named after the
     * client.
     */
    public void showClientAtDoor(ImageButton image, TextViewScript text, Clients client, boolean animate) {
        image.setTag(client);
        text.setTag(client.name());
        image.setImageResource(getResources().getIdentifier("photo_" + client.name(), "drawable", getPackageName())); // get photo by client name
        String[] script = getResources().getStringArray(getResources().getIdentifier(client.name(), "array", getPackageName())); // get text by client name
        text.setText(script[1]); // show second array element
        image.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        if (animate) {
            Animation photoInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.door_photo_in);
            Animation textInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.door_text_in);
            image.startAnimation(photoInAnim);
            text.startAnimation(textInAnim);
        }

        weedScrollView.updateImportance();
        // blink with door button
        findViewById(R.id.btn_door).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_bounce_anim));
    }

    /**
     * Grant daily bonus item every 24h
     */
    public final void grantDailyBonus() {
        // Returns while less than 86,400,000 ms (24 hours) have passed since the stored time. For
        // example, a bonus taken 23 hours ago grants nothing now.
        if (GameActivity.preferences.getLong(LAST_BONUS, 0) > System.currentTimeMillis() - 3600 * 24 * 1000) return;
        // On the very first launch the stored time is 0, so only the timestamp is written and no
        // item is given.
        if (GameActivity.preferences.getLong(LAST_BONUS, 0) > 0) { // not first launch
            ShopItem item = generateAndConsumeBonus();
            new Popup(this).showDailyItem(item);
        }
        GameActivity.preferences.edit().putLong(LAST_BONUS, System.currentTimeMillis()).commit();
    }

    /**
     * Counts clients whose name is stored as true, skipping santa and cupid. updateTasks shows it
     * as the progress of the joints task.
     */
    public int jointsCompleted() {
        int totalCompleted = 0;
        for (Clients client : Clients.values()) {
            if (GameActivity.preferences.getBoolean(client.name(), false) &&
                    client != Clients.santa && client != Clients.cupid) {
                totalCompleted++;
            }
        }
        return totalCompleted;
    }

    /**
     * Same count over keys prefixed with BONG, used for the bong_all task progress.
     */
    public int bongsCompleted() {
        int totalCompleted = 0;
        for (Clients client : Clients.values()) {
            if (GameActivity.preferences.getBoolean(BONG + client.name(), false) &&
                    client != Clients.santa && client != Clients.cupid) {
                totalCompleted++;
            }
        }
        return totalCompleted;
    }

    /**
     * Same count over keys prefixed with VAPORIZER, used for the vaporize_all task progress.
     */
    public int vapesCompleted() {
        int totalCompleted = 0;
        for (Clients client : Clients.values()) {
            if (GameActivity.preferences.getBoolean(VAPORIZER + client.name(), false) &&
                    client != Clients.santa && client != Clients.cupid) {
                totalCompleted++;
            }
        }
        return totalCompleted;
    }

    public void warp() {
        Intent warp = new Intent(getApplicationContext(), Warp.class);
        startActivity(warp);
    }

    /**
     * Called when the alien leaves. An owned painting is used up instead of the abduction comic,
     * and the room is redrawn to remove it.
     */
    public void abduction() {
        findViewById(R.id.door_photo_i_0).setVisibility(View.GONE);
        findViewById(R.id.door_photo_i_1).setVisibility(View.GONE);
        findViewById(R.id.door_photo_i_2).setVisibility(View.GONE);
        if (GameActivity.preferences.getBoolean(PAINTING, false)) {
            GameActivity.preferences.edit().putBoolean(PAINTING, false).commit();
            updateRoom();
        } else {
            Intent abduction = new Intent(getApplicationContext(), ComixAbduction.class);
            startActivity(abduction);
        }
    }

    /**
     * Called when Mr. Malone leaves. Owned panties are used up, which also completes the
     * use_panties task; otherwise the police comic is shown.
     */
    public void police() {
        findViewById(R.id.door_photo_i_0).setVisibility(View.GONE);
        findViewById(R.id.door_photo_i_1).setVisibility(View.GONE);
        findViewById(R.id.door_photo_i_2).setVisibility(View.GONE);
        if (GameActivity.preferences.getBoolean(PANTIES, false)) {
            GameActivity.preferences.edit().putBoolean(PANTIES, false).commit();
            taskComplete(Tasks.use_panties);
            updateRoom();
        } else {
            ComixPolice.prepareAndShow(this);
        }
    }

    /**
     * Called when the gangsters leave. Unlike the alien and police events, nothing in the room
     * prevents the burglary comic.
     */
    public void burglary() {
        findViewById(R.id.door_photo_i_0).setVisibility(View.GONE);
        findViewById(R.id.door_photo_i_1).setVisibility(View.GONE);
        findViewById(R.id.door_photo_i_2).setVisibility(View.GONE);

        Intent burglary = new Intent(getApplicationContext(), ComixBurglary.class);
        startActivity(burglary);
    }

    /**
     * Called when the zombie leaves; the zombie comic is shown with no item to prevent it.
     */
    public void zombie() {
        findViewById(R.id.door_photo_i_0).setVisibility(View.GONE);
        findViewById(R.id.door_photo_i_1).setVisibility(View.GONE);
        findViewById(R.id.door_photo_i_2).setVisibility(View.GONE);

        ComixZombie.prepareAndShow(this);
    }

    /**
     * Applies owned items to the room. The wall set follows CUSTOMIZE[3], then [2], then [0] in
     * that priority, so a higher upgrade hides a lower one. Each furniture view is shown or hidden
     * from its boolean preference.
     */
    public void updateRoom() {
        // customize room
        if (GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[3].sku, false)) {
            roomScrollView.findViewById(R.id.room_a).setBackgroundResource(R.drawable.room_3_a);
            roomScrollView.findViewById(R.id.room_b).setBackgroundResource(R.drawable.room_3_b);
        } else if (GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[2].sku, false)) {
            roomScrollView.findViewById(R.id.room_a).setBackgroundResource(R.drawable.room_2_a);
            roomScrollView.findViewById(R.id.room_b).setBackgroundResource(R.drawable.room_2_b);
        } else if (GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[0].sku, false)) {
            roomScrollView.findViewById(R.id.room_a).setBackgroundResource(R.drawable.room_1_a);
            roomScrollView.findViewById(R.id.room_b).setBackgroundResource(R.drawable.room_1_b);
        } else {
            roomScrollView.findViewById(R.id.room_a).setBackgroundResource(R.drawable.room_0_a);
            roomScrollView.findViewById(R.id.room_b).setBackgroundResource(R.drawable.room_0_b);
        }
        // Blinds
        if (GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[1].sku, false)) {
            roomScrollView.findViewById(R.id.window_blinds).setBackgroundResource(R.drawable.window_blinds);
        }
        // noads poster
        boolean isAdsOff = GameActivity.preferences.getBoolean(SKU_NOADS, false);
        findViewById(R.id.noads).setVisibility(isAdsOff ? View.VISIBLE : View.GONE);
        // vinyl
        if (GameActivity.preferences.getBoolean(PLAYER, false)) {
            findViewById(R.id.player).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.player).setVisibility(View.GONE);
        }
        // box
        if (GameActivity.preferences.getBoolean(BOX, false)) {
            findViewById(R.id.box).setVisibility(View.VISIBLE);
            if (!GameActivity.preferences.getBoolean(TUTORIAL_BOX, false)) {
                findViewById(R.id.hint_box).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.box).setVisibility(View.GONE);
            findViewById(R.id.hint_box).setVisibility(View.GONE);
        }
        if (GameActivity.preferences.getBoolean(SAFE, false)) {
            findViewById(R.id.safe).setVisibility(View.VISIBLE);
            if (!GameActivity.preferences.getBoolean(TUTORIAL_SAFE, false)) {
                findViewById(R.id.hint_safe).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.safe).setVisibility(View.GONE);
            findViewById(R.id.hint_safe).setVisibility(View.GONE);
        }
        // bong
        if (GameActivity.preferences.getBoolean(BONG, false)) {
            findViewById(R.id.bong).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bong).setVisibility(View.GONE);
        }
        // vaporizer
        if (GameActivity.preferences.getBoolean(VAPORIZER, false)) {
            findViewById(R.id.vaporizer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.vaporizer).setVisibility(View.GONE);
        }
        // sofa
        if (GameActivity.preferences.getBoolean(SOFA, false)) {
            findViewById(R.id.sofa).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sofa).setVisibility(View.GONE);
        }
        // panties
        if (GameActivity.preferences.getBoolean(PANTIES, false)) {
            findViewById(R.id.panties).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.panties).setVisibility(View.GONE);
        }
        // shotgun
        if (GameActivity.preferences.getBoolean(SHOTGUN, false)) {
            findViewById(R.id.shotgun).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.shotgun).setVisibility(View.GONE);
        }
        // alien painting
        if (GameActivity.preferences.getBoolean(PAINTING, false)) {
            findViewById(R.id.painting).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.painting).setVisibility(View.GONE);
        }
        if (GameActivity.preferences.getBoolean(PHONE, false)) {
            findViewById(R.id.phone).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.phone).setVisibility(View.GONE);
        }
    }

    /**
     * Visits only the children between the first and the last of weed_holder and casts each to
     * WeedItem. Any other child type in that range would throw. hideAllBuySeeds and
     * hideAllBuyFertilizer below follow the same range.
     */
    public void hideAllBuyWater() {
        LinearLayout weed_holder = weedScrollView.findViewById(R.id.weed_holder);
        for (int i = 1; i < weed_holder.getChildCount() - 1; i++) {
            ((WeedItem) weed_holder.getChildAt(i)).hideBuyWater();
        }
    }

    public void hideAllBuySeeds() {
        LinearLayout weed_holder = weedScrollView.findViewById(R.id.weed_holder);
        for (int i = 1; i < weed_holder.getChildCount() - 1; i++) {
            ((WeedItem) weed_holder.getChildAt(i)).hideBuySeeds();
        }
    }

    public void hideAllBuyFertilizer() {
        LinearLayout weed_holder = weedScrollView.findViewById(R.id.weed_holder);
        for (int i = 1; i < weed_holder.getChildCount() - 1; i++) {
            ((WeedItem) weed_holder.getChildAt(i)).hideBuyFertilizer();
        }
    }

    /**
     * Looks up the WeedItem whose tag is the free slot index from findFreePotSlot as a string. It
     * sets the pot type and marks that slot as potted now.
     */
    public void setCurrentPotType(int potType) {
        try {
            WeedItem currentWeed = weedScrollView.findViewWithTag(String.valueOf(GameActivity.findFreePotSlot()));
            currentWeed.setPotType(potType);
            currentWeed.setState(WeedItem.STATE_POT, System.currentTimeMillis());
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies a bought or bonus item by its SKU text. The first matching substring wins, in the
     * order watering, seeds, pots, fertilizer, customize, vinyl. A SKU matching none of them
     * changes nothing.
     */
    public void consumeItem(ShopItem item) {
        // update weed tiles helpers
        if (item.sku.contains("watering")) {
            // watering_2 is stored as six watering_1 units and selects watering_1, so no count is
            // kept under its own SKU.
            if (item.sku.equals("watering_2")) {
                GameActivity.preferences.edit()
                        .putInt("watering_1", GameActivity.preferences.getInt("watering_1", 0) + 6)
                        .putString("selected_watering", "watering_1")
                        .commit();
            } else {
                // Other watering SKUs add one unit to their own count and become the selected
                // watering.
                GameActivity.preferences.edit()
                        .putInt(item.sku, GameActivity.preferences.getInt(item.sku, 0) + 1)
                        .putString("selected_watering", item.sku)
                        .commit();
            }
            if (item.sku.equals("watering_1")) {
                taskComplete(Tasks.watering_1);
            }
            if (item.sku.equals("watering_2")) {
                taskComplete(Tasks.watering_2);
            }
            if (item.sku.equals("watering_3")) {
                taskComplete(Tasks.watering_3);
            }
            updateWateringItems();
            hideAllBuyWater();
        } else if (item.sku.contains("seeds")) {
            GameActivity.preferences.edit().putInt(item.sku, GameActivity.preferences.getInt(item.sku, 0) + 1).commit();
            hideAllBuySeeds();
        } else if (item.sku.contains("pots")) {
            // A pot is not stored as a count. It is placed at once into the free slot's WeedItem,
            // with the pot type set to the item's index in ShopItems.POTS.
            try {
                WeedItem currentWeed = weedScrollView.findViewWithTag(String.valueOf(GameActivity.findFreePotSlot()));
                for (int j = 0; j < ShopItems.POTS.length; j++) {
                    if (item.sku.equals(ShopItems.POTS[j].sku)) {
                        currentWeed.setPotType(j);
                    }
                }
                currentWeed.setState(WeedItem.STATE_POT, System.currentTimeMillis());

                taskComplete(Tasks.pot);
                if (item.sku.equals("pots_1")) {
                    taskComplete(Tasks.pots_1);
                }
                if (item.sku.equals("pots_2")) {
                    taskComplete(Tasks.pots_2);
                }
            } catch (Exception ignored) {
            }
        } else if (item.sku.contains("fertilizer")) {
            GameActivity.preferences.edit().putInt(item.sku, GameActivity.preferences.getInt(item.sku, 0) + 1).commit();
            hideAllBuyFertilizer();
        } else if (item.sku.contains("customize")) {
            // Customizations are one-time flags rather than counts.
            GameActivity.preferences.edit().putBoolean(item.sku, true).commit();//-- already bought
            // CUSTOMIZE[2] and CUSTOMIZE[3] replace each other
            if (item.sku.equals(ShopItems.CUSTOMIZE[2].sku)) {
                GameActivity.preferences.edit().putBoolean(ShopItems.CUSTOMIZE[3].sku, false).commit();
            }
            if (item.sku.equals(ShopItems.CUSTOMIZE[3].sku)) {
                GameActivity.preferences.edit().putBoolean(ShopItems.CUSTOMIZE[2].sku, false).commit();
            }
            // Requires every customize SKU to equal the name of a Tasks constant, since valueOf
            // throws for any other string.
            taskComplete(Tasks.valueOf(item.sku));
            shopDialog.update();
            updateRoom();
            achievementsIncrement(getString(R.string.achievement_decorator));
        } else if (item.sku.contains("vinyl")) {
            // Vinyl records add one play to the count shown by onSelectVinyl.
            GameActivity.preferences.edit().putInt(item.sku, GameActivity.preferences.getInt(item.sku, 0) + 1).commit();
            taskComplete(Tasks.vinyl);
            shopDialog.update();

        }
    }

    /**
     * Used by grantDailyBonus; the item is applied before it is returned, so the popup shows an
     * item already in stock.
     */
    public ShopItem generateAndConsumeBonus() {
        ShopItem item = generateBonusItem();
        consumeItem(item);
        return item;
    }

    /**
     * Does nothing unless the task is in one of the two blackboard slots. Otherwise it frees the
     * slot in preferences and marks the task done under task_<name>. It pays the task's XP through
     * transaction, reports the mission, and strikes through the blackboard line before updateTasks
     * refills the slots.
     */
    public void taskComplete(Tasks task) {
        if (taskInProgress(task)) {
            if (isRunning) blackboardDialog.show();
            TextViewChalk currentTask;
            // When slot 1 finishes and slot 2 is busy, slot 2's task moves up to slot 1 and slot 2
            // is cleared. updateTasks then fills only the second slot.
            if (task == task1) {
                currentTask = blackboardDialog.findViewById(R.id.task1);
                if (task2 != Tasks.none) {
                    GameActivity.preferences.edit()
                            .putString("current_task1", task2.toString())
                            .remove("current_task2")
                            .apply();
                } else {
                    GameActivity.preferences.edit().remove("current_task1").apply();
                }
            } else {
                currentTask = blackboardDialog.findViewById(R.id.task2);
                GameActivity.preferences.edit().remove("current_task2").apply();
            }

            GameActivity.preferences.edit().putBoolean("task_" + task.toString(), true).apply();
            // Pays XP only; the cash and weed changes are zero, so the transaction cannot fail
            // here.
            transaction(TASKS.get(task).xp, 0, 0, "Main");

            deltaDnaWrapper.missionCompleted(task);
            if (currentTask != null) {
                // Adds the strike-through flag to the existing paint flags instead of replacing
                // them.
                currentTask.setPaintFlags(currentTask.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                updateTasks();
            }
        }
    }

    /**
     * Plays the bonus sound and shows the amount unless the activity is finishing. It then
     * refreshes the dashboard, the desk and, while the shop is open, the shop's cash label.
     */
    public void notifyBonusCash(int cash) {
        GameActivity.soundManager.play(R.raw.bonus);
        if (!isFinishing()) {
            new Popup(this).showOk(getResources().getString(R.string.got_cash, cash));
        }
        updateDashboard();
        updateDesk();
        if (Shop.isShowing) {
            TextViewNormal shopCash = shopDialog.findViewById(R.id.cash_value);
            if (shopCash != null) {
                shopCash.setText(String.valueOf(getCash()));
            }
        }
    }

    public void bonusCash(int cash) {
        // The cash itself is added by GameActivity.bonusCashSilent; this method only adds the
        // visible feedback.
        GameActivity.bonusCashSilent(cash);
        notifyBonusCash(cash);
    }

    /**
     * Applies XP, cash and weed changes, where negative values are spending. It returns false and
     * changes nothing when cash or weed would drop below zero. The desk cash and desk weed move by
     * the same amounts.
     */
    public boolean transaction(int xp_gain, int cash_gain, int weed_gain, String screen) {
        // is enough cash?
        if (getCash() + cash_gain < 0) {
            cash.show(screen);
            return false;
        }
        // is enough weed?
        if (getWeed() + weed_gain < 0) {
            new Popup(this).showOk(R.string.not_enough_weed);
            GameActivity.soundManager.play(R.raw.fail);
            return false;
        }
        // still here? do transaction!
        setCash(getCash() + cash_gain);
        setWeed(getWeed() + weed_gain);
        setXP(getXP() + xp_gain);
        setDeskCash(getDeskCash() + cash_gain);
        setDeskWeed(getDeskWeed() + weed_gain);

        // Reaching the level's XP caps XP at that threshold, so extra XP is not kept. The level-up
        // itself waits for a later handler tick.
        if (getXP() >= getLevelLevel().xp) {
            setXP(getLevelLevel().xp);
            // wait for current action
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Retries every 2 seconds while the client, shop, blackboard or cash dialog is
                    // up, so the level-up animation never plays over them. At Levels.end no
                    // level-up happens.
                    if (Client.isShowing || Shop.isShowing || blackboardDialog.isShowing() || cash.isShowing()) {
                        handler.postDelayed(this, 2000);
                    } else {
                        if (getLevel() != Levels.end.ordinal()) {
                            triggerLevelUp(Game.this);
                        }
                    }
                }
            }, 2000);
        }

        updateDashboard();
        updateDesk();

        if (cash_gain != 0) {
            // Cash is cast to long before multiplying by 1,000,000; in int arithmetic any cash
            // above 2147 would overflow. For example, 1234 cash submits 1,234,000,000.
            leaderboardSubmitScore(getString(R.string.leaderboard_cash), (long) getCash() * 1000000);
        }
        if (weed_gain != 0) {
            leaderboardSubmitScore(getString(R.string.leaderboard_weed), getWeed());
        }
        return true;
    }

    /**
     * Writes weed, cash and XP to the dashboard and sizes the XP bar.
     */
    public void updateDashboard() {
        TextViewNormal weed_text = findViewById(R.id.weed_value);
        weed_text.setText(Integer.toString(getWeed()));

        TextViewNormal cash_text = findViewById(R.id.cash_value);
        cash_text.setText(Integer.toString(getCash()));

        TextViewNormal xp_text = findViewById(R.id.xp_value);
        xp_text.setText(String.valueOf(getXP()));
        TextViewNormal maxXP_text = findViewById(R.id.xp_max);
        maxXP_text.setText(getXpMaxText());
        float density = getResources().getDisplayMetrics().density;
        // The bar width is the share of the level's XP times 130 dp. For example, 50 of 200 XP at
        // density 2 gives 0.25 × 130 × 2 = 65 px wide and 128 px high.
        findViewById(R.id.xp_holder).setLayoutParams(new RelativeLayout.LayoutParams(
                (int)((float) getXP() / getLevelLevel().xp * 130 * density),
                (int)(64 * density)
        ));
    }

    /**
     * Shows "-" at the last level, where no further threshold applies.
     */
    public final String getXpMaxText() {
        return getLevel() == Levels.end.ordinal() ? "-" : String.valueOf(getLevelLevel().xp);
    }

    /**
     * Rebuilds the desk: one cash bundle view per computed count in the cash holder, and a scale
     * on the weed pile that grows with desk weed. Both curves approach their maximum without
     * reaching it.
     */
    public void updateDesk() {
        // update desk view
        int cash_spawn_x = (int) (10 * GameActivity.density);
        int cash_spawn_y = (int) (10 * GameActivity.density);

        // add cash stack
        RelativeLayout desk_cash_holder = findViewById(R.id.desk_cash_holder);
        desk_cash_holder.removeAllViews();
        AbsoluteLayout.LayoutParams deskCashParams = (AbsoluteLayout.LayoutParams) desk_cash_holder.getLayoutParams();
        deskCashParams.x = (int) (150 * GameActivity.density);
        deskCashParams.y = (int) (230 * GameActivity.density);
        desk_cash_holder.setLayoutParams(deskCashParams);
        // For example, 500 desk cash gives 50 × (1 − e^−1) ≈ 31.6, truncated to 31 bundles. At
        // 5000 the value is just under 50, so at most 49 bundles appear.
        int cash_bundle_count = (int) (50 * (1d - Math.exp(-0.002 * getDeskCash())));//5000 cash Max view
        for (int i = 0; i < cash_bundle_count; i++) {
            ImageView cash_bundle = new ImageView(this);
            cash_bundle.setImageResource(R.drawable.desk_cash);
            RelativeLayout.LayoutParams cashImageViewParams = new RelativeLayout.LayoutParams(
                    (int) (50 * GameActivity.density),
                    (int) (50 * GameActivity.density)
            );
            // Bundles sit in five columns 10 dp apart. Each group of five moves one row of 10 dp
            // up from the bottom row at 100 dp, and odd bundles drop a further 5 px. For example,
            // bundle 7 lands 20 dp left and 90 dp plus 5 px down.
            cashImageViewParams.setMargins(
                    cash_spawn_x * (i % 5),
                    cash_spawn_y * (10 - i / 5) + i % 2 * 5,
                    0,
                    0
            );
            desk_cash_holder.addView(cash_bundle, cashImageViewParams);
        }

        // add weed pack
        RelativeLayout desk_weed_holder = findViewById(R.id.desk_weed_holder);
        AbsoluteLayout.LayoutParams deskWeedParams = (AbsoluteLayout.LayoutParams) desk_weed_holder.getLayoutParams();
        deskWeedParams.x = (int) (218 * GameActivity.density);
        deskWeedParams.y = (int) (304 * GameActivity.density);
        desk_weed_holder.setLayoutParams(deskWeedParams);
        // For example, 40 desk weed gives 1 − e^−1 ≈ 0.63 of full size; 0 desk weed scales the
        // pile to nothing.
        double deskWeedScale = 1.0 - Math.exp(-0.025 * getDeskWeed());
        ScaleAnimation deskWeedAnim = new ScaleAnimation(0f, (float) deskWeedScale, 0f, (float) deskWeedScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.7f);
        deskWeedAnim.setFillAfter(true);
        // A zero-length animation with fill-after simply applies the scale and keeps it, without
        // visible motion.
        deskWeedAnim.setDuration(0);
        findViewById(R.id.desk_weed).startAnimation(deskWeedAnim);
    }

    /**
     * Loads both task slots from preferences, refills empty slots with eligible tasks in Tasks
     * declaration order, saves the result and writes the blackboard text. The lapdance task is
     * never kept in or placed into a slot, and an unknown stored name becomes Tasks.none.
     */
    public void updateTasks() {
        try {
            task1 = Tasks.valueOf(GameActivity.preferences.getString("current_task1", "none"));
            if (task1 == Tasks.lapdance) {
                task1 = Tasks.none;
            }
        } catch (Exception e) {
            task1 = Tasks.none;
        }
        try {
            task2 = Tasks.valueOf(GameActivity.preferences.getString("current_task2", "none"));
            if (task2 == Tasks.lapdance) {
                task2 = Tasks.none;
            }
        } catch (Exception e) {
            task2 = Tasks.none;
        }

        // special tasks that needed extra info
        String jointsComplete = "  " + jointsCompleted() + "/" + (Clients.values().length - SPECIAL_CHARACTERS);
        String bongsComplete = "  " + bongsCompleted() + "/" + (Clients.values().length - SPECIAL_CHARACTERS);
        String vapesComplete = "  " + vapesCompleted() + "/" + (Clients.values().length - SPECIAL_CHARACTERS);

        // re-filling task slots
        for (Tasks newTask : Tasks.values()) {
            // ignoring task "none" and complete ones
            if (newTask == Tasks.none ||
                    newTask == Tasks.lapdance ||
                    GameActivity.preferences.getBoolean("task_" + newTask.toString(), false)) continue;

            // skip task if not achievable
            Task gameTask = TASKS.get(newTask);
            if (gameTask == null || getLevel() < gameTask.level.ordinal()) continue;

            if (newTask == Tasks.player && GameActivity.preferences.getBoolean(PLAYER, false)) continue;
            if (newTask == Tasks.lee && GameActivity.preferences.getBoolean(SAFE, false)) continue;
            if (newTask == Tasks.bong && GameActivity.preferences.getBoolean(BONG, false)) continue;
            if (newTask == Tasks.sofa && GameActivity.preferences.getBoolean(SOFA, false)) continue;
            if (newTask == Tasks.shotgun && GameActivity.preferences.getBoolean(SHOTGUN, false)) continue;
            if (newTask == Tasks.painting && GameActivity.preferences.getBoolean(PAINTING, false)) continue;
            if (newTask == Tasks.customize_0 && GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[0].sku, false)) continue;
            if (newTask == Tasks.customize_1 && GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[1].sku, false)) continue;
            if (newTask == Tasks.customize_2 && (GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[2].sku, false) ||
                                          GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[3].sku, false))) continue;
            if (newTask == Tasks.customize_3 && GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[3].sku, false)) continue;

            // The inequality checks keep one task from filling both slots. The loop stops once
            // slot 2 is filled, so a full pair ends the scan early.
            if (task1 == Tasks.none && task2 != newTask) {
                task1 = newTask;
            } else if (task2 == Tasks.none && task1 != newTask) {
                task2 = newTask;
                break;
            }
        }

        // Written with apply rather than commit, so the write completes in the background.
        GameActivity.preferences.edit()
                .putString("current_task1", task1.toString())
                .putString("current_task2", task2.toString())
                .apply();

        // update task slots
        task1String = task1 == Tasks.none ? "" : getResources().getString(TASKS.get(task1).resId) +
                (task1 == Tasks.joints ? jointsComplete : "") +
                (task1 == Tasks.bong_all ? bongsComplete : "") +
                (task1 == Tasks.vaporize_all ? vapesComplete : "") +
                "   +" + TASKS.get(task1).xp + "XP";

        task2String = task2 == Tasks.none ? "" : getResources().getString(TASKS.get(task2).resId) +
                (task2 == Tasks.joints ? jointsComplete : "") +
                (task2 == Tasks.bong_all ? bongsComplete : "") +
                (task2 == Tasks.vaporize_all ? vapesComplete : "") +
                "   +" + TASKS.get(task2).xp + "XP";

        TextViewChalk task1String_text = roomScrollView.findViewById(R.id.task1);
        task1String_text.setText(task1String);
        TextViewChalk task2String_text = roomScrollView.findViewById(R.id.task2);
        task2String_text.setText(task2String);
        TextViewNormal level_text = findViewById(R.id.level);
        level_text.setText("level " + getLevel());

        // The XP hint is shown only at level 1.
        if (getLevel() > 0 && getLevel() < 2) {
            findViewById(R.id.hint_xp).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.hint_xp).setVisibility(View.GONE);
        }
    }

	/**
	 * Plays the level-up sequence: sounds, stored level plus one, XP reset, the joint and smoke
	 * overlays, and the new level's hint. All pending handler messages are dropped first. That
	 * removes queued level-up retries from transaction so only one level is gained, and it also
	 * stops the knock until the player taps the joint.
	 */
	public final void playLevelUp() {
		// cancel all pending callbacks
		handler.removeCallbacksAndMessages(null);
		//--
		GameActivity.soundManager.play(R.raw.lighter);             // open zippo sound
		GameActivity.soundManager.play(R.raw.level_complete);      // smoke and text animation
		// The level is raised before the hint text is set below, so the hint shows the level just
		// reached.
		setLevel(getLevel() + 1);                       // level up
		setXP(0);                                       // zero xp
		
		shopDialog.update();
		
		// unlock achieve
        if (getLevelLevel() == Levels.end) {
            achievementsUnlock(getString(R.string.achievement_weed_hero));
        }
		
		// start animations
		final RelativeLayout mjJoint = findViewById(R.id.mj_joint);
		mjJoint.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_joint_in));
		mjJoint.setVisibility(View.VISIBLE);
		
		// charcoal
		final ImageView mjCharcoal = findViewById(R.id.mj_charcoal);
		final Animation animMjCharcoal = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_charcoal);
		// The listener restarts the same animation when it ends, so the charcoal glow and its
		// sound loop until the view is hidden.
		animMjCharcoal.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mjCharcoal.startAnimation(animMjCharcoal);
				GameActivity.soundManager.play(R.raw.charcoal);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
		mjCharcoal.startAnimation(animMjCharcoal);
		// animations
		final RelativeLayout mjSmoke = findViewById(R.id.mj_smoke);
		mjSmoke.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_smoke_in));
		mjSmoke.setVisibility(View.VISIBLE);
		// smoke tile
		final LinearLayout mjSmokeTile = findViewById(R.id.mj_smoke_tile);
		// The smoke tile is twice the room's height, hangs one room height below, and slides up by
		// one height every 7 seconds forever. This gives a seamless rising smoke.
		RelativeLayout.LayoutParams mjSmokeTileParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, roomScrollView.getHeight() * 2);
		mjSmokeTileParams.setMargins(0, 0, 0, -roomScrollView.getHeight());
		mjSmokeTile.setLayoutParams(mjSmokeTileParams);
		TranslateAnimation mjSmokeTileAnim = new TranslateAnimation(0, 0, 0, -roomScrollView.getHeight());
		mjSmokeTileAnim.setDuration(7000);
		mjSmokeTileAnim.setInterpolator(new LinearInterpolator());
		mjSmokeTileAnim.setRepeatCount(Animation.INFINITE);
		mjSmokeTile.startAnimation(mjSmokeTileAnim);
		// text & bg
		Animation mjTextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_text);
		findViewById(R.id.mj_text).startAnimation(mjTextAnim);
		Animation mjBgAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_smoke_bg);
		findViewById(R.id.mj_smoke_bg).startAnimation(mjBgAnim);
		Animation flashAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_flash);
		findViewById(R.id.mj_flash).startAnimation(flashAnim);
		// hint slides in, then the joint becomes clickable
		Animation mjHintInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_hint_in);
		// The joint only becomes clickable once the hint has slid in, so an early tap cannot skip
		// the sequence.
		mjHintInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// enable click after the hint slid in
				mjJoint.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// stop click listener
						v.setOnClickListener(null);
						// disable tap_text
						findViewById(R.id.mj_tap_here).setVisibility(View.GONE);
						// tap sound
						GameActivity.soundManager.play(R.raw.tap);
						// hide smoking joint
						Animation joint_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_joint_out);
						joint_out.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								v.setVisibility(View.GONE);
							}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationStart(Animation animation) {}
						});
						v.startAnimation(joint_out);
						// hide hint
						findViewById(R.id.mj_hint).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_hint_out));
						// hide smoke
						final RelativeLayout smoke = findViewById(R.id.mj_smoke);
						Animation smoke_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_smoke_out);
						smoke.startAnimation(smoke_out);
						// The knock loop, stopped by removeCallbacksAndMessages above, restarts
						// only after the smoke has faded out.
						smoke_out.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								smoke.setVisibility(View.GONE);
								// post next knock
								handler.post(getKnockTask(Game.this));
							}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationStart(Animation animation) {}
						});
					}
				});
				// show "tap-here" text
				findViewById(R.id.mj_tap_here).setVisibility(View.VISIBLE);
				// update
				updateDashboard();
				updateTasks();
			}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationStart(Animation animation) {}
		});
		findViewById(R.id.mj_hint).startAnimation(mjHintInAnim);
		
		// play magic sound after 10 sec.
		handler.postDelayed(new Runnable() {
			// A one-off sound 10 seconds after the level-up starts; it runs once.
			@Override
			public void run() {
				GameActivity.soundManager.play(R.raw.magic);
			}
		}, 10000);
		// set text of hint
		Levels level = getLevelLevel();
		((TextViewNormal) findViewById(R.id.mj_hint_text)).setText(level.stringId);
		((ImageView) findViewById(R.id.mj_hint_img)).setImageResource(level.imageId);
		
		// getLevel already returns the new level here, so the reported name is the level reached.
		deltaDnaWrapper.levelUp("Level " + getLevel());
	}

    /**
     * Brings back what saveClientsOnDoors stored: clients at the three doors without the entry
     * animation, an open client dialog, and the weed row's scroll. Needs clientDialog to exist
     * already, so onCreate calls it after creating the dialogs.
     */
    public void restoreClientsOnDoors() {
        ImageButton door_0_photo = findViewById(R.id.door_photo_0);
        TextViewScript door_0_text = findViewById(R.id.door_text_0);
        String client_0 = GameActivity.preferences.getString(CLIENT_0, null);
        if (client_0 != null) {
            // valueOf throws if a stored name is no longer a Clients constant.
            showClientAtDoor(door_0_photo, door_0_text, Clients.valueOf(client_0), false);
        }

        ImageButton door_1_photo = findViewById(R.id.door_photo_1);
        TextViewScript door_1_text = findViewById(R.id.door_text_1);
        String client_1 = GameActivity.preferences.getString(CLIENT_1, null);
        if (client_1 != null) {
            showClientAtDoor(door_1_photo, door_1_text, Clients.valueOf(client_1), false);
        }

        ImageButton door_2_photo = findViewById(R.id.door_photo_2);
        TextViewScript door_2_text = findViewById(R.id.door_text_2);
        String client_2 = GameActivity.preferences.getString(CLIENT_2, null);
        if (client_2 != null) {
            showClientAtDoor(door_2_photo, door_2_text, Clients.valueOf(client_2), false);
        }

        String current_client = GameActivity.preferences.getString(CURRENT_CLIENT, null);
        if (current_client != null) {
            clientDialog.showClient(Clients.valueOf(current_client));
        }

        // Posted so the scroll is applied after the view has been laid out; scrolling earlier
        // would have no width to scroll within.
        weedScrollView.post(new Runnable() {
            @Override
            public void run() {
                weedScrollView.scrollTo(GameActivity.preferences.getInt(CURRENT_SCROLL, 0), 0);
            }
        });
    }

    /**
     * Stores each door's client name, or null, which removes the key in SharedPreferences. It also
     * stores the client in an open dialog and the weed row scroll, using commit so they are
     * written before onPause returns.
     */
    public void saveClientsOnDoors() {
        Clients client0 = (Clients) findViewById(R.id.door_photo_0).getTag();
        if (client0 != null) {
            GameActivity.preferences.edit().putString(CLIENT_0, client0.name()).commit();
        } else {
            GameActivity.preferences.edit().putString(CLIENT_0, null).commit();
        }

        Clients client1 = (Clients) findViewById(R.id.door_photo_1).getTag();
        if (client1 != null) {
            GameActivity.preferences.edit().putString(CLIENT_1, client1.name()).commit();
        } else {
            GameActivity.preferences.edit().putString(CLIENT_1, null).commit();
        }

        Clients client2 = (Clients) findViewById(R.id.door_photo_2).getTag();
        if (client2 != null) {
            GameActivity.preferences.edit().putString(CLIENT_2, client2.name()).commit();
        } else {
            GameActivity.preferences.edit().putString(CLIENT_2, null).commit();
        }

        // A client is stored only while the client dialog is showing, so a closed dialog is not
        // reopened on restore.
        if (Client.isShowing && clientDialog.client != null) {
            GameActivity.preferences.edit().putString(CURRENT_CLIENT, clientDialog.client.name()).commit();
        } else {
            GameActivity.preferences.edit().putString(CURRENT_CLIENT, null).commit();
        }

        GameActivity.preferences.edit().putInt(CURRENT_SCROLL, weedScrollView.getScrollX()).commit();
    }

    /**
     * Shows each watering type with a stored count, with its number and a highlight around the
     * selected one, and hides types at zero.
     */
    public void updateWateringItems() {
        for (int i = 0; i < ShopItems.WATERING.length; i++) {
            if (i == 2) { // index 2 has no button of its own
                continue;
            }
            String itemName = ShopItems.WATERING[i].sku;
            int itemAmount = GameActivity.preferences.getInt(itemName, 0);
            String selected = GameActivity.preferences.getString("selected_watering", "");
            // Each button id must be named exactly like its watering SKU, since it is resolved by
            // that name.
            TextButton button = findViewById(getResources().getIdentifier(itemName, "id", getPackageName()));
            if (itemAmount > 0) {
                button.setVisibility(View.VISIBLE);
                // The fourth watering type gets a trailing tab after its count.
                if (i == 3) {
                    button.setText(String.valueOf(itemAmount) + "\t");
                } else {
                    button.setText(String.valueOf(itemAmount));
                }

                if (selected.equals(itemName)) {
                    button.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.select_left),
                            null,
                            getResources().getDrawable(R.drawable.select_right),
                            null
                    );
                } else {
                    button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scrolls the weed row to its right end through a countdown that moves 4 dp per elapsed
     * millisecond. For example, at density 2 with width 2000 and scroll 0, it runs 250 ms. With
     * 200 ms left it scrolls to 2000 − 200 × 8 = 400 px.
     */
    public void onDoor(View view) {
        GameActivity.soundManager.play(R.raw.scroll);
        final int width = findViewById(R.id.weed_holder).getWidth();
        new CountDownTimer((width - weedScrollView.getScrollX()) / dp2px(4), 10) {
            public void onTick(long millisUntilFinished) {
                weedScrollView.scrollTo(width - (int) millisUntilFinished * dp2px(4), 0);
            }
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Scrolls back to the desk at the left the same way, 4 dp per millisecond. onFinish snaps to
     * exactly 0, since the last tick may stop short.
     */
    public void onDesk(View view) {
        GameActivity.soundManager.play(R.raw.scroll);
        new CountDownTimer(weedScrollView.getScrollX() / dp2px(4), 10) {
            public void onTick(long millisUntilFinished) {
                weedScrollView.scrollTo((int) millisUntilFinished * dp2px(4), 0);
            }
            public void onFinish() {
                weedScrollView.scrollTo(0, 0);
            }
        }.start();
    }

    public void onShop(View view) {
        shopDialog.show();
    }

    @SuppressWarnings("unused")
    public void onTmpButton1(View view) {
        transaction(100, 0, 0, "Main");
        updateDashboard();
        updateDesk();
        updateTasks();
    }

    @SuppressWarnings("unused")
    public void onTmpButton2(View view) {
        transaction(0, 50000, 0, "Main");
        updateDashboard();
        updateDesk();
        updateTasks();
    }

    @SuppressWarnings("unused")
    public void onTmpButton3(View view) {
        transaction(0, 0, 200, "Main");
        updateDashboard();
        updateDesk();
        updateTasks();
    }

    public void onBlackboard(View view) {
        blackboardDialog.show();
    }

    /**
     * Delays the app ad by 100 ms on the shared handler, so it is dropped if playLevelUp clears
     * the handler first.
     */
    public void postShowAds() {
        handler.postDelayed(this::showAppAd, 100);
    }

    /**
     * Acts only while the phone is enabled, which ringPhone allows during the ring window. It
     * stops the ring animation and frame, resets DEALER_VISITS to 0 to restart the 60-tick cycle,
     * and opens a dealer.
     */
    public void onPhone(View view) {
        if (findViewById(R.id.phone).isEnabled()) {
            GameActivity.preferences.edit().putInt(DEALER_VISITS, 0).commit();
            AnimationDrawable ringAnim = (AnimationDrawable) findViewById(R.id.phone).getBackground();
            Animation anim = findViewById(R.id.phone).getAnimation();

            ringAnim.stop();
            ringAnim.selectDrawable(0);
            if (anim != null) {
                anim.cancel();
            }

            GameActivity.soundManager.play(R.raw.phone_take);

            Random random = new Random();
            int value = random.nextInt(Dealers.values().length); // get one of 2 dealers
            // If the random dealer equals lastDealer, the next one is taken, wrapping around. For
            // example, big_roy at index 1 moves to 2 and wraps to 0.
            if (Dealers.values()[value] == lastDealer) {
                value++;
                if (value == Dealers.values().length) {
                    value = 0;
                }
            }
            dealerDialog.showDealer(Dealers.values()[value]);
        }
    }

    /**
     * Door photo click handler. The enum tag finds the photo and the name tag finds the text; both
     * are hidden and untagged to free the door before the client's dialog opens. A tap on an
     * untagged photo is ignored.
     */
    public void onClient(View v) {
        if (v.getTag() == null) return;
        Clients client = (Clients) v.getTag();

        roomScrollView.findViewWithTag(client).setVisibility(View.GONE);
        roomScrollView.findViewWithTag(client).setTag(null);

        roomScrollView.findViewWithTag(client.name()).setVisibility(View.GONE);
        roomScrollView.findViewWithTag(client.name()).setTag(null);

        clientDialog.showClient(client);
    }
    
    /**
     * Ignored unless the activity is running, so the pause dialog cannot open while paused.
     */
    public void onSettings(View v) {
        if (isRunning) {
            GameActivity.soundManager.play(R.raw.tap);
            pauseDialog.show();
        }
    }

    /**
     * Shows the count of each of the five vinyl records, hiding those with none. With no records
     * it shows the no_vinyl view; otherwise it opens the vinyl holder. Either way the box tutorial
     * is marked done and the box stops taking clicks.
     */
    public void onSelectVinyl(View v) {
        // hide empty slots
        TextButton vinyl_0 = findViewById(R.id.vinyl_0);
        TextButton vinyl_1 = findViewById(R.id.vinyl_1);
        TextButton vinyl_2 = findViewById(R.id.vinyl_2);
        TextButton vinyl_3 = findViewById(R.id.vinyl_3);
        TextButton vinyl_4 = findViewById(R.id.vinyl_4);
        int vinylNum = GameActivity.preferences.getInt("vinyl_0", 0);
        if (vinylNum > 0) {
            vinyl_0.setVisibility(View.VISIBLE);
            vinyl_0.setText(String.valueOf(vinylNum));
        } else {
            vinyl_0.setVisibility(View.GONE);
        }
        vinylNum = GameActivity.preferences.getInt("vinyl_1", 0);
        if (vinylNum > 0) {
            vinyl_1.setVisibility(View.VISIBLE);
            vinyl_1.setText(String.valueOf(vinylNum));
        } else {
            vinyl_1.setVisibility(View.GONE);
        }
        vinylNum = GameActivity.preferences.getInt("vinyl_2", 0);
        if (vinylNum > 0) {
            vinyl_2.setVisibility(View.VISIBLE);
            vinyl_2.setText(String.valueOf(vinylNum));
        } else {
            vinyl_2.setVisibility(View.GONE);
        }
        vinylNum = GameActivity.preferences.getInt("vinyl_3", 0);
        if (vinylNum > 0) {
            vinyl_3.setVisibility(View.VISIBLE);
            vinyl_3.setText(String.valueOf(vinylNum));
        } else {
            vinyl_3.setVisibility(View.GONE);
        }
        vinylNum = GameActivity.preferences.getInt("vinyl_4", 0);
        if (vinylNum > 0) {
            vinyl_4.setVisibility(View.VISIBLE);
            vinyl_4.setText(String.valueOf(vinylNum));
        } else {
            vinyl_4.setVisibility(View.GONE);
        }

        if (vinyl_0.getVisibility() == View.GONE &&
                vinyl_1.getVisibility() == View.GONE &&
                vinyl_2.getVisibility() == View.GONE &&
                vinyl_3.getVisibility() == View.GONE &&
                vinyl_4.getVisibility() == View.GONE) {
            findViewById(R.id.no_vinyl).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.vinyl_holder).setVisibility(View.VISIBLE);
            GameActivity.soundManager.play(R.raw.take);
        }

        findViewById(R.id.box).setClickable(false);
        GameActivity.preferences.edit().putBoolean(TUTORIAL_BOX, true).commit();
        findViewById(R.id.hint_box).setVisibility(View.GONE);
    }

    /**
     * Opens the shop on the vinyl tab and hides the no_vinyl view.
     */
    public void onBuyVinyl(View v) {
        shopDialog.show();
        shopDialog.setCurrentTab("vinyl");
        findViewById(R.id.no_vinyl).setVisibility(View.GONE);
    }

    /**
     * Uses the clicked button's resource entry name as the selected watering SKU. This relies on
     * button ids named after their SKUs, as updateWateringItems also does.
     */
    public void onSelectWatering(View v) {
        GameActivity.soundManager.play(R.raw.take);
        String resName = getApplicationContext().getResources().getResourceEntryName(v.getId());
        GameActivity.preferences.edit().putString("selected_watering", resName).commit();
        updateWateringItems(); // update highlight selection
    }

    public void onCash(View v) {
        cash.show();
    }

    /**
     * Clears isRunning, saves door and dialog state, and stops both handler loops, so no knock or
     * ring fires while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;

        freebieManager.onPause();

        saveClientsOnDoors();
        cancelKnock();
        cancelPhoneRing();

        GameActivity.soundManager.pause();
    }

    /**
     * Marks the activity running and redraws room, dashboard, tasks, desk and watering. It then
     * grants any daily bonus and restarts the knock and phone loops.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResume() {
        super.onResume();
        isRunning = true;

        freebieManager.onResume();
        invalidateOptionsMenu();

        GameActivity.soundManager.resume();
        updateRoom();
        updateDashboard();
        updateTasks();
        updateDesk();
        updateWateringItems();

        grantDailyBonus();
        scheduleKnock();
        scheduleDealerCall();

        // A transaction with zero changes cannot fail, but it still runs the level-up check and
        // refreshes the dashboard and desk, for example after XP was added while paused.
        transaction(0, 0, 0, "Main");

        // A pending deep link is applied only when both freebie calls return false.
        if (!freebieManager.checkPendingUnpaidFreebies() && !freebieManager.show(Freebie.START_AD)) {
            applyPendingDeepLink();
        }
    }

    /**
     * Counts the session and seeds the first plant slot with 10 watering units on the first start.
     * It sets the layout, creates the dialogs, shows the intro comic once, restores the doors and
     * handles a deep link from the start intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameActivity.density = getResources().getDisplayMetrics().density;
        GameActivity.preferences.edit().putInt(SESSIONS, GameActivity.preferences.getInt(SESSIONS, 0) + 1).apply();

        // very first start
        if (GameActivity.preferences.getInt("p_state_0", WeedItem.STATE_NONE) == WeedItem.STATE_NONE) {
            // Plant slot 0 starts in the first weed state, with both timestamps set to now and no
            // fertilizer (-1).
            GameActivity.preferences.edit()
                    .putInt("p_state_0", WeedItem.STATE_WEED_1)
                    .putLong("p_state_time_0", System.currentTimeMillis())
                    .putInt("p_water_0", 0)
                    .putLong("p_water_time_0", System.currentTimeMillis())
                    .putInt("p_weed_type_0", 0)
                    .putInt("p_pot_type_0", 0)
                    .putInt("p_fertilizer_type_0", -1)
                    .putInt(ShopItems.WATERING[0].sku, 10)
                    .apply();
            deltaDnaWrapper.newPlayer();
        }
        
        // set view
        setContentView(R.layout.game);
        findViewById(R.id.phone).setEnabled(false); // silent until it first rings

        roomScrollView = findViewById(R.id.room_scroll_view);
        weedScrollView = findViewById(R.id.weed_scroll_view);

        // show swipe hint
        if (!GameActivity.preferences.getBoolean(TUTORIAL_SLIDE, false)) {
            findViewById(R.id.hint_slide).setVisibility(View.VISIBLE);
        }

        // create dialog windows
        clientDialog = new Client(this);
        dealerDialog = new Dealer(this);
        shopDialog = new Shop(this);
        cash = new Cash(this);
        blackboardDialog = new Blackboard(this);
        pauseDialog = new Pause(this);
        
        // show intro comic on first start
        if (!GameActivity.preferences.getBoolean(INTRO_SHOWED, false)) {
            Intent intro = new Intent(getApplicationContext(), ComixIntro.class);
            startActivity(intro);
        }

        // Must come after the dialogs are created, because restoring an open client uses
        // clientDialog.
        restoreClientsOnDoors();

        // 50% off offer is reset on every start
        GameActivity.preferences.edit().putBoolean(SKU_50OFF, false).apply();

        // handle the deep link the activity was started with
        Uri linkData = getIntent().getData();
        if (null != linkData) {
            deeplink(linkData.getPath(), false);
        }

		// get AdvertisingIdClient
		if (GameActivity.preferences.getInt(SESSIONS, 0) == 1) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Game.this);

						JSONObject adInfoObj = new JSONObject();
						adInfoObj.put("AdvID", adInfo.getId());
						adInfoObj.put("LimitAdTrackingEnabled", adInfo.isLimitAdTrackingEnabled());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

			// Recorded only during the first session, counted by SESSIONS.
			GameActivity.preferences.edit().putLong("install_date", System.currentTimeMillis()).apply();
		}

        // Created last in onCreate; onStart and onResume, which run afterwards, use it.
        freebieManager = new FreebieManager(this);
        freebieManager.initialize();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        mGoogleApiClient.connect();

        freebieManager.onStart();

        // if the start flag is set, clear it and display the engage pop-up
        if (WfApp.getLocalPrefs(this).getBoolean("WEED_FIRM_APP_STARTED", false)) {
            WfApp.getLocalPrefs(this).edit().remove("WEED_FIRM_APP_STARTED").apply();
            showEngagePopup();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        mGoogleApiClient.disconnect();
        freebieManager.onStop();
        super.onStop();
    }

    /**
     * Handles the engage popup's result. An action is saved as a pending deep link for
     * applyPendingDeepLink, and a link is opened directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ENGAGE_POPUP_REQUEST_CODE) {
            ImageMessageActivity.handleResult(resultCode, data, new ImageMessageResultListener() {
                @Override
                public void onAction(String engageAction, JSONObject extras) {
                    if (null != engageAction) {
                        userProfile.setPendingDeepLink(engageAction);
                    }
                }

                @Override
                public void onCancelled() {
                    // No-op
                }

                @Override
                public void onLink(String engageLink, JSONObject extras) {
                    if (null != engageLink) {
                        InetUtils.OpenRef(Game.this, engageLink);
                    }
                }

                @Override
                public void onStore(String s, JSONObject jsonObject) {
                    ImageMessageResultListener.super.onStore(s, jsonObject);
                }
            });
        }
    }

    /**
     * Dismisses the dialogs before the activity goes away; the pause dialog is not dismissed here.
     */
    @Override
    public void onDestroy() {
        clientDialog.dismiss();
        dealerDialog.dismiss();
        shopDialog.dismiss();
        cash.dismiss();
        blackboardDialog.dismiss();
        freebieManager.onDestroy();
        super.onDestroy();
    }

    /**
     * Acts on the first keyword the link contains, in the order listed, and returns whether any
     * matched. The order matters: "purchase_iap=cash_1k_50off" contains "50off", but the purchase
     * check comes first. Every call records ADS_SHOW_TIME, matched or not.
     */
    public boolean deeplink(String deepLink, boolean isFreebieTransaction) {
        GameActivity.preferences.edit().putLong(ADS_SHOW_TIME, System.currentTimeMillis()).apply();
        if (deepLink.contains("purchase_iap")) {
            // The SKU is everything after the first '='. Without an '=', indexOf gives -1 and the
            // whole link is passed on.
            String skuStr = deepLink.substring(deepLink.indexOf("=") + 1);
            purchase(skuStr);
            return true;
        } else if (deepLink.contains("gift_cash") && isFreebieTransaction) {
            // Cash gifts count only when the call comes from a freebie transaction. The amount
            // after the last '=' must be an integer, or valueOf throws.
            String cashStr = deepLink.substring(deepLink.lastIndexOf("=") + 1);
            bonusCash(Integer.valueOf(cashStr));
            return true;
        } else if (deepLink.contains("50off")) {
            GameActivity.preferences.edit().putBoolean(SKU_50OFF, true).apply();
            cash.show();
            return true;
        } else if (deepLink.contains("watering")) {
            shopDialog.show();
            shopDialog.setCurrentTab("watering");
            return true;
        } else if (deepLink.contains("seeds")) {
            shopDialog.show();
            shopDialog.setCurrentTab("seeds");
            return true;
        } else if (deepLink.contains("pots")) {
            shopDialog.show();
            shopDialog.setCurrentTab("pots");
            return true;
        } else if (deepLink.contains("fertilizers")) {
            shopDialog.show();
            shopDialog.setCurrentTab("fertilizers");
            return true;
        } else if (deepLink.contains("customize")) {
            shopDialog.show();
            shopDialog.setCurrentTab("customize");
            return true;
        } else if (deepLink.contains("vinyl")) {
            shopDialog.show();
            shopDialog.setCurrentTab("vinyl");
            return true;
        } else if (deepLink.contains("bundles")) {
            shopDialog.show();
            shopDialog.setCurrentTab("bundles");
            return true;
        }

        return false;
    }

    /**
     * Refreshes the shop when purchases change; the null check covers events delivered before
     * onCreate has created the shop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPurchasesEvent(NewPurchasesEvent event) {
        if (null != shopDialog) {
            shopDialog.update();
        }
    }

    /**
     * Shows or hides the playing-vinyl view from the event's playing flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVinylEvent(VinylEvent event) {
        if (event.playing) {
            roomScrollView.showPlayingVinyl();
        } else {
            roomScrollView.hidePlayingVinyl();
        }
    }

    /**
     * Clears the stored link only when deeplink handled it, so an unmatched link stays pending for
     * a later call.
     */
    public final void applyPendingDeepLink() {
        String pending = userProfile.getPendingDeepLink();
        if (null != pending) {
            boolean handled = deeplink(pending, false);
            if (handled) {
                // reset the pending link
                userProfile.setPendingDeepLink(null);
            }
        }
    }

    /**
     * The constant names are used as resource names (photo_<name> and the string-array <name>) and
     * as preference keys. knockOnDoor picks by index in values(), so each constant is equally
     * likely to be drawn.
     */
    public enum Clients {
        ryan,
        mike,
        ian,
        jane,
        mary,
        lee,
        lucy,
        bob,
        nancy,
        sandy,
        ultimator,
        naomi,
        aaron,
        oldlady,
        maid,
        goth,
        ex,
        cupid,
        santa,
        alien,
        mr_malone,
        jesus_jhamal,
        zombie
    }

    /**
     * onPhone picks one of these at random, avoiding lastDealer.
     */
    public enum Dealers {
        mr_canabini,
        big_roy
    }
}
