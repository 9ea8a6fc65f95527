package net.zallerex.weedfirm;

import android.view.View;

import com.thumbspire.weedfirmRP.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Growing; the rules of WeedItem's tick: stage intervals, water use per pot, pot 2, drying. */
public class GrowTest extends GameTestBase
{
  /** Seed type 2 with fertilizer 1 at level 1: a stage every 50000 / 3 ms. */
  private static final int STAGE = 16666;
  private static final long AGO = 40000;
  private long slack;

  @Test
  public void plantWaterFertilizeCutAndRemoveAPot()
  {
    prefs.edit().putInt("p_state_1", -1).putInt("seeds_0", 2).putInt("fertilizer_0", 1).putInt("watering_3", 1)
      .putInt("p_state_2", 8).putInt("p_weed_type_2", 1).commit();
    Game game = launch(null);
    WeedItem pot = slot(game, 1), plant = slot(game, 0), ripe = slot(game, 2);
    pot.potView.performClick();
    assertEquals(View.VISIBLE, pot.findViewById(R.id.seeds_holder).getVisibility());
    pot.findViewById(R.id.seeds_0).performClick();
    idle(2);
    assertEquals(1, prefs.getInt("seeds_0", 0));
    assertEquals(1, prefs.getInt("p_state_1", 0));
    // the default can adds 2; the selected full can fills to 10, then the selection falls back
    plant.potView.performClick();
    idle(1);
    assertEquals(2, prefs.getInt("p_water_0", 0));
    assertEquals(9, prefs.getInt("watering_0", 0));
    game.findViewById(R.id.watering_3).performClick();
    plant.potView.performClick();
    idle(1);
    assertEquals(10, prefs.getInt("p_water_0", 0));
    assertEquals(0, prefs.getInt("watering_3", -1));
    assertEquals("watering_0", prefs.getString("selected_watering", ""));
    // a full plant offers the fertilizers
    plant.potView.performClick();
    plant.findViewById(R.id.fertilizer_0).performClick();
    idle(2);
    assertEquals(0, prefs.getInt("p_fertilizer_type_0", -1));
    assertEquals(0, prefs.getInt("fertilizer_0", -1));
    // cut: seed type 1 yields 15 weed, 1 xp, and the grow task pays 10
    ripe.potView.performClick();
    idle(1);
    assertEquals(-1, prefs.getInt("p_state_2", 0));
    assertEquals(15, Game.getWeed());
    assertEquals(11, Game.getXP());
    assertTrue(prefs.getBoolean("task_grow", false));
    ripe.stoolView.performClick();
    ripe.findViewById(R.id.sure_button).performClick();
    assertEquals(-2, prefs.getInt("p_state_2", 0));
    ripe.stoolView.performClick();
    assertTrue(Shop.isShowing);
    assertEquals("pots", game.shopDialog.tabHost.getCurrentTabTag());
  }

  @Test
  public void plantsGrowByWholeIntervalsWhileWateredAndPotsDrainAtTheirOwnRate()
  {
    prefs.edit().putInt("level", 1).commit();
    plant(0, 1, 0, 10);
    plant(1, 1, 1, 10);
    plant(2, 1, 2, 0);
    plant(3, 1, 0, 0);
    plant(4, 7, 0, 10);
    plant(5, 1, 0, 1);
    launchGrowing();
    assertAfter("p_state_0", 1, 1, STAGE);
    assertAfter("p_water_0", 10, -1, STAGE / 2);
    assertAfter("p_state_1", 1, 1, STAGE);
    assertAfter("p_water_1", 10, -1, STAGE);
    // pot 2 never dries; a dry plant in another pot stops; stage 8 is the last
    assertAfter("p_state_2", 1, 1, STAGE);
    assertEquals(0, prefs.getInt("p_water_2", -1));
    assertEquals(1, prefs.getInt("p_state_3", 0));
    assertEquals(8, prefs.getInt("p_state_4", 0));
    // a plant whose water ran out half a stage in grew no further
    assertEquals(1, prefs.getInt("p_state_5", 0));
    assertEquals(0, prefs.getInt("p_water_5", -1));
  }

  @Test
  public void aDryPlantWithNoCanAsksToBuyAndOnceWateredGoesOnFromWhereItStopped()
  {
    prefs.edit().putInt("level", 1).commit();
    plant(0, 2, 0, 0);
    Game game = launchGrowing();
    WeedItem dry = slot(game, 0);
    dry.potView.performClick();
    assertEquals(View.VISIBLE, dry.findViewById(R.id.buy_water_button).getVisibility());
    assertEquals(0, prefs.getInt("p_water_0", -1));
    prefs.edit().putInt("watering_1", 1).putString("selected_watering", "watering_1").commit();
    dry.potView.performClick();
    idle(1);
    assertEquals(5, prefs.getInt("p_water_0", 0));
    assertEquals(2, prefs.getInt("p_state_0", 0));
    assertEquals(0, prefs.getInt("watering_1", -1));
  }

  private static WeedItem slot(Game game, int slot)
  {
    return game.weedScrollView.findViewWithTag(String.valueOf(slot));
  }

  /** A type 2 plant with fertilizer 1, whose stage and water were last counted AGO ms before now. */
  private void plant(int slot, int stage, int pot, int water)
  {
    long then = System.currentTimeMillis() - AGO;
    prefs.edit().putInt("p_state_" + slot, stage).putLong("p_state_time_" + slot, then).putInt("p_pot_type_" + slot, pot)
      .putInt("p_water_" + slot, water).putLong("p_water_time_" + slot, then).putInt("p_weed_type_" + slot, 2)
      .putInt("p_fertilizer_type_" + slot, 1).commit();
  }

  /** Launches and keeps how long the launch took, by which the plants' elapsed time may exceed AGO. */
  private Game launchGrowing()
  {
    long start = System.currentTimeMillis();
    Game game = launch(null);
    slack = System.currentTimeMillis() - start;
    return game;
  }

  /** The stored value moved by step for each whole interval in the elapsed time, which lies in [AGO, AGO + slack]. */
  private void assertAfter(String key, int start, int step, int interval)
  {
    int least = start + step * (int) (AGO / interval), most = start + step * (int) ((AGO + slack) / interval);
    int value = prefs.getInt(key, -9);
    assertTrue(key + " = " + value, value >= Math.min(least, most) && value <= Math.max(least, most));
  }
}
