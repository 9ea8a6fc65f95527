/*
 * Ordered list of game levels, each pairing an xp value with a name string and an optional image.
 * Only intro has no image, so imageId is a nullable Integer. The xp values rise with declaration
 * order, from 30 for intro to 1000000 for end. fromInt maps an index to a level by ordinal with
 * clamping, and getAllLevels returns the same order as a fresh array.
 */
package net.zallerex.weedfirm;

import com.thumbspire.weedfirmRP.R;

public enum Levels
{
  intro(30, R.string.level_intro, null), 
  shop(100, R.string.level_shop, R.drawable.shop), 
  
  joints(150, R.string.level_joints, R.drawable.btn_rollajoint), 
  gangsters(200, R.string.level_gangsters, R.drawable.photo_jesus_jhamal), 
  fertilizers(300, R.string.level_fertilizers, R.drawable.fertilizer_0), 
  safe(400, R.string.level_safe, R.drawable.btn_buyasafe), 
  vinyl(500, R.string.level_vinyl, R.drawable.btn_buyaplayer), 
  bong(1000, R.string.level_bong, R.drawable.btn_buyabong), 
  police(1500, R.string.level_police, R.drawable.photo_mr_malone), 
  sofa(2000, R.string.level_sofa, R.drawable.photo_nancy), 
  shotgun(2500, R.string.level_shotgun, R.drawable.btn_buyashotgun), 
  
  alien(3000, R.string.level_alien, R.drawable.photo_alien), 
  jane(3500, R.string.level_jane, R.drawable.btn_lapdance), 
  vaporize(4000, R.string.level_vaporize, R.drawable.btn_buyavaporizer), 
  lion(4500, R.string.level_lion, R.drawable.customize_3), 
  panties(5000, R.string.level_panties, R.drawable.photo_sandy), 
  phone(9000, R.string.level_phone, R.drawable.btn_buyaphone), 
  
  end(1000000, R.string.level_end, R.drawable.c_intro_0_logo);
  
  public final Integer imageId;
  public final int stringId;
  public final int xp;
  
  private Levels(int xp, int stringId, Integer imageId) {
    this.xp = xp;
    this.stringId = stringId;
    this.imageId = imageId;
  }
  
  /**
   * Clamps the index to the valid ordinals: -3 gives intro, and 17 or 40 give end.
   */
  public static Levels fromInt(int level) {
    Levels[] values = values();
    
    if (level < 0) level = 0;
    if (level >= values.length) level = values.length - 1;
    
    return values[level];
  }
  
  /**
   * Builds a new array on each call, in declaration order, matching values().
   */
  public static Levels[] getAllLevels() {
    return new Levels[] { intro, shop, joints, gangsters, 
      fertilizers, safe, vinyl, bong, police, sofa, shotgun, 
      alien, jane, vaporize, lion, panties, phone, end };
  }
}
