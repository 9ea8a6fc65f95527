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

public class LapDance extends BaseActivity {
    // Tip shown for each step, one row per stage
    int[][] tipAmounts = {{10, 10, 10, 50, 100, 200, 300, 500}, {100, 200, 300, 400, 500, 1000}, {0}};
    int step = 0;
    Random random;
    static int stage = 0;
    int screenWidth;
    int screenHeight;
    float meterPosition;

    TextViewNormal bonusXpView, bonusCashView;
    Animation bonusAnimation;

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
        moveMeter(0);
        showStep();
        bonusXpView = (TextViewNormal) findViewById(R.id.bonus_xp);
        bonusCashView = (TextViewNormal) findViewById(R.id.bonus_cash);
        bonusAnimation = AnimationUtils.loadAnimation(this, R.anim.bonus);
        bonusAnimation.setAnimationListener(new BonusAnimationListener(this));

        // The hint shows until the tutorial_lapdance preference is set to true. A missing
        // preference counts as false.
        if (!Game.preferences.getBoolean("tutorial_lapdance", false)) {
            findViewById(R.id.hint_lapdance).setVisibility(View.VISIBLE);
        }
        controller = new DanceController(this);
        step = 0;
        // Stage is static and outlives the activity, so it is reset here.
        stage = 0;
        meterPosition = 0;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Music stops in onPause and restarts here.
        soundManager.playMusic(R.raw.theme_disco);
    }

    public void onPause() {
        super.onPause();
        soundManager.stopMusic();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reloadViews();
        setContentView(R.layout.lapdance);
    }

    /**
     * Scales the meter vertically from its last height to `to`, pivoting at 200 dp down so it
     * grows from that point. Storing meterPosition lets the next call start where this one ended.
     */
    final void moveMeter(float to) {
        ScaleAnimation anim = new ScaleAnimation(1, 1, meterPosition, to, 0, 200 * Game.density);
        anim.setDuration(400);
        anim.setInterpolator(new BounceInterpolator());
        // Keeps the final scale after the animation ends.
        anim.setFillAfter(true);
        findViewById(R.id.meter).startAnimation(anim);
        meterPosition = to;
    }

    /**
     * Step must stay within both tipAmounts[stage] and the matching jane_dance array. Stage 2 has
     * a single tip, so only step 0 is valid there.
     */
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
        // Even steps play ohyes and odd steps play oooh.
        switch (step % 2) {
            case 0:
                soundManager.playSound(R.raw.ohyes);
                break;
            case 1:
                soundManager.playSound(R.raw.oooh);
                break;
        }
    }
}
