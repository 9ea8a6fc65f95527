/*
 * Shows the zombie comic after the zombie ate the crop. prepareAndShow runs on the Game activity
 * and turns every slot in game.weedScrollView that holds a plant back into an empty pot, hides
 * their buy prompts, then starts this activity. onCreate slides the three panels in one after
 * another; the back button appears when the last one ends.
 */
package net.zallerex.weedfirm;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.thumbspire.weedfirmRP.R;

public class ComixZombie extends GameActivity {
	
	public static void prepareAndShow(Game game) {
		
		// Slots are found by the tags "0" to "11", as in ComixPolice. A plant at any stage is
		// eaten; the pot stays.
		for (int i = 0; i < Game.WEED_SLOTS; i++) {
			WeedItem wi = (WeedItem) game.weedScrollView.findViewWithTag(String.valueOf(i));
			if (wi.getState() >= WeedItem.STATE_WEED_0) wi.setState(WeedItem.STATE_POT, System.currentTimeMillis());
			wi.hideBuySeeds();
			wi.hideBuyWater();
		}
		game.startActivity(new Intent(game.getApplicationContext(), ComixZombie.class));
		
	}
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		try {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.comix_zombie_sw600dp);
			} else {
				setContentView(R.layout.comix_zombie);
			}
		} catch (Exception e) {
			finishWithError(R.string.bitmap_error);
			return;
		}
		soundManager.play(R.raw.zombie_door);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				soundManager.play(R.raw.tap);
				finish();
	
			}
		});
		
		// Panels bounce in from the right at 1000 and 1500 ms; the last one slows in from the left
		// at 2500 ms for 500 ms.
		int screen_w = getResources().getDisplayMetrics().widthPixels;
		
		Animation translateAnimation = new TranslateAnimation(screen_w, 0, 0, 0);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new BounceInterpolator());
		translateAnimation.setStartOffset(1000);
		findViewById(R.id.comix_zombie_0).startAnimation(translateAnimation);
		
		translateAnimation = new TranslateAnimation(screen_w, 0, 0, 0);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new BounceInterpolator());
		translateAnimation.setStartOffset(1500);
		findViewById(R.id.comix_zombie_1).startAnimation(translateAnimation);
		
		translateAnimation = new TranslateAnimation(-screen_w, 0, 0, 0);
		translateAnimation.setDuration(500);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setStartOffset(2500);
		translateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.back).setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.comix_zombie_2).startAnimation(translateAnimation);
		
	}
}
