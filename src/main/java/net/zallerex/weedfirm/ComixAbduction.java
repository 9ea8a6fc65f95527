/*
 * Shows an alien-abduction comic that costs the player a random amount of XP. onCreate picks a
 * layout for the orientation and plays the abduction sound. It takes the XP through Game's static
 * getters and setters at once, then fades in three alien panels one after another. When the last
 * panel ends, the back button and the loss label appear. The label sets itself to GONE when its
 * own animation ends, and the back button is the only way out.
 */
package net.zallerex.weedfirm;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;

import com.thumbspire.weedfirmRP.R;

import java.util.Random;

public class ComixAbduction extends GameActivity {
	// The XP taken, saved with the instance state so that a recreated comic shows it and takes
	// no more.
	int bonus_xp;
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// In landscape the sw600dp layout is used; any exception while inflating is reported as a
		// bitmap error, and the screen closes with the popup.
		try {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.comix_abduction_sw600dp);
			} else {
				setContentView(R.layout.comix_abduction);
			}
		} catch (Exception e) {
			finishWithError(R.string.bitmap_error);
			return;
		}
		soundManager.play(R.raw.abduction);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundManager.play(R.raw.tap);
				finish();

			}
		});
		
		Random rnd = new Random(); 
		
		// nextInt(100) gives 0 to 99, and the result is capped at the current XP so this step
		// never takes more than the player has. For example, XP 40 with a roll of 73 gives 40, and
		// XP 500 with a roll of 73 gives 73.
		bonus_xp = b == null ? Math.min(Game.getXP(), rnd.nextInt(100)) : b.getInt("bonus_xp");
		TextViewNormal bonusXPTV = (TextViewNormal) findViewById(R.id.bonus_xp);
		bonusXPTV.setText("-" + bonus_xp + " xp");
		
		// This animation is started only from the last panel's end listener, after the label is
		// made visible.
		final Animation bonusAnimation = AnimationUtils.loadAnimation(this, R.anim.bonus);
		bonusAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.bonus_holder).setVisibility(View.GONE);
			}
		});
		
		// The XP is taken in the first onCreate, whatever happens to the animations later.
		if (b == null) Game.setXP(Game.getXP() - bonus_xp);
		
		
		// All three panels are alpha fades with a bounce, starting at 800, 2800 and 5800 ms. The
		// last one runs 500 ms, so it ends about 6300 ms after start.
		Animation fadeAnimation = new AlphaAnimation(0f, 1f);
		fadeAnimation.setDuration(1000);
		fadeAnimation.setInterpolator(new BounceInterpolator());
		fadeAnimation.setStartOffset(800);
		findViewById(R.id.comix_alien_0).startAnimation(fadeAnimation);
		
		fadeAnimation = new AlphaAnimation(0f, 1f);
		fadeAnimation.setDuration(1000);
		fadeAnimation.setInterpolator(new BounceInterpolator());
		fadeAnimation.setStartOffset(2800);
		findViewById(R.id.comix_alien_1).startAnimation(fadeAnimation);
		
		Animation lastFadeAnimation = new AlphaAnimation(0f, 1f);
		lastFadeAnimation.setDuration(500);
		lastFadeAnimation.setInterpolator(new BounceInterpolator());
		lastFadeAnimation.setStartOffset(5800);
		findViewById(R.id.comix_alien_2).startAnimation(lastFadeAnimation);
		// The listener is attached after startAnimation, but its end callback comes about 6300 ms
		// later.
		lastFadeAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The back button is revealed only now. The loss label animates in and the alien
				// sound plays.
				findViewById(R.id.back).setVisibility(View.VISIBLE);
				findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
				findViewById(R.id.bonus_holder).setVisibility(View.VISIBLE);
				soundManager.play(R.raw.alien);

			}
		});
		
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		out.putInt("bonus_xp", bonus_xp);
	}
}
