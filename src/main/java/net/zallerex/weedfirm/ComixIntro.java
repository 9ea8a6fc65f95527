/*
 * Plays the game's multi-page opening comic and records that it has been seen. onResume caches the
 * screen size and starts looped music, which onPause stops. The View-taking handlers drive the
 * pages: onStart checks consent, then start hides the logo and leads to animateIntroScene, which
 * reveals next_1 after 6 s. In portrait, each page's next button calls the next handler. In
 * landscape, onNext1Landscape puts every later page on a timer. onPlay stores the flag and closes.
 */
package net.zallerex.weedfirm;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.thumbspire.weedfirmRP.R;

public class ComixIntro extends GameActivity {
	
	/**
	 * Both fields are set in onResume and used by the animation methods as absolute pixel
	 * distances. They stay 0 until the first resume.
	 */
	public int screenWidth;
	public int screenHeight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.comix_intro_sw600dp);
			} else {
				setContentView(R.layout.comix_intro);
			}
			
		} catch(Exception e) {
			// On a layout failure, a non-cancelable dialog with only an OK button is shown, and the
			// OK button closes the activity.
			new AlertDialog.Builder(this)
			.setMessage(R.string.bitmap_error).setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
			.setCancelable(false)
			.create().show();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Sound errors are swallowed, so pausing or resuming goes on even when the music call
		// throws.
		try {
			soundManager.stopMusicLooped();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		
		
		// These are re-read on every resume, so they follow the current display, for example after
		// a rotation.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		try {
			soundManager.playMusicLooped(R.raw.theme_instrumental);
		} catch (Exception e) {
		}
		
	}
	
	public final void animateIntroScene() {
		
		// Timeline: the mouth fades in over 0 to 1500 ms and the text enters at 2000 ms. The
		// expelled figure zooms and slides in from 4000 to 5000 ms, and next_1 appears at 6000 ms.
		// Each view is made visible in the same step its animation starts.
		Animation mouthAnimation = new AlphaAnimation(0, 1);
		mouthAnimation.setDuration(1500);
		findViewById(R.id.comix_intro_0_mouth).startAnimation(mouthAnimation);
		findViewById(R.id.comix_intro_0_mouth).setVisibility(View.VISIBLE);
		
		Animation textAnimation = AnimationUtils.loadAnimation(this, R.anim.client_text_in);
		textAnimation.setStartOffset(2000);
		findViewById(R.id.comix_intro_0_text).startAnimation(textAnimation);
		findViewById(R.id.comix_intro_0_text).setVisibility(View.VISIBLE);
		
		AnimationSet animationSet = new AnimationSet(true);
		// The figure scales from 50 times down to 1 time around its top-left corner while it rises
		// from screenHeight below to 0. AnimationSet(true) gives both parts one shared
		// interpolator.
		Animation scaleAnimation = new ScaleAnimation(50, 1, 50, 1, 0.0f, 0.0f);
		scaleAnimation.setStartOffset(4000);
		scaleAnimation.setDuration(1000);
		animationSet.addAnimation(scaleAnimation);
		Animation slideAnimation = new TranslateAnimation(
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, screenHeight,
		        Animation.ABSOLUTE, 0
		);
		slideAnimation.setStartOffset(4000);
		slideAnimation.setDuration(1000);
		animationSet.addAnimation(slideAnimation);
		findViewById(R.id.comix_intro_0_expeled).startAnimation(animationSet);
		findViewById(R.id.comix_intro_0_expeled).setVisibility(View.VISIBLE);
		
		// Handler() binds to the calling thread's looper, which is the UI thread here, so the
		// delayed Runnable can touch views.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.next_1).setVisibility(View.VISIBLE);
			}
		}, 6000);
		
	}
	
	/**
	 * The background and desk slide to screenWidth minus scale times 427 and minus scale times
	 * 768. These values are negative when the scaled art is wider than the screen. For example,
	 * width 720 and scale 2 give -134 px and -816 px, and fillAfter holds them there. The scene
	 * starts 500 ms after the 2000 ms scroll ends.
	 */
	public final void animatePortraitScroll() {
		Animation translateAnimation = new TranslateAnimation(
		        Animation.ABSOLUTE, 0, 
		        Animation.ABSOLUTE, screenWidth - (GameActivity.density * 427),
		        Animation.ABSOLUTE, 0, 
		        Animation.ABSOLUTE, 0 
		);
		translateAnimation.setDuration(2000);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_intro_0_bg).startAnimation(translateAnimation);
		
		translateAnimation = new TranslateAnimation(
		        Animation.ABSOLUTE, 0, 
		        Animation.ABSOLUTE, screenWidth - (GameActivity.density * 768),
		        Animation.ABSOLUTE, 0, 
		        Animation.ABSOLUTE, 0 
		);
		translateAnimation.setDuration(2000);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_intro_0_desk).startAnimation(translateAnimation);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				animateIntroScene();
			}
		}, 2500);
	}
	
	public void onStart(View v) {
		// Without stored consent a Disclaimer is shown, and start() is not called from here.
		if (preferences.getBoolean("consent_given", false)) {
			start();
		} else {
			new Disclaimer(this).show();
		}
	}
	
	public void start() {
		findViewById(R.id.start).setVisibility(View.GONE);
		findViewById(R.id.comix_intro_0_logo).setVisibility(View.GONE);
		// Portrait scrolls the first page before the scene starts (at 2500 ms). Landscape only
		// waits 1000 ms.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			animatePortraitScroll();
		} else {
			animateLandscapeIntro();
		}
	}
	
	public final void animateLandscapeIntro() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				animateIntroScene();
			}
		}, 1000);
	}
	
	/**
	 * Reveals page 1. In portrait, page 0 is pushed off to the left by the screen width plus
	 * Game.dp2px(40) while page 1's top slides in from the right over 2000 ms. The dark overlay
	 * fades in at 3000 ms, the bottom enters at 5000, the man at 6000 and the chat from the left
	 * at 7000. The last one ends at 8000 ms.
	 */
	public void onNext1(final View view) {
		view.setVisibility(View.GONE);
		try {
			soundManager.play(R.raw.tap);
		} catch (Exception e) {
		}
		findViewById(R.id.comix_intro_1).setVisibility(View.VISIBLE);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Animation translateAnimation = new
					TranslateAnimation(
					        Animation.ABSOLUTE, 0,
					        Animation.ABSOLUTE, -screenWidth - Game.dp2px(40),
					        Animation.ABSOLUTE, 0,
					        Animation.ABSOLUTE, 0
					);
			translateAnimation.setDuration(2000);
			translateAnimation.setInterpolator(new LinearInterpolator());
			translateAnimation.setFillAfter(true);
			findViewById(R.id.comix_intro_0).startAnimation(translateAnimation);
		}
		
		Animation translateAnimation = new
				TranslateAnimation(
				        Animation.ABSOLUTE, screenWidth  + Game.dp2px(40),
				        Animation.ABSOLUTE, 0,
				        Animation.ABSOLUTE, 0,
				        Animation.ABSOLUTE, 0
				);
		translateAnimation.setDuration(2000);
		translateAnimation.setInterpolator(new LinearInterpolator());
		findViewById(R.id.comix_intro_1_top).startAnimation(translateAnimation);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setStartOffset(3000);
		alphaAnimation.setDuration(1000);
		// Together these keep the overlay at alpha 0 during the 3000 ms wait and at 1 afterwards.
		alphaAnimation.setFillBefore(true);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillEnabled(true);
		findViewById(R.id.comix_intro_1_dark).startAnimation(alphaAnimation);
		
		translateAnimation = new TranslateAnimation(
		        Animation.ABSOLUTE, screenWidth,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0
		);
		translateAnimation.setStartOffset(5000);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_intro_1_bottom).startAnimation(translateAnimation);
		
		translateAnimation = new TranslateAnimation(
		        Animation.ABSOLUTE, screenWidth,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0
		);
		translateAnimation.setStartOffset(6000);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_intro_1_man).startAnimation(translateAnimation);
		
		translateAnimation = new TranslateAnimation(
		        Animation.ABSOLUTE, -screenWidth,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0
		);
		translateAnimation.setStartOffset(7000);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_intro_1_chat).startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// next_2 is shown only in portrait, because landscape moves on through the timers
				// in onNext1Landscape.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					findViewById(R.id.next_2).setVisibility(View.VISIBLE);
				}
				
			}
		});
		
	}
	
	/**
	 * Fades page 0 out from 1000 to 3000 ms. Then it shows the dividers and runs onNext1 at 4000
	 * ms, onNext2 at 14000 and onNext3 at 22000, all timed from the tap. Page 1 finishes at 4000 +
	 * 8000 = 12000 ms and page 2 at 14000 + 6000 = 20000 ms, so each page ends before the next one
	 * starts. The same tapped view is passed on, and each handler hides it again.
	 */
	public void onNext1Landscape(final View view) {
		view.setVisibility(View.GONE);
		try {
			soundManager.play(R.raw.tap);
		} catch (Exception e) {
		}
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setStartOffset(1000);
		alphaAnimation.setDuration(2000);
		alphaAnimation.setFillAfter(true);
		findViewById(R.id.comix_intro_0).startAnimation(alphaAnimation);
		
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.comix_intro_devider_1).setVisibility(View.VISIBLE);
				findViewById(R.id.comix_intro_devider_2).setVisibility(View.VISIBLE);
				onNext1(view);
			}
		}, 4000);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onNext2(view);
			}
		}, 14000);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onNext3(view);
			}
		}, 22000);
		
	}
	
	/**
	 * Portrait fades the speech text out over 2000 ms, then calls onNext1 at 3000 ms, which plays
	 * the tap sound.
	 */
	public void onNext1Portrait(final View view) {
		view.setVisibility(View.GONE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(2000);
		alphaAnimation.setFillAfter(true);
		findViewById(R.id.comix_intro_0_text).startAnimation(alphaAnimation);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onNext1(view);
			}
		}, 3000);
	}
	
	/**
	 * Same pattern as onNext1. Page 2's top slides in while page 1 leaves (portrait only), ted
	 * enters from the left at 3000 ms and the bot from the right at 5000. next_3 appears in
	 * portrait at about 6000 ms.
	 */
	public void onNext2(final View view) {
		view.setVisibility(View.GONE);
		try {
			soundManager.play(R.raw.tap);
		} catch (Exception e) {
		}
		findViewById(R.id.comix_intro_2).setVisibility(View.VISIBLE);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Animation translateAnimation = new
					TranslateAnimation(
					        Animation.ABSOLUTE, 0,
					        Animation.ABSOLUTE, -screenWidth - Game.dp2px(40),
					        Animation.ABSOLUTE, 0,
					        Animation.ABSOLUTE, 0
					);
			translateAnimation.setDuration(2000);
			translateAnimation.setInterpolator(new LinearInterpolator());
			translateAnimation.setFillAfter(true);
			findViewById(R.id.comix_intro_1).startAnimation(translateAnimation);
		}
		
		
		Animation translateAnimation = new
				TranslateAnimation(
				        Animation.ABSOLUTE, screenWidth  + Game.dp2px(40),
				        Animation.ABSOLUTE, 0,
				        Animation.ABSOLUTE, 0,
				        Animation.ABSOLUTE, 0
				);
		translateAnimation.setDuration(2000);
		translateAnimation.setInterpolator(new LinearInterpolator());
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_intro_2_top).startAnimation(translateAnimation);
		
		translateAnimation = new TranslateAnimation(
		        Animation.ABSOLUTE, -screenWidth,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0
		);
		translateAnimation.setStartOffset(3000);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_intro_2_ted).startAnimation(translateAnimation);
		
		translateAnimation = new TranslateAnimation(
		        Animation.ABSOLUTE, screenWidth,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0
		);
		translateAnimation.setStartOffset(5000);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_intro_2_bot).startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}
 
			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					findViewById(R.id.next_3).setVisibility(View.VISIBLE);
				}

			}
		});
		
	}
	
	/**
	 * Last page: the background slides in, the left part enters at 3000 ms and the right at 5000.
	 * The play button appears in both orientations when the right part ends.
	 */
	public void onNext3(final View view) {
		view.setVisibility(View.GONE);
		try {
			soundManager.play(R.raw.tap);
		} catch (Exception e) {
		}
		findViewById(R.id.comix_intro_3).setVisibility(View.VISIBLE);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Animation translateAnimation = new
					TranslateAnimation(
					        Animation.ABSOLUTE, 0,
					        Animation.ABSOLUTE, -screenWidth - Game.dp2px(40),
					        Animation.ABSOLUTE, 0,
					        Animation.ABSOLUTE, 0
					);
			translateAnimation.setDuration(2000);
			translateAnimation.setInterpolator(new LinearInterpolator());
			translateAnimation.setFillAfter(true);
			findViewById(R.id.comix_intro_2).startAnimation(translateAnimation);
		}
		
		Animation translateAnimation = new
				TranslateAnimation(
				        Animation.ABSOLUTE, screenWidth  + Game.dp2px(40),
				        Animation.ABSOLUTE, 0,
				        Animation.ABSOLUTE, 0,
				        Animation.ABSOLUTE, 0
				);
		translateAnimation.setDuration(2000);
		translateAnimation.setInterpolator(new LinearInterpolator());
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_intro_3_bg).startAnimation(translateAnimation);
		
		translateAnimation = new TranslateAnimation(
		        Animation.ABSOLUTE, -screenWidth,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0
		);
		translateAnimation.setStartOffset(3000);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_intro_3_left).startAnimation(translateAnimation);
		
		translateAnimation = new TranslateAnimation(
		        Animation.ABSOLUTE, screenWidth,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0,
		        Animation.ABSOLUTE, 0
		);
		translateAnimation.setStartOffset(5000);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_intro_3_right).startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.play).setVisibility(View.VISIBLE);

			}
		});
		
	}

	public void onPlay(View view) {
		view.setVisibility(View.GONE);
		// commit() writes the flag at once, before finish(), so the game does not start the intro
		// again on later launches.
		preferences.edit().putBoolean("intro_showed", true).commit();
		finish();
	}
	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing, so back cannot skip
		// the intro.
		moveTaskToBack(true);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
}
