/*
 * Checks that WrappedContext.wrap takes the orientation from the stored "orientation" value,
 * storing one for the screen when none is there. It also checks that wrap picks a density bucket
 * from the screen's pixel length on one side, and that a launched Game applies both.
 */
package net.zallerex.weedfirm;

import android.content.pm.ActivityInfo;

import net.zallerex.weedfirm.util.WrappedContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/** Orientation and density, and WrappedContext's choice across screens. */
public class ScreenTest extends GameTestBase
{
  @Test
  @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
  public void tabletStartsInLandscapeWithTheBucketOfItsScreen()
  {
    Game game = launch(null);
    // With nothing stored, a tablet stores 2 and the game requests landscape.
    assertEquals(2, prefs.getInt("orientation", 0));
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
    // 1280 x 800 px in landscape: the 800 px side picks 1.5 / 240 over the screen's own 160
    assertEquals(240, game.getResources().getDisplayMetrics().densityDpi);
    assertEquals(1.5f, GameActivity.density, 0f);
  }

  @Test
  public void storedOrientationWinsAndTheScreenPicksTheBucket()
  {
    RuntimeEnvironment.setQualifiers("w360dp-h800dp-port-hdpi"); // a phone, 540 x 1200 px
    WrappedContext phone = WrappedContext.wrap(app, prefs);
    // With nothing stored, a portrait phone stores 1.
    assertEquals(1, prefs.getInt("orientation", 0));
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, phone.requestedOrientation);
    assertEquals(320, phone.getResources().getDisplayMetrics().densityDpi); // the 1200 px side
    assertEquals(2f, phone.getResources().getDisplayMetrics().density, 0f);

    prefs.edit().putInt("orientation", 2).commit();
    WrappedContext turned = WrappedContext.wrap(app, prefs);
    // A stored 2 wins over the portrait screen.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, turned.requestedOrientation);
    assertEquals(160, turned.densityBucket.densityDpi); // now the 540 px side
    assertEquals(2, prefs.getInt("orientation", 0));

    prefs.edit().putInt("orientation", 1).commit();
    // At mdpi each dp height equals that many px. The boundary between the 100 and 120 buckets
    // lies between 352 and 353 px, and 2817 px gives 720.
    int[][] heightToDpi = {{352, 100}, {353, 120}, {2817, 720}};
    for (int[] pair : heightToDpi)
    {
      RuntimeEnvironment.setQualifiers("w320dp-h" + pair[0] + "dp-port-mdpi");
      // The message names the height, so a failing pair can be identified.
      assertEquals(pair[0] + " px", pair[1], WrappedContext.wrap(app, prefs).densityBucket.densityDpi);
    }
  }
}
