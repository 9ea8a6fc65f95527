package net.zallerex.weedfirm;

import com.thumbspire.weedfirmRP.R;

/**
 * Levels in ascending xp order. The declaration order is the level number that fromInt uses, so
 * reordering changes saved levels.
 */
public enum Levels
{
  /**
   * intro has no image, so imageId can be null.
   */
  intro(30, R.string.level_intro, null), 
  shop(100, R.string.level_shop, Integer.valueOf(R.drawable.shop)), 
  
  joints(150, R.string.level_joints, Integer.valueOf(R.drawable.btn_rollajoint)), 
  gangsters(200, R.string.level_gangsters, Integer.valueOf(R.drawable.photo_jesus_jhamal)), 
  fertilizers(300, R.string.level_fertilizers, Integer.valueOf(R.drawable.fertilizer_0)), 
  safe(400, R.string.level_safe, Integer.valueOf(R.drawable.btn_buyasafe)), 
  vinyl(500, R.string.level_vinyl, Integer.valueOf(R.drawable.btn_buyaplayer)), 
  bong(1000, R.string.level_bong, Integer.valueOf(R.drawable.btn_buyabong)), 
  police(1500, R.string.level_police, Integer.valueOf(R.drawable.photo_mr_malone)), 
  sofa(2000, R.string.level_sofa, Integer.valueOf(R.drawable.photo_nancy)), 
  shotgun(2500, R.string.level_shotgun, Integer.valueOf(R.drawable.btn_buyashotgun)), 
  
  alien(3000, R.string.level_alien, Integer.valueOf(R.drawable.photo_alien)), 
  jane(3500, R.string.level_jane, Integer.valueOf(R.drawable.btn_lapdance)), 
  vaporize(4000, R.string.level_vaporize, Integer.valueOf(R.drawable.btn_buyavaporizer)), 
  lion(4500, R.string.level_lion, Integer.valueOf(R.drawable.customize_3)), 
  panties(5000, R.string.level_panties, Integer.valueOf(R.drawable.photo_sandy)), 
  phone(9000, R.string.level_phone, Integer.valueOf(R.drawable.btn_buyaphone)), 
  
  end(1000000, R.string.level_end, Integer.valueOf(R.drawable.c_intro_0_logo));
  
  public final Integer imageId;
  public final int stringId;
  public final int xp;
  
  private Levels(int xp, int stringId, Integer imageId) {
    this.xp = xp;
    this.stringId = stringId;
    this.imageId = imageId;
  }
  
  public static Levels fromInt(int level) {
    Levels[] values = values();
    
    // Out-of-range levels are clamped: fromInt(-5) gives intro and fromInt(99) gives end.
    if (level < 0) level = 0;
    if (level >= values.length) level = values.length - 1;
    
    return values[level];
  }
  
  public static Levels[] getAllLevels() {
    // Must list the constants in the same order as the declaration.
    return new Levels[] { intro, shop, joints, gangsters, 
      fertilizers, safe, vinyl, bong, police, sofa, shotgun, 
      alien, jane, vaporize, lion, panties, phone, end };
  }
}
