/*
 * Runs a tipping mini-game screen: each tap on the dollar pays the tip for the current step out of
 * the player's cash, awards XP, moves to the next step through rows of tip amounts, and shows the
 * next line of dialogue. The activity holds the view state (step, meter fill, bonus labels), while
 * DanceController does the paying and advancing and then calls back into moveMeter and showStep to
 * redraw. Stage is a static field shared by the activity and its controller, reset in onCreate.
 * The listener classes keep a reference to the activity and route taps and animation ends back to
 * it, and reloadViews binds them again after a configuration change.
 */
package net.zallerex.weedfirm;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;

import com.thumbspire.weedfirmRP.R;

import java.util.Random;

public class LapDance extends GameActivity {
    // Tip shown for each step, one row per stage
    int[][] tipAmounts = {{10, 10, 10, 50, 100, 200, 300, 500}, {100, 200, 300, 400, 500, 1000}, {0}};
    /**
     * Index into the current stage's row of tipAmounts; DanceController resets it to 0 when it
     * reaches the row length.
     */
    int step = 0;
    Random random;
    /**
     * Row index into tipAmounts; being static, DanceController reads and advances it directly, and
     * its value lasts across instances until onCreate clears it.
     */
    static int stage = 0;
    int screenWidth;
    int screenHeight;
    /**
     * Current fill of the meter as a vertical scale factor from 0 to 1; moveMeter animates from
     * this value and then stores the target.
     */
    float meterPosition;

    TextViewNormal bonusXpView, bonusCashView;
    Animation bonusAnimation;
    DanceController controller;

    /**
     * Created once per activity and reused, so reloadViews can attach the same listener to the new
     * dollar view.
     */
    View.OnClickListener dollarClickListener = new DollarClickListener(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);        
        setContentView(R.layout.lapdance);
        findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        random = new Random();
        findViewById(R.id.dollar1).setOnClickListener(dollarClickListener);
        step = 0;
        // Stage is static and outlives the activity, so it is reset before the first step shows.
        stage = 0;
        meterPosition = 0;
        // Animates from 0 to 0, which leaves the meter empty, held by fill-after, before any tip
        // is paid.
        moveMeter(0);
        showStep();
        bonusXpView = (TextViewNormal) findViewById(R.id.bonus_xp);
        bonusCashView = (TextViewNormal) findViewById(R.id.bonus_cash);
        bonusAnimation = AnimationUtils.loadAnimation(this, R.anim.bonus);
        bonusAnimation.setAnimationListener(new BonusAnimationListener(this));

        if (!Game.preferences.getBoolean("tutorial_lapdance", false)) {
            findViewById(R.id.hint_lapdance).setVisibility(View.VISIBLE);
        }
        controller = new DanceController(this);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, which stops this looped theme, so the music plays only while the
        // screen is in front.
        soundManager.playMusicLooped(R.raw.theme_disco);
    }

    public void onPause() {
        super.onPause();
        soundManager.stopMusicLooped();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again, so every view reference and click listener from the old
        // layout must be bound anew.
        setContentView(R.layout.lapdance);
        reloadViews();
    }

    /**
     * Binds the views of a freshly set layout again and shows the current step and meter.
     */
    final void reloadViews() {
        findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.dollar1).setOnClickListener(dollarClickListener);
        bonusXpView = (TextViewNormal) findViewById(R.id.bonus_xp);
        bonusCashView = (TextViewNormal) findViewById(R.id.bonus_cash);
        if (!Game.preferences.getBoolean("tutorial_lapdance", false)) {
            findViewById(R.id.hint_lapdance).setVisibility(View.VISIBLE);
        }
        // Animates from the stored value to itself, which puts the current fill on the new meter
        // view without visible movement.
        moveMeter(meterPosition);
        showStep();
    }

    final void moveMeter(float to) {
        // Scales only on Y, from the old fill to the new, about an absolute pivot 200 * density
        // pixels down; setFillAfter keeps the final scale once the 400 ms bounce ends.
        ScaleAnimation anim = new ScaleAnimation(1, 1, meterPosition, to, 0, 200 * GameActivity.density);
        anim.setDuration(400);
        anim.setInterpolator(new BounceInterpolator());
        anim.setFillAfter(true);
        findViewById(R.id.meter).startAnimation(anim);
        meterPosition = to;
    }

    final void showStep() {
        ((TextViewNormal) findViewById(R.id.tip)).setText(getResources().getString(R.string.tip, tipAmounts[stage][step]));
        TextViewScript tell = (TextViewScript) findViewById(R.id.tell);
        switch (stage) {
            case 0:
                tell.setText(getResources().getStringArray(R.array.jane_dance_0)[step]);
                break;
            case 1:
                tell.setText(getResources().getStringArray(R.array.jane_dance_1)[step]);
                break;
            case 2:
                tell.setText(getResources().getStringArray(R.array.jane_dance_2)[step]);
                break;
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lapdance_text_in);
        tell.startAnimation(anim);
        // Even steps play one voice clip and odd steps the other, so the clips alternate on each
        // tip.
        switch (step % 2) {
            case 0:
                soundManager.play(R.raw.ohyes);
                break;
            case 1:
                soundManager.play(R.raw.oooh);
                break;
        }
    }

    /**
     * The dance itself: each tip is paid from the cash at the rules of Game.transaction, the step
     * moves on, and the stage moves on at the end of its row of tips.
     */
    static class DanceController {
        final LapDance lapDance;

        DanceController(LapDance lapDance) {
            this.lapDance = lapDance;
        }

        /**
         * Pays the tip shown, then shows the next step. Returns false when nothing was paid: the
         * cash is short (the cash dialog opens, as in Game.transaction) or the last step shows.
         */
        boolean tip() {
            int[] row = lapDance.tipAmounts[stage];
            // The last row's last step ends the dance: with rows of 8, 6 and 1 tips, that is stage
            // 2, step 0, and no further tip is taken.
            if (stage == lapDance.tipAmounts.length - 1 && lapDance.step == row.length - 1) return false;
            int tip = row[lapDance.step];
            if (Game.getCash() < tip) {
                // The cash dialog is created on the first shortfall and reused after that; nothing
                // is deducted and the step stays where it is.
                if (lapDance.cash == null) lapDance.cash = new Cash(lapDance);
                lapDance.cash.show("LapDance");
                return false;
            }
            int xp = Game.getMultipliedXP(1);
            Game.setCash(Game.getCash() - tip);
            // Both the cash and the desk cash drop by the same tip.
            Game.setDeskCash(Game.getDeskCash() - tip);
            // XP stops at the level's target; the Game levels up when it resumes.
            Game.setXP(Math.min(Game.getXP() + xp, Game.getLevelLevel().xp));
            GameActivity.soundManager.play(R.raw.pay);
            lapDance.bonusCashView.setText("-" + tip + " cash");
            lapDance.bonusCashView.setVisibility(View.VISIBLE);
            lapDance.bonusXpView.setText("+" + xp + " xp");
            lapDance.bonusXpView.setVisibility(View.VISIBLE);
            lapDance.findViewById(R.id.bonus_holder).setVisibility(View.VISIBLE);
            lapDance.findViewById(R.id.bonus_holder).startAnimation(lapDance.bonusAnimation);
            // Moving past a row's end starts the next stage at step 0; for example, the eighth tip
            // of stage 0 sets step to 8, which equals the row length, so stage becomes 1.
            lapDance.step++;
            if (lapDance.step == row.length) {
                stage++;
                lapDance.step = 0;
            }
            // The fill is steps done over total steps minus one: with 15 steps, it is 1/14 after
            // the first tip, 8/14 at the start of stage 1, and 14/14 = 1, a full meter, at the
            // final step.
            lapDance.moveMeter((float) stepsDone() / (stepsTotal() - 1));
            lapDance.showStep();
            return true;
        }

        /**
         * Steps before the current one, over all stages.
         */
        int stepsDone() {
            int done = lapDance.step;
            // Adds the full length of every finished row to the position within the current one.
            for (int i = 0; i < stage; i++) done += lapDance.tipAmounts[i].length;
            return done;
        }

        int stepsTotal() {
            int total = 0;
            for (int[] row : lapDance.tipAmounts) total += row.length;
            return total;
        }
    }

    /**
     * A tap on the dollar tips Jane; the first tap ends the lap dance hint.
     */
    static class DollarClickListener implements View.OnClickListener {
        final LapDance lapDance;

        DollarClickListener(LapDance lapDance) {
            this.lapDance = lapDance;
        }

        @Override
        public void onClick(View v) {
            // Each tap stores the hint as seen, with commit writing it synchronously, and hides
            // the hint; the result of tip() is not checked.
            GameActivity.preferences.edit().putBoolean(Game.TUTORIAL_LAPDANCE, true).commit();
            lapDance.findViewById(R.id.hint_lapdance).setVisibility(View.GONE);
            lapDance.controller.tip();
        }
    }

    static class BackClickListener implements View.OnClickListener {
        final LapDance lapDance;

        BackClickListener(LapDance lapDance) {
            this.lapDance = lapDance;
        }

        @Override
        public void onClick(View v) {
            GameActivity.soundManager.play(R.raw.tap);
            lapDance.finish();
        }
    }

    /**
     * Hides the bonus labels when their animation ends, as the comics do.
     */
    static class BonusAnimationListener implements Animation.AnimationListener {
        final LapDance lapDance;

        BonusAnimationListener(LapDance lapDance) {
            this.lapDance = lapDance;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The bonus labels sit inside the holder, so hiding the holder alone clears them until
            // the next tip shows it again.
            lapDance.findViewById(R.id.bonus_holder).setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
