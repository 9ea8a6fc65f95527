/*
 * Shows a police-raid comic after the weed slots are reset. prepareAndShow runs on the Game
 * activity and puts all twelve slots in game.weedScrollView into STATE_STOOL. It also hides their buy
 * prompts, then starts this activity. onCreate slides two panels in from the right, the animated
 * car from the left and a third panel from the right. The back button is revealed only when that
 * last panel ends.
 */
package net.zallerex.weedfirm;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.thumbspire.weedfirmRP.R;

public class ComixPolice extends GameActivity {
	
	public static void prepareAndShow(Game game) {
		
		// Slots are found by the tags "0" to "11"; each one must exist in weedScrollView.
		for (int i = 0; i < Game.WEED_SLOTS; i++) {
			WeedItem wi = (WeedItem) game.weedScrollView.findViewWithTag(String.valueOf(i));
			// Only slots above STATE_STOOL are changed, so a slot already there keeps its earlier
			// timestamp. The current time is stored with the new state.
			if (wi.getState() > WeedItem.STATE_STOOL) wi.setState(WeedItem.STATE_STOOL, System.currentTimeMillis());
			wi.hideBuySeeds();
			wi.hideBuyWater();
		}
		game.startActivity(new Intent(game.getApplicationContext(), ComixPolice.class));
		
	}
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		try {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.comix_police_sw600dp);
			} else {
				setContentView(R.layout.comix_police);
			}
		} catch (Exception e) {
			finishWithError(R.string.bitmap_error);
			return;
		}
		soundManager.play(R.raw.police);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				soundManager.play(R.raw.tap);
				finish();
	
			}
		});
		
		// Timeline: panels bounce in at 1000 and 1500 ms, and the car slows in from the left at
		// 2000. The last panel starts at 3000 ms for 500 ms. Without fillAfter, each view ends at
		// its layout position, which is where the translation ends anyway.
		int screen_w = getResources().getDisplayMetrics().widthPixels;
		
		Animation translateAnimation = new TranslateAnimation(screen_w, 0, 0, 0);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new BounceInterpolator());
		translateAnimation.setStartOffset(1000);
		findViewById(R.id.comix_police_0).startAnimation(translateAnimation);
		
		translateAnimation = new TranslateAnimation(screen_w, 0, 0, 0);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new BounceInterpolator());
		translateAnimation.setStartOffset(1500);
		findViewById(R.id.comix_police_1).startAnimation(translateAnimation);
		
		translateAnimation = new TranslateAnimation(-screen_w, 0, 0, 0);
		translateAnimation.setDuration(500);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setStartOffset(2000);
		findViewById(R.id.comix_police_car).startAnimation(translateAnimation);
		
		// The car's background must be an AnimationDrawable, or this cast throws. Its frames start
		// cycling at once, apart from the slide-in.
		AnimationDrawable carAnimation = (AnimationDrawable)findViewById(R.id.comix_police_car).getBackground();
		carAnimation.start();
		
		translateAnimation = new TranslateAnimation(screen_w, 0, 0, 0);
		translateAnimation.setDuration(500);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setStartOffset(3000);
		findViewById(R.id.comix_police_2).startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The back button appears about 3500 ms after start, when the last panel finishes.
				findViewById(R.id.back).setVisibility(View.VISIBLE);
			}
		});
		
	}
}
