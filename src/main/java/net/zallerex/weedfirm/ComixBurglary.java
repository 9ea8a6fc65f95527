/*
 * Shows a burglary comic that takes the cash and weed left on the desk away from the player's
 * totals. onCreate picks a layout for the orientation and shows the desk amounts as losses. It
 * subtracts them from Game's cash and weed and sets both desk values to zero. Then it slides three
 * panels in from alternating sides. When the last panel ends, the back button and the loss label
 * appear. The labels must read the desk values before they are zeroed.
 */
package net.zallerex.weedfirm;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

import com.thumbspire.weedfirmRP.R;

public class ComixBurglary extends GameActivity {
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		try {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.comix_burglary_sw600dp);
			} else {
				setContentView(R.layout.comix_burglary);
			}
		} catch (Exception e) {
			finishWithError(R.string.bitmap_error);
			return;
		}
		soundManager.play(R.raw.burglary);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundManager.play(R.raw.tap);
				finish();

			}
		});
		
		TextViewNormal bonusCashTV = (TextViewNormal) findViewById(R.id.bonus_cash);
		// The desk totals are read here, before they are cleared below; doing it after the clear
		// would show zero.
		bonusCashTV.setText("-" + Game.getDeskCash() + " cash");
		TextViewNormal bonusWeedTV = (TextViewNormal) findViewById(R.id.bonus_weed);
		bonusWeedTV.setText("-" + Game.getDeskWeed() + " weed");
		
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
		
		// For example, cash 500 with 120 on the desk leaves cash 380 and desk 0. Zeroing the desk
		// afterwards means a second pass would take nothing.
		Game.setCash(Game.getCash() - Game.getDeskCash());
		Game.setWeed(Game.getWeed() - Game.getDeskWeed());
		Game.setDeskCash(0);
		Game.setDeskWeed(0);
		
		// 10 dp in pixels; a density of 2.0 gives 20 px.
		int pcOffset = (int) (10 * getResources().getDisplayMetrics().density);
		
		int screen_w = getResources().getDisplayMetrics().widthPixels;
		
		// vertical positions of the second and third panels, stacked below the first
		int pc_0_offset = pcOffset;
		// The compound += casts the float sum back to int and drops the fraction. For example, 20
		// px plus a 300 px minimum height times 0.6 gives 200.
		pc_0_offset += getResources().getDrawable(R.drawable.c_burglary_0).getMinimumHeight() * 0.6f;
		int pc_1_offset = pcOffset;
		// Same rule with a 0.64 factor, so a 250 px drawable with a 20 px margin gives 180.
		pc_1_offset += getResources().getDrawable(R.drawable.c_burglary_1).getMinimumHeight() * 0.64f;
		
		// Each panel starts one full screen width off to the side and slides to 0. The start
		// delays are 1000, 1500 and 2000 ms, and fillAfter keeps each panel in its final place.
		Animation translateAnimation = new TranslateAnimation(-screen_w, 0, 0, 0);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new BounceInterpolator());
		translateAnimation.setStartOffset(1000);
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_burglary_0).startAnimation(translateAnimation);
		
		// The Y from and to values are equal, so this panel is drawn shifted down by pc_0_offset
		// for the whole animation. The shift is applied when drawing, not in the layout.
		translateAnimation = new TranslateAnimation(screen_w, 0, pc_0_offset, pc_0_offset);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(new BounceInterpolator());
		translateAnimation.setStartOffset(1500);
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_burglary_1).startAnimation(translateAnimation);
		
		
		
		// The third panel is drawn below both others, at the sum of the two offsets (200 + 180 =
		// 380 px in the examples above).
		translateAnimation = new TranslateAnimation(-screen_w, 0, pc_0_offset + pc_1_offset, pc_0_offset + pc_1_offset);
		translateAnimation.setDuration(500);
		translateAnimation.setInterpolator(new BounceInterpolator());
		translateAnimation.setStartOffset(2000);
		translateAnimation.setFillAfter(true);
		findViewById(R.id.comix_burglary_2).startAnimation(translateAnimation);
		// This animation ends at about 2500 ms. It reveals the back button, shows the loss label
		// and plays the pay sound.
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
				findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
				findViewById(R.id.bonus_holder).setVisibility(View.VISIBLE);
				soundManager.play(R.raw.pay);

			}
		});
		
		
		
	}
}
