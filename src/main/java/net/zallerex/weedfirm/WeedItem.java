/*
 * Shows one growing slot, which is a stool, an empty pot or a plant at growth stage 0 to 8, and
 * lets the player seed, water, fertilize, harvest or remove the pot. All slot state is saved in
 * GameActivity.preferences under keys that end with the view's tag, so each slot in a layout needs
 * a distinct tag. The click listeners change the fields or preferences and then post tickRunnable
 * on tickHandler. The runnable works out growth and water loss from the stored timestamps and
 * pushes the results through setState and setWater, which save them and redraw the views. Short
 * animations run on their own handlers and finish the action after a fixed delay.
 */
package net.zallerex.weedfirm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thumbspire.weedfirmRP.R;

/**
 * A compound view inflated from R.layout.weed_item. The context passed in must be a Game, because
 * the constructor casts it.
 */
public class WeedItem extends RelativeLayout {

    /**
     * Negative values are the slot states with no plant. Values 0 to 8 are growth stages, and only
     * stage 8 can be cut.
     */
    public static final int STATE_POT = -1;
    public static final int STATE_STOOL = -2;
    public static final int STATE_NONE = -3;
    public static final int STATE_WEED_0 = 0;
    public static final int STATE_WEED_1 = 1;
    public static final int STATE_WEED_2 = 2;
    public static final int STATE_WEED_3 = 3;
    public static final int STATE_WEED_4 = 4;
    public static final int STATE_WEED_5 = 5;
    public static final int STATE_WEED_6 = 6;
    public static final int STATE_WEED_7 = 7;
    public static final int STATE_WEED_8 = 8;

    /**
     * Prefixes for per-slot preference keys. The view tag is appended, so a slot tagged "3" keeps
     * its stage under "p_state_3".
     */
    public static final String PREF_STATE_ = "p_state_";
    public static final String PREF_STATE_TIME_ = "p_state_time_";
    public static final String PREF_WEED_TYPE_ = "p_weed_type_";
    public static final String PREF_WATER_TIME_ = "p_water_time_";
    public static final String PREF_WATER_ = "p_water_";
    public static final String PREF_FERTILIZER_TYPE_ = "p_fertilizer_type_";
    public static final String PREF_POT_TYPE_ = "p_pot_type_";

    /**
     * The stage and potType fields hold working copies of the saved values. setState and
     * setPotType keep them and the preferences in step.
     */
    public int stage, potType;
    /**
     * These are the start times, in milliseconds, of the current growth interval and the current
     * water interval. Elapsed whole intervals are measured from them.
     */
    public long stageTime, waterTime;
    /**
     * The water level runs from 0 to 10. Watering caps it at 10 and setWater raises any negative
     * value to 0.
     */
    public int water;
    public final ImageView potView, groundView, weedView, stoolView;
    /**
     * Each handler carries only one kind of delayed callback. That lets
     * removeCallbacksAndMessages(null) cancel a pending seed, fertilizer, cut or water animation
     * without touching the growth ticks.
     */
    public Handler seedHandler = new Handler(), fertilizerHandler = new Handler(),
            cutHandler = new Handler(), waterHandler = new Handler(), tickHandler = new Handler();

    // Advances growth and drains water by the whole intervals elapsed since the stored times
    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The fertilizer type picks a divisor for the stage interval: 2, 3, 4 or 6 for types 0
            // to 3. No fertilizer (-1) or any unknown type gives 1.
            float fertilizer;
            switch (GameActivity.preferences.getInt(PREF_FERTILIZER_TYPE_ + getTag(), -1)) {
                case 0:
                    fertilizer = 2;
                break;
                case 1:
                    fertilizer = 3;
                break;
                case 2:
                    fertilizer = 4;
                break;
                case 3:
                    fertilizer = 6;
                break;
                default:
                    fertilizer = 1;
            }
            // The base stage interval grows with the weed type, from 30000 ms for type 0 to 70000
            // ms for type 4. Other types keep 30000.
            int timeBase = 30000;
            switch (GameActivity.preferences.getInt(PREF_WEED_TYPE_ + getTag(), 0)) {
                case 1:
                    timeBase = 40000;
                break;
                case 2:
                    timeBase = 50000;
                break;
                case 3:
                    timeBase = 60000;
                break;
                case 4:
                    timeBase = 70000;
                break;
            }
            // At level 0 every stage takes 5000 ms whatever the seed type. For example, weed type
            // 2 with fertilizer type 1 gives 50000 / 3 = 16666 ms per stage.
            int time = Game.getLevel() == Levels.intro.ordinal() ? 5000 : timeBase;
            time = (int)(time / fertilizer);
            // Water drops one step per stage interval in pot type 1 and per half interval in other
            // pots. With 16666 ms per stage, that is one step every 8333 ms.
            int waterTime = potType == 1 ? time : time / 2;
            // Empty and finished slots, and dry plants outside pot type 2, do not advance. Their
            // saved state is only applied again to the views, and no further tick is posted, so a
            // later action has to post tickRunnable again.
            if (stage < STATE_WEED_0 || stage > STATE_WEED_7 || (water <= 0 && potType != 2)) {
                setState(stage, stageTime);
                setWater(water, WeedItem.this.waterTime);
            } else {
                // Only whole intervals are counted, and stageTime moves forward by exactly that
                // many. The partial interval still carries over. For example, 40000 ms after
                // stageTime with a 16666 ms interval, the plant gains 2 stages and stageTime moves
                // forward by 33332 ms. Outside pot type 2 the plant grows only until its water ran
                // out, at waterTime plus one water interval per step left.
                long grownUntil = potType == 2 ? System.currentTimeMillis() : Math.min(System.currentTimeMillis(), WeedItem.this.waterTime + water * waterTime);
                int grownStages = (int)((grownUntil - stageTime) / time);
                setState(stage + grownStages, stageTime + grownStages * time);
                // Water loss is counted the same way from waterTime. setWater raises a negative
                // result to 0. Outside pot type 2 it stops at the step that empties the pot, so
                // waterTime keeps the moment the plant ran dry, from which watering counts the dry time.
                int drainedSteps = (int)((System.currentTimeMillis() - WeedItem.this.waterTime) / waterTime);
                if (potType != 2) drainedSteps = Math.min(drainedSteps, water);
                setWater(water - drainedSteps, drainedSteps * waterTime + WeedItem.this.waterTime);
                // The next tick is timed for whichever comes first, the next stage or the next
                // water step. If both moments are already past, the delay is zero or negative and
                // the tick runs at once.
                tickHandler.postDelayed(this, Math.min(stageTime + time - System.currentTimeMillis(), WeedItem.this.waterTime + waterTime - System.currentTimeMillis()));
            }
            ((TextView)findViewById(R.id.water_value)).setText(water * 10 + "%");
            ((TextView)findViewById(R.id.clock_value)).setText(formatDuration((STATE_WEED_8 - stage) * time));
            // A dry growing plant in a pot other than type 2 swaps the clock for a warning. The
            // warning is the tutorial hint until the player has watered once, and the plain
            // no-water marker after that.
            if (stage >= STATE_WEED_0 && stage <= STATE_WEED_7 && water == 0 && potType != 2) {
                if (!GameActivity.preferences.getBoolean("tutorial_water", false)) {
                    findViewById(R.id.hint_water).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.no_water).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.clock_image).setVisibility(View.GONE);
                findViewById(R.id.clock_value).setVisibility(View.GONE);
            } else {
                findViewById(R.id.no_water).setVisibility(View.GONE);
                findViewById(R.id.clock_image).setVisibility(View.VISIBLE);
                findViewById(R.id.clock_value).setVisibility(View.VISIBLE);
            }
            // The fertilizer hint shows only when all of these hold: the fertilize tutorial is not
            // done, fertilizers are owned, none is applied (divisor 1), the plant is between
            // stages 1 and 7, and neither fertilizer panel is open.
            if (!GameActivity.preferences.getBoolean("tutorial_fertilize", false) && Game
                    .hasFertilizers() && fertilizer == 1 && stage > STATE_WEED_0 && stage < STATE_WEED_8 &&
                    findViewById(R.id.no_fertilizers).getVisibility() == View.GONE &&
                    findViewById(R.id.fertilizers_holder).getVisibility() == View.GONE) {
                findViewById(R.id.hint_ferts).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.hint_ferts).setVisibility(View.GONE);
            }
        }
    };

    public Game game;
    /**
     * Harvests a ripe plant. This listener is attached to the pot and the plant only at stage 8.
     */
    public View.OnClickListener cutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final FrameLayout cutLayout = (FrameLayout)findViewById(R.id.cut);
            final AnimationDrawable cutAnimation = (AnimationDrawable)cutLayout.getBackground();
            final TextViewNormal bonusWeedView = (TextViewNormal)findViewById(R.id.bonus_weed);
            final TextViewNormal bonusXPView = (TextViewNormal)findViewById(R.id.bonus_xp);
            final Animation bonusAnimation = AnimationUtils.loadAnimation(game, R.anim.bonus);
            // Clears a pending harvest from an earlier click, so a second tap restarts the
            // animation and the reward is granted only once.
            cutHandler.removeCallbacksAndMessages(null);
            cutLayout.setVisibility(View.VISIBLE);
            cutAnimation.start();
            // The reward comes 400 ms after the tap, when the cutting animation ends.
            cutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cutAnimation.stop();
                    cutLayout.setVisibility(View.GONE);
                    // Resets the slot to an empty pot with a zero stage time and no water. The
                    // fertilizer type stays saved until the next seed is planted.
                    setState(STATE_POT, 0);
                    setWater(0, 0);
                    // The yield comes from Game.SEEDS_YIELD, indexed by the saved weed type, so
                    // that array needs an entry for every type from 0 to 4.
                    int yield = Game.SEEDS_YIELD[GameActivity.preferences
                            .getInt(PREF_WEED_TYPE_ + getTag(), 0)];
                    // The XP multiplier argument is 3 when the "sofa" preference is set and 1
                    // otherwise.
                    int xp = Game.getMultipliedXP(GameActivity.preferences.getBoolean("sofa", false) ? 3 : 1);
                    game.transaction(xp, 0, yield, "WeedItem");
                    game.updateDesk();
                    bonusWeedView.setText("+" + yield + " weed");
                    bonusWeedView.setVisibility(View.VISIBLE);
                    bonusXPView.setText("+" + xp + " xp");
                    bonusXPView.setVisibility(View.VISIBLE);
                    bonusAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            bonusWeedView.setVisibility(View.GONE);
                            bonusXPView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // The bonus labels stay visible only until the bonus animation ends, when the
                    // listener above hides them again.
                    findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
                    if (GameActivity.preferences.getInt(PREF_WEED_TYPE_ + getTag(), 0) == 4) {
                        game.achievementsIncrement(game.getString(R.string.achievement_alien_harvester));
                    }
                    game.taskComplete(Tasks.grow);
                    // Each weed threshold is checked on its own, so one harvest that crosses
                    // several thresholds completes every matching task.
                    if (Game.getWeed() >= 100) {
                        game.taskComplete(Tasks.weed_100);
                    }
                    if (Game.getWeed() >= 200) {
                        game.taskComplete(Tasks.weed_200);
                    }
                    if (Game.getWeed() >= 500) {
                        game.taskComplete(Tasks.weed_500);
                    }
                    if (Game.getWeed() >= 1000) {
                        game.taskComplete(Tasks.weed_1000);
                    }
                    if (Game.getWeed() >= 2500) {
                        game.taskComplete(Tasks.weed_2500);
                    }
                    if (Game.getWeed() >= 5000) {
                        game.taskComplete(Tasks.weed_5000);
                    }
                    if (Game.getWeed() >= 10000) {
                        game.taskComplete(Tasks.weed_10000);
                    }
                }
            }, 400);
            GameActivity.soundManager.play(R.raw.cut);
            // The check comes before the flag is written on the next line, so completion of the
            // tutorial is reported only on the first harvest.
            if (!GameActivity.preferences.getBoolean("tutorial_cut", false)) {
                GameActivity.deltaDnaWrapper.tutorialComplete();
            }
            GameActivity.preferences.edit().putBoolean("tutorial_cut", true).commit();
            findViewById(R.id.hint_cut).setVisibility(View.GONE);
        }
    };
    /**
     * Waters the plant while it is below full in a pot other than type 2. Otherwise, if no
     * fertilizer is applied yet, it offers the fertilizers instead.
     */
    public View.OnClickListener waterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (water < 10 && potType != 2) {
                // The chosen watering item is stored by its SKU, which also serves as the key for
                // how many the player owns. When nothing is chosen, the first watering item is
                // used.
                String wateringItem = GameActivity.preferences
                        .getString("selected_watering", ShopItems.WATERING[0].sku);
                int available = GameActivity.preferences.getInt(wateringItem, 0);
                // With none owned, the buy button and the no-water marker are shown and nothing
                // else changes.
                if (available <= 0) {
                    findViewById(R.id.buy_water_button).setVisibility(View.VISIBLE);
                    findViewById(R.id.no_water).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.buy_water_button).setVisibility(View.GONE);
                    findViewById(R.id.no_water).setVisibility(View.GONE);
                    if (water == 0) {
                        // Growth was paused while dry, so shift the stage time by the dry period
                        stageTime += (System.currentTimeMillis() - waterTime);
                    }
                    // The first watering item adds 2, the fourth fills to 10, and every other one
                    // adds 5. The result is then capped, so 7 plus 5 becomes 10.
                    if (wateringItem.equals(ShopItems.WATERING[0].sku)) {
                        water += 2;
                    } else if (wateringItem.equals(ShopItems.WATERING[3].sku)) {
                        water = 10;
                    } else {
                        water += 5;
                    }
                    if (water > 10) {
                        water = 10;
                    }
                    // The water interval starts over from now. The field changes are saved when
                    // the posted tick calls setState and setWater, and that tick also restarts
                    // ticking if it had stopped while the plant was dry.
                    waterTime = System.currentTimeMillis();
                    tickHandler.post(tickRunnable);
                    final FrameLayout layout;
                    // Watering items other than the first and fourth share the water_1 animation.
                    if (wateringItem.equals(ShopItems.WATERING[0].sku)) {
                        layout = (FrameLayout)findViewById(R.id.water_0);
                    } else if (wateringItem.equals(ShopItems.WATERING[3].sku)) {
                        layout = (FrameLayout)findViewById(R.id.water_3);
                    } else {
                        layout = (FrameLayout)findViewById(R.id.water_1);
                    }
                    final AnimationDrawable wateringAnimation = (AnimationDrawable)layout
                            .getBackground();
                    // All three watering animations are hidden first, so only the one for the
                    // current item plays, even when taps come quickly.
                    waterHandler.removeCallbacksAndMessages(null);
                    findViewById(R.id.water_0).setVisibility(View.GONE);
                    findViewById(R.id.water_1).setVisibility(View.GONE);
                    findViewById(R.id.water_3).setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    wateringAnimation.start();
                    waterHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wateringAnimation.stop();
                            layout.setVisibility(View.GONE);
                        }
                    }, 600);
                    GameActivity.soundManager.play(R.raw.watering);
                    // The owned count drops by one. When it reaches 0, the first watering item
                    // still in stock becomes the selection. If none is left, the selection does
                    // not change.
                    GameActivity.preferences.edit().putInt(wateringItem, available - 1).commit();
                    if (available - 1 == 0) {
                        for (short i = 0; i < ShopItems.WATERING.length; i++) {
                            if (GameActivity.preferences.getInt(ShopItems.WATERING[i].sku, 0) > 0) {
                                GameActivity.preferences.edit().putString("selected_watering",
                                        ShopItems.WATERING[i].sku).commit();
                                break;
                            }
                        }
                    }
                    game.updateWateringItems();
                    GameActivity.preferences.edit().putBoolean("tutorial_water", true).commit();
                    findViewById(R.id.hint_water).setVisibility(View.GONE);
                }
            } else if (GameActivity.preferences.getInt(PREF_FERTILIZER_TYPE_ + getTag(), -1) == -1) {
                if (Game.getLevel() >= Levels.fertilizers.ordinal() || Game.hasFertilizers()) {
                    showFertilizerOptions();
                }
            }
        }
    };
    /**
     * Plants the seed whose button was tapped. Each seed button's resource name must equal its
     * SKU, because that name is used as the key for the owned count.
     */
    public View.OnClickListener seedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String resName = game.getResources().getResourceEntryName(v.getId());
            int available = GameActivity.preferences.getInt(resName, 0);
            GameActivity.preferences.edit().putInt(resName, available - 1).commit();
            // Saves the weed type given by the button. Any other view id leaves the previous type
            // in place.
            switch (v.getId()) {
                case R.id.seeds_0:
                    GameActivity.preferences.edit()
                            .putInt(PREF_WEED_TYPE_ + getTag(), 0).commit();
                    break;
                case R.id.seeds_1:
                    GameActivity.preferences.edit()
                            .putInt(PREF_WEED_TYPE_ + getTag(), 1).commit();
                    game.taskComplete(Tasks.seeds_1);
                    break;
                case R.id.seeds_2:
                    GameActivity.preferences.edit()
                            .putInt(PREF_WEED_TYPE_ + getTag(), 2).commit();
                    game.taskComplete(Tasks.seeds_2);
                    break;
                case R.id.seeds_3:
                    GameActivity.preferences.edit()
                            .putInt(PREF_WEED_TYPE_ + getTag(), 3).commit();
                    game.taskComplete(Tasks.seeds_3);
                    break;
                case R.id.seeds_4:
                    GameActivity.preferences.edit()
                            .putInt(PREF_WEED_TYPE_ + getTag(), 4).commit();
                    game.taskComplete(Tasks.seeds_4);
                    break;
            }
            // Clears any fertilizer left from the previous planting, so the new plant starts with
            // divisor 1 and an untinted ground.
            GameActivity.preferences.edit()
                    .putInt(PREF_FERTILIZER_TYPE_ + getTag(), -1).commit();
            findViewById(R.id.seeds_holder).setVisibility(View.GONE);
            // Cancels a pending planting and detaches the pot listener, so the seed panel cannot
            // be opened again while the animation plays. The tick's setState attaches the
            // listeners again.
            seedHandler.removeCallbacksAndMessages(null);
            potView.setOnClickListener(null);
            final ImageView pack = (ImageView)findViewById(R.id.pack);
            pack.setImageDrawable(v.getBackground());
            pack.setVisibility(View.VISIBLE);
            final ImageView seed = (ImageView)findViewById(R.id.seed);
            final AnimationDrawable seedAnimation = (AnimationDrawable)seed.getDrawable();
            seed.setVisibility(View.VISIBLE);
            seedAnimation.start();
            seedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seedAnimation.stop();
                    seed.setVisibility(View.GONE);
                    pack.setVisibility(View.GONE);
                    // Growth starts at stage 1 after the 1200 ms animation. Water keeps its old
                    // value, which is 0 after a harvest, so the first tick usually shows the dry
                    // warning.
                    stage = STATE_WEED_1;
                    stageTime = System.currentTimeMillis();
                    waterTime = System.currentTimeMillis();
                    tickHandler.post(tickRunnable);
                }
            }, 1200);
            GameActivity.soundManager.play(R.raw.seeds);
            game.taskComplete(Tasks.seed);
        }
    };
    /**
     * Applies the fertilizer for the tapped button. Like the seed buttons, each button's resource
     * name must be the SKU key of its owned count.
     */
    public View.OnClickListener fertilizerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tutorial flag is set before anything else, so the fertilizer hint no longer
            // appears after the first use.
            GameActivity.preferences.edit().putBoolean("tutorial_fertilize", true).commit();
            switch (v.getId()) {
                case R.id.fertilizer_0:
                    GameActivity.preferences.edit()
                            .putInt(PREF_FERTILIZER_TYPE_ + getTag(), 0).commit();
                    game.taskComplete(Tasks.fertilizer_0);
                    break;
                case R.id.fertilizer_1:
                    // A new divisor also changes how the time already spent since stageTime is
                    // counted. With 20000 ms elapsed at a 30000 ms base, fertilizer type 0 gives
                    // 15000 ms stages, so the next tick advances one stage at once.
                    GameActivity.preferences.edit()
                            .putInt(PREF_FERTILIZER_TYPE_ + getTag(), 1).commit();
                    game.taskComplete(Tasks.fertilizer_1);
                    break;
                case R.id.fertilizer_2:
                    GameActivity.preferences.edit()
                            .putInt(PREF_FERTILIZER_TYPE_ + getTag(), 2).commit();
                    game.taskComplete(Tasks.fertilizer_2);
                    break;
                case R.id.fertilizer_3:
                    GameActivity.preferences.edit()
                            .putInt(PREF_FERTILIZER_TYPE_ + getTag(), 3).commit();
                    game.taskComplete(Tasks.fertilizer_3);
                    break;
            }
            updateGroundTint();
            findViewById(R.id.fertilizers_holder).setVisibility(View.GONE);
            fertilizerHandler.removeCallbacksAndMessages(null);
            potView.setOnClickListener(null);
            final ImageView bag = (ImageView)findViewById(R.id.bag);
            bag.setImageDrawable(v.getBackground());
            bag.setVisibility(View.VISIBLE);
            // The bag is rotated to -120 degrees. setFillAfter keeps that pose until
            // clearAnimation runs when the delay ends.
            Animation rotateAnimation = new RotateAnimation(0.0f, -120.0f, 0.5f, 0.5f);
            rotateAnimation.setFillAfter(true);
            bag.startAnimation(rotateAnimation);
            final ImageView fertilize = (ImageView)findViewById(R.id.fertilize);
            final AnimationDrawable fertilizeAnimation = (AnimationDrawable)fertilize.getDrawable();
            fertilize.setVisibility(View.VISIBLE);
            fertilizeAnimation.start();
            fertilizerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fertilizeAnimation.stop();
                    fertilize.setVisibility(View.GONE);
                    bag.clearAnimation();
                    bag.setVisibility(View.GONE);
                    // Posting a tick recomputes the timing with the new divisor and, through
                    // setState, attaches the pot listeners again.
                    tickHandler.post(tickRunnable);
                }
            }, 1200);
            GameActivity.soundManager.play(R.raw.fertilize);
            String resName = game.getResources().getResourceEntryName(v.getId());
            int available = GameActivity.preferences.getInt(resName, 0);
            GameActivity.preferences.edit().putInt(resName, available - 1).commit();
        }
    };
    /**
     * Opens the seed choice for an empty pot. Only seeds the player owns are listed, each with its
     * count, and the view for each seed is found by using its SKU as the id name.
     */
    public View.OnClickListener potClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findViewById(R.id.no_pot).setVisibility(View.GONE);
            boolean noSeeds = true;
            for (short i = 0; i < ShopItems.SEEDS.length; i++) {
                String sku = ShopItems.SEEDS[i].sku;
                int available = GameActivity.preferences.getInt(sku, 0);
                TextButton seeds = (TextButton)findViewById(getResources()
                        .getIdentifier(sku, "id", game.getPackageName()));
                if (available > 0) {
                    seeds.setVisibility(View.VISIBLE);
                    seeds.setText(String.valueOf(available));
                    noSeeds = false;
                } else {
                    seeds.setVisibility(View.GONE);
                }
            }
            if (noSeeds) {
                findViewById(R.id.no_seeds).setVisibility(View.VISIBLE);
                findViewById(R.id.seeds_holder).setVisibility(View.GONE);
            } else {
                findViewById(R.id.no_seeds).setVisibility(View.GONE);
                findViewById(R.id.seeds_holder).setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * The four buy listeners only open the shop on the tab that matches what is missing.
     */
    public View.OnClickListener buyWaterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            game.shopDialog.show();
            game.shopDialog.setCurrentTab("watering");
        }
    };

    public View.OnClickListener buySeedsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            game.shopDialog.show();
            game.shopDialog.setCurrentTab("seeds");
        }
    };

    public View.OnClickListener buyFertilizersListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            game.shopDialog.show();
            game.shopDialog.setCurrentTab("fertilizers");
        }
    };

    public View.OnClickListener buyPotsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            game.shopDialog.show();
            game.shopDialog.setCurrentTab("pots");
        }
    };
    /**
     * Opens the remove confirmation panel and closes any seed panel, so the two panels never
     * overlap.
     */
    public View.OnClickListener removePotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findViewById(R.id.no_pot).setVisibility(View.VISIBLE);
            findViewById(R.id.no_seeds).setVisibility(View.GONE);
            findViewById(R.id.seeds_holder).setVisibility(View.GONE);
            findViewById(R.id.hint_remove).setVisibility(View.GONE);
        }
    };
    /**
     * Either answer marks the remove tutorial as seen, so the remove hint stops appearing on empty
     * pots.
     */
    public View.OnClickListener notSureListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GameActivity.preferences.edit().putBoolean("tutorial_remove", true).commit();
            findViewById(R.id.no_pot).setVisibility(View.GONE);
        }
    };

    public View.OnClickListener sureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GameActivity.preferences.edit().putBoolean("tutorial_remove", true).commit();
            findViewById(R.id.no_pot).setVisibility(View.GONE);
            // Confirming the removal turns the slot back into a bare stool.
            setState(STATE_STOOL, System.currentTimeMillis());
        }
    };

    public WeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.weed_item, this);
        // The cast fails unless the view is inflated by a Game.
        game = (Game)context;
        stoolView = (ImageView)findViewById(R.id.stool);
        potView = (ImageView)findViewById(R.id.pot);
        groundView = (ImageView)findViewById(R.id.ground);
        weedView = (ImageView)findViewById(R.id.weed);
        findViewById(R.id.buy_water_button).setOnClickListener(buyWaterListener);
        findViewById(R.id.buy_seeds_button).setOnClickListener(buySeedsListener);
        findViewById(R.id.buy_fertilizers_button).setOnClickListener(buyFertilizersListener);
        findViewById(R.id.sure_button).setOnClickListener(sureListener);
        findViewById(R.id.not_sure_button).setOnClickListener(notSureListener);
        findViewById(R.id.seeds_0).setOnClickListener(seedClickListener);
        findViewById(R.id.seeds_1).setOnClickListener(seedClickListener);
        findViewById(R.id.seeds_2).setOnClickListener(seedClickListener);
        findViewById(R.id.seeds_3).setOnClickListener(seedClickListener);
        findViewById(R.id.seeds_4).setOnClickListener(seedClickListener);
        findViewById(R.id.fertilizer_0).setOnClickListener(fertilizerClickListener);
        findViewById(R.id.fertilizer_1).setOnClickListener(fertilizerClickListener);
        findViewById(R.id.fertilizer_2).setOnClickListener(fertilizerClickListener);
        findViewById(R.id.fertilizer_3).setOnClickListener(fertilizerClickListener);
        // A slot with no saved data starts as STATE_NONE with both timestamps set to now and no
        // water. That state hides every part of the slot.
        stage = GameActivity.preferences.getInt(PREF_STATE_ + getTag(), STATE_NONE);
        stageTime = GameActivity.preferences
                .getLong(PREF_STATE_TIME_ + getTag(), System.currentTimeMillis());
        water = GameActivity.preferences.getInt(PREF_WATER_ + getTag(), 0);
        waterTime = GameActivity.preferences
                .getLong(PREF_WATER_TIME_ + getTag(), System.currentTimeMillis());
        // This also saves the pot type, so it is written to preferences each time the view is
        // built.
        setPotType(GameActivity.preferences.getInt(PREF_POT_TYPE_ + getTag(), 0));
        // The first tick applies the loaded state to the views and catches up on any growth since
        // the last save.
        tickHandler.post(tickRunnable);
    }

    /**
     * The view leaves its window when the activity is destroyed, and its growth ticks end with it,
     * so an old screen no longer writes the slot's saved state over the new one's.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        tickHandler.removeCallbacks(tickRunnable);
    }

    public void hideBuySeeds() {
        findViewById(R.id.no_seeds).setVisibility(View.GONE);
        findViewById(R.id.seeds_holder).setVisibility(View.GONE);
    }

    public void hideBuyFertilizer() {
        findViewById(R.id.no_fertilizers).setVisibility(View.GONE);
        findViewById(R.id.fertilizers_holder).setVisibility(View.GONE);
    }

    /**
     * The no-water marker stays visible while a growing plant is still dry. It is hidden only when
     * there is water or no plant.
     */
    public void hideBuyWater() {
        findViewById(R.id.buy_water_button).setVisibility(View.GONE);
        if (water > 0 || getState() < STATE_WEED_0) {
            findViewById(R.id.no_water).setVisibility(View.GONE);
        }
    }

    /**
     * A drawable named "pot_" followed by the type number must exist for every pot type used.
     */
    public void setPotType(int type) {
        potType = type;
        GameActivity.preferences.edit().putInt(PREF_POT_TYPE_ + getTag(), potType).commit();
        potView.setImageResource(game.getResources()
                .getIdentifier("pot_" + type, "drawable", game.getPackageName()));
    }

    /**
     * Values are cut down to whole units, and each limit is a strict greater-than. So exactly
     * 60000 ms shows as "60 sec" and 90000 ms shows as "1 min".
     */
    public final String formatDuration(int duration) {
        if (duration > 60 * 60 * 1000) {
            return duration / 60 / 60 / 1000 + " hour";
        } else if (duration > 60 * 1000) {
            return duration / 60 / 1000 + " min";
        } else {
            return duration / 1000 + " sec";
        }
    }

    /**
     * Stages above 8 are lowered to 8, and lower values are kept as given. The result is saved
     * before the views change, so getState returns the same value straight away.
     */
    public void setState(int stage, long stageTime) {
        this.stage = stage > STATE_WEED_8 ? STATE_WEED_8 : stage;
        this.stageTime = stageTime;
        GameActivity.preferences.edit().putInt(PREF_STATE_ + getTag(), this.stage)
                .putLong(PREF_STATE_TIME_ + getTag(), this.stageTime).commit();
        findViewById(R.id.hint_remove).setVisibility(View.GONE);
        // Every view and listener is first reset to the growing-plant default. Each case below
        // then hides or rewires only what its state differs in.
        stoolView.setVisibility(View.VISIBLE);
        potView.setVisibility(View.VISIBLE);
        groundView.setVisibility(View.VISIBLE);
        weedView.setVisibility(View.VISIBLE);
        // Pot type 2 never shows the water gauge, which matches the rest of the class never
        // treating that pot as dry.
        if (potType != 2) {
            findViewById(R.id.water_holder).setVisibility(View.VISIBLE);
            findViewById(R.id.water_value).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.water_holder).setVisibility(View.GONE);
            findViewById(R.id.water_value).setVisibility(View.GONE);
        }
        findViewById(R.id.info).setVisibility(View.VISIBLE);
        potView.setOnClickListener(waterClickListener);
        weedView.setOnClickListener(waterClickListener);
        stoolView.setOnClickListener(removePotListener);
        int weedType = GameActivity.preferences.getInt(PREF_WEED_TYPE_ + getTag(), 0);
        switch (this.stage) {
            case STATE_STOOL:
                stoolView.setOnClickListener(buyPotsListener);
                potView.setVisibility(View.INVISIBLE);
                groundView.setVisibility(View.INVISIBLE);
                weedView.setVisibility(View.INVISIBLE);
                findViewById(R.id.info).setVisibility(View.GONE);
                break;
            // Any state not listed, including STATE_NONE and STATE_WEED_0, hides the whole slot.
            default:
                stoolView.setVisibility(View.INVISIBLE);
                potView.setVisibility(View.INVISIBLE);
                groundView.setVisibility(View.INVISIBLE);
                weedView.setVisibility(View.INVISIBLE);
                findViewById(R.id.info).setVisibility(View.GONE);
                break;
            case STATE_POT:
                // The remove hint is shown only once the main tutorial is over (step -1) and the
                // player has not yet answered a remove prompt.
                if (GameActivity.getTutorialStep() == -1) {
                    if (!GameActivity.preferences.getBoolean("tutorial_remove", false)) {
                        findViewById(R.id.hint_remove).setVisibility(View.VISIBLE);
                    }
                }
                potView.setOnClickListener(potClickListener);
                groundView.setVisibility(View.INVISIBLE);
                weedView.setVisibility(View.INVISIBLE);
                findViewById(R.id.info).setVisibility(View.GONE);
                break;
            case STATE_WEED_1:
            case STATE_WEED_2:
            case STATE_WEED_3:
            case STATE_WEED_4:
            case STATE_WEED_5:
            case STATE_WEED_6:
            case STATE_WEED_7:
            case STATE_WEED_8:
                // The plant image is the drawable "weed_<type>_<stage>", so every weed type needs
                // images for stages 1 to 8.
                weedView.setImageResource(getResources()
                        .getIdentifier("weed_" + weedType + "_" + this.stage, "drawable",
                                game.getPackageName()));
                // At stage 8 both taps harvest instead of water, and the info panel with its clock
                // and gauge is hidden.
                if (this.stage == STATE_WEED_8) {
                    potView.setOnClickListener(cutClickListener);
                    weedView.setOnClickListener(cutClickListener);
                    if (!GameActivity.preferences.getBoolean("tutorial_cut", false)) {
                        findViewById(R.id.hint_cut).setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.info).setVisibility(View.GONE);
                }
                break;
        }
        updateGroundTint();
    }

    /**
     * Reads the saved state instead of the stage field. The two differ only briefly, after a seed
     * is planted and before the posted tick calls setState.
     */
    public int getState() {
        return GameActivity.preferences.getInt(PREF_STATE_ + getTag(), STATE_NONE);
    }

    /**
     * Water below 0 is stored as 0, and the gauge height is 2.4 dp per level, so 0 to 10 gives 0
     * to 24 dp.
     */
    public void setWater(int water, long waterTime) {
        this.water = water < 0 ? 0 : water;
        this.waterTime = waterTime;
        GameActivity.preferences.edit().putInt(PREF_WATER_ + getTag(), this.water)
                .putLong(PREF_WATER_TIME_ + getTag(), this.waterTime).commit();
        FrameLayout waterLevel = (FrameLayout)findViewById(R.id.water_level);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)waterLevel.getLayoutParams();
        params.height = Game.dp2px(this.water * 2.4f);
        waterLevel.setLayoutParams(params);
    }

    /**
     * Each fertilizer type puts its own translucent colour over the ground image. No fertilizer,
     * or an unknown type, removes the tint.
     */
    public final void updateGroundTint() {
        int type = GameActivity.preferences.getInt(PREF_FERTILIZER_TYPE_ + getTag(), -1);
        switch (type) {
            case 0:
                ((ImageView)findViewById(R.id.ground))
                        .setColorFilter(Color.parseColor("#6649d318"), PorterDuff.Mode.SRC_ATOP);
                break;
            case 1:
                ((ImageView)findViewById(R.id.ground))
                        .setColorFilter(Color.parseColor("#66f8e8e2"), PorterDuff.Mode.SRC_ATOP);
                break;
            case 2:
                ((ImageView)findViewById(R.id.ground))
                        .setColorFilter(Color.parseColor("#662899ad"), PorterDuff.Mode.SRC_ATOP);
                break;
            case 3:
                ((ImageView)findViewById(R.id.ground))
                        .setColorFilter(Color.parseColor("#66e0511b"), PorterDuff.Mode.SRC_ATOP);
                break;
            default:
                ((ImageView)findViewById(R.id.ground)).clearColorFilter();
        }
    }

    /**
     * Works like the seed choice. Owned fertilizers are listed with their counts, and the
     * no-fertilizers panel is shown instead when none are owned.
     */
    public void showFertilizerOptions() {
        findViewById(R.id.hint_ferts).setVisibility(View.GONE);
        boolean noFertilizers = true;
        for (short i = 0; i < ShopItems.FERTILIZERS.length; i++) {
            String sku = ShopItems.FERTILIZERS[i].sku;
            int available = GameActivity.preferences.getInt(sku, 0);
            TextButton fertilizer = (TextButton)findViewById(getResources()
                    .getIdentifier(sku, "id", game.getPackageName()));
            if (available > 0) {
                fertilizer.setVisibility(View.VISIBLE);
                fertilizer.setText(String.valueOf(available));
                noFertilizers = false;
            } else {
                fertilizer.setVisibility(View.GONE);
            }
        }
        if (noFertilizers) {
            findViewById(R.id.no_fertilizers).setVisibility(View.VISIBLE);
            findViewById(R.id.fertilizers_holder).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_fertilizers).setVisibility(View.GONE);
            findViewById(R.id.fertilizers_holder).setVisibility(View.VISIBLE);
        }
    }
}
