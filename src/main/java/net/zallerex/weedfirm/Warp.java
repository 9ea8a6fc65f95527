/*
 * Screen where the player buys a warp that fills the current level's XP. The back button closes
 * the screen, and the warp button starts a purchase named "warp". startWarp() plays a spinning,
 * shrinking animation, and onWarpComplete() sets XP to the level's target and animates the counter
 * up to it. showXp() draws both the XP number and the width of the XP bar.
 */
package net.zallerex.weedfirm;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.thumbspire.weedfirmRP.R;

public class Warp extends GameActivity {
    public void startCountdown(int oldXp) {
        // Uses the XP gap as milliseconds: with a target of 500 and old XP of 300 the timer runs
        // 200 ms and ticks every 10 ms. Each tick shows the target minus the time left, so the
        // counter climbs from about 300 to 500, and onFinish shows the exact target.
        new CountDownTimer(Game.getLevelLevel().xp - oldXp, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                showXp(Game.getLevelLevel().xp - millisUntilFinished);
            }

            @Override
            public void onFinish() {
                showXp(Game.getLevelLevel().xp);
            }
        }.start();
    }

    public void showXp(long value) {
        ((TextViewNormal)findViewById(R.id.xp_value)).setText(String.valueOf(value));

        float density = getResources().getDisplayMetrics().density;

        // The bar reaches 130 dp at full XP: 250 of 500 at density 2 gives 0.5 × 130 × 2 = 130 px,
        // and the height stays at 64 dp.
        int width = (int) (((float) value / (float) Game.getLevelLevel().xp) * 130 * density);

        FrameLayout box = findViewById(R.id.xp_holder);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) (64 * density));
        box.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.warp);
        } catch (Exception e) {
            finishWithError(R.string.bitmap_error);
            return;
        }

        findViewById(R.id.level).setVisibility(View.GONE);
        findViewById(R.id.icons).setVisibility(View.GONE);

        findViewById(R.id.btn_back).setOnClickListener(
                this::onBackClicked
        );

        findViewById(R.id.warp_button).setOnClickListener(
                this::onWarpClicked
        );

        showXp(Game.getXP());
        ((TextViewNormal)findViewById(R.id.xp_max)).setText(String.valueOf(Game.getLevelLevel().xp));
    }

    public AnimationSet warpAnimation;
    public void onWarpComplete() {
        findViewById(R.id.warp_processing).setVisibility(View.GONE);

        // The old XP is read before setXP overwrites it, so the countdown starts from the value
        // the player had.
        startCountdown(Game.getXP());
        Game.setXP(Game.getLevelLevel().xp);

        soundManager.play(R.raw.alien);
        achievementsUnlock(getString(R.string.achievement_astronaut));
    }

    public void startWarp() {
        soundManager.play(R.raw.warp);
        // A fresh set each time, so a second warp spins and shrinks once, not twice.
        warpAnimation = new AnimationSet(true);

        float pivotX = Game.dp2px(128);
        float pivotY = Game.dp2px(150);

        RotateAnimation rotate = new RotateAnimation(0, 360, pivotX, pivotY);
        // The view turns a full circle while shrinking from four times its size to nothing around
        // the same pivot, over six seconds, slowing toward the end.
        ScaleAnimation scale = new ScaleAnimation(4, 0, 4, 0, pivotX, pivotY);

        warpAnimation.addAnimation(rotate);
        warpAnimation.addAnimation(scale);
        warpAnimation.setDuration(6000);
        warpAnimation.setInterpolator(new DecelerateInterpolator());

        findViewById(R.id.warp_text).setVisibility(View.GONE);
        findViewById(R.id.warp_ted).setVisibility(View.VISIBLE);
        findViewById(R.id.warp_ted).startAnimation(warpAnimation);

        findViewById(R.id.warp_processing).setVisibility(View.VISIBLE);
    }

    private void onBackClicked(View view) {
        soundManager.play(R.raw.tap);
        finish();
    }

    private void onWarpClicked(View view) {
        soundManager.play(R.raw.tap);
        purchase("warp");
    }
}
