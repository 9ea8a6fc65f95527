/*
 * Drives each misfortune the game can trigger and the two paid screens, checking both the stored
 * numbers and what the screens show. A loss test calls the game's trigger, builds the comic from
 * the intent the game then started, reads the changed preferences and finishes through
 * endsWithBack, which waits out the delay before the way back appears. The LapDance test builds
 * its activity on its own and clicks the dollar through two stages, turning the screen between
 * tips. turn and the text helper work on whatever controller or activity a test hands them.
 */
package net.zallerex.weedfirm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.thumbspire.weedfirmRP.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The four loss comics, the Warp screen and the LapDance screen; rules: the losses, unpaid warp, tips by stage, short cash.
public class ComicsTest extends GameTestBase
{
  @Before
  public void reset()
  {
    // The intro is marked as seen so a launch starts nothing but the comic a test asks for; the
    // police level fixes the xp target the Warp screen shows.
    prefs.edit().putBoolean(Game.INTRO_SHOWED, true).putInt("level", Levels.police.ordinal()).commit();
  }

  @Test
  public void abductionTakesXp()
  {
    prefs.edit().putInt("xp", 500).commit();
    Game game = launch(null);
    game.abduction();
    // The comic is built from the exact intent the game started, and setup runs its create, start
    // and resume, so the loss is already taken when the preferences are read.
    ActivityController<ComixAbduction> comic = Robolectric.buildActivity(ComixAbduction.class, shadowOf(game).getNextStartedActivity()).setup();
    int xp = prefs.getInt("xp", 0);
    // The loss is not a fixed amount: from 500 xp at most 100 goes, and it may be none at all.
    assertTrue(xp > 400 && xp <= 500);
    // turned, the comic is made again: it shows the same loss and takes no more
    turn(comic);
    assertEquals(xp, prefs.getInt("xp", 0));
    // The label shows the difference taken, e.g. 460 left gives "-40 xp".
    assertEquals("-" + (500 - xp) + " xp", text(comic.get(), R.id.bonus_xp));
    endsWithBack(comic.get(), R.id.back, 7);
  }

  @Test
  public void burglaryTakesTheDeskCashAndWeed()
  {
    prefs.edit().putInt("cash", 500).putInt("desk_cash", 120).putInt("weed", 30).putInt("desk_weed", 10).commit();
    Game game = launch(null);
    game.burglary();
    ComixBurglary comic = startNext(game, ComixBurglary.class);
    // Desk amounts are part of the totals: 500 - 120 = 380 cash and 30 - 10 = 20 weed.
    assertEquals(380, prefs.getInt("cash", 0));
    assertEquals(20, prefs.getInt("weed", 0));
    // Both keys are read with -1 as default, so the sum is zero only if both are stored as 0.
    assertEquals(0, prefs.getInt("desk_cash", -1) + prefs.getInt("desk_weed", -1));
    assertEquals("-120 cash", text(comic, R.id.bonus_cash));
    assertEquals("-10 weed", text(comic, R.id.bonus_weed));
    endsWithBack(comic, R.id.back, 3);
  }

  @Test
  public void policeConfiscateThePots()
  {
    // Slot 0 in state 3 and slot 1 as a bare pot both end as a stool.
    prefs.edit().putInt("p_state_0", 3).putInt("p_state_1", WeedItem.STATE_POT).commit();
    Game game = launch(null);
    game.police();
    assertEquals(WeedItem.STATE_STOOL, prefs.getInt("p_state_0", 0));
    assertEquals(WeedItem.STATE_STOOL, prefs.getInt("p_state_1", 0));
    endsWithBack(startNext(game, ComixPolice.class), R.id.back, 4);
  }

  @Test
  public void zombieEatsThePlantsButLeavesThePots()
  {
    prefs.edit().putInt("p_state_0", 3).putInt("p_state_1", WeedItem.STATE_POT).putInt("p_state_2", WeedItem.STATE_STOOL).commit();
    Game game = launch(null);
    game.zombie();
    // Slot 0 in state 3 and the bare pot both end as a pot, and the stool is left as it is.
    assertEquals(WeedItem.STATE_POT, prefs.getInt("p_state_0", 0));
    assertEquals(WeedItem.STATE_POT, prefs.getInt("p_state_1", 0));
    assertEquals(WeedItem.STATE_STOOL, prefs.getInt("p_state_2", 0));
    endsWithBack(startNext(game, ComixZombie.class), R.id.back, 4);
  }

  @Test
  public void warpShowsTheXpTargetAndItsPurchaseIsUnpaid()
  {
    prefs.edit().putInt("xp", 250).commit();
    Game game = launch(null);
    game.warp();
    Warp warp = startNext(game, Warp.class);
    assertEquals("250", text(warp, R.id.xp_value));
    // At the police level the target is that level's xp value.
    assertEquals(String.valueOf(Levels.police.xp), text(warp, R.id.xp_max));
    warp.findViewById(R.id.warp_button).performClick();
    idle(1);
    TextView error = ShadowDialog.getLatestDialog().findViewById(R.id.error);
    assertTrue(error.getText().toString().startsWith("Billing not available"));
    // The failed purchase grants nothing, so xp stays at 250.
    assertEquals(250, prefs.getInt("xp", 0));
    // With zero seconds endsWithBack expects the back button visible at once.
    endsWithBack(warp, R.id.btn_back, 0);
  }

  @Test
  public void lapDanceTipsJaneStageByStage()
  {
    prefs.edit().putInt("cash", 5000).putInt("xp", 0).putBoolean(Game.TUTORIAL_LAPDANCE, false).commit();
    // Built straight from its own intent, without a game; the tutorial flag stored as false lets
    // the hint show on this first visit.
    ActivityController<LapDance> controller = Robolectric.buildActivity(LapDance.class, new Intent(app, LapDance.class)).setup();
    LapDance dance = controller.get();
    String[] jane0 = app.getResources().getStringArray(R.array.jane_dance_0);
    String[] jane1 = app.getResources().getStringArray(R.array.jane_dance_1);
    assertEquals("Tip: 10", text(dance, R.id.tip));
    assertEquals(jane0[0], text(dance, R.id.tell));
    View dollar = dance.findViewById(R.id.dollar1);
    dollar.performClick();
    assertEquals(4990, prefs.getInt("cash", 0));
    assertEquals(1, prefs.getInt("xp", 0));
    assertEquals("-10 cash", text(dance, R.id.bonus_cash));
    assertEquals(jane0[1], text(dance, R.id.tell));
    // One paid tip moves the meter by 1/14 of its length.
    assertEquals(1f / 14, dance.meterPosition, 1e-6);
    // The first tip records the tutorial as done and hides its hint.
    assertTrue(prefs.getBoolean(Game.TUTORIAL_LAPDANCE, false));
    assertEquals(View.GONE, dance.findViewById(R.id.hint_lapdance).getVisibility());
    // turned, the dance keeps its step on the new layout, whose dollar pays on
    turn(controller);
    // The same instance after the change shows LapDance handles orientation and size itself
    // instead of being recreated, so its step survives; the dollar view is looked up again after
    // the change.
    assertSame(dance, controller.get());
    assertEquals(jane0[1], text(dance, R.id.tell));
    dollar = dance.findViewById(R.id.dollar1);
    for (int i = 1; i < 8; i++) dollar.performClick();
    // Eight tips of the first stage, one before the turn and seven after, cost 1180 in all, and
    // the eighth moves Jane to the second stage with a tip of 100.
    assertEquals(5000 - 1180, prefs.getInt("cash", 0));
    assertEquals("Tip: 100", text(dance, R.id.tip));
    assertEquals(jane1[0], text(dance, R.id.tell));
    for (int i = 0; i < 7; i++) dollar.performClick();
    // Seven tips of the second stage cost 2500 more, and after these fifteen tips the meter is
    // full at 1.
    assertEquals(5000 - 1180 - 2500, prefs.getInt("cash", 0));
    assertEquals(1f, dance.meterPosition, 1e-6);
    endsWithBack(dance, R.id.btn_back, 0);

    // a second visit starts again at the first stage, with no hint; short of cash the cash dialog opens
    prefs.edit().putInt("cash", 5).commit();
    // A fresh instance; the tip back at 10 shows the stage begins anew.
    dance = Robolectric.buildActivity(LapDance.class, new Intent(app, LapDance.class)).setup().get();
    assertEquals("Tip: 10", text(dance, R.id.tip));
    // The tutorial flag stored by the first visit keeps the hint from showing.
    assertNotEquals(View.VISIBLE, dance.findViewById(R.id.hint_lapdance).getVisibility());
    dance.findViewById(R.id.dollar1).performClick();
    // Cash of 5 is below the tip of 10, so the click takes nothing and opens the cash dialog
    // instead.
    assertEquals(5, prefs.getInt("cash", 0));
    assertTrue(dance.cash.isShowing());
  }

  /** Turns the device to landscape, a change of orientation and screen size. */
  private void turn(ActivityController<?> controller)
  {
    // "+land" adds landscape to the current qualifiers, so the resources' configuration now
    // reports the turn.
    RuntimeEnvironment.setQualifiers("+land");
    // Declaring both orientation and screen size changed lets the controller recreate the
    // activity, or call its onConfigurationChanged if it handles those changes.
    controller.configurationChange(app.getResources().getConfiguration(), app.getResources().getDisplayMetrics(),
      ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE);
  }

  /**
   * Checks the comic's way out: with a positive delay the back control must stay hidden, then show
   * after that many seconds; with zero it must show at once. Either way a click on it must finish
   * the activity.
   */
  private static void endsWithBack(Activity comic, int back, int seconds)
  {
    if (seconds > 0)
    {
      assertNotEquals(View.VISIBLE, comic.findViewById(back).getVisibility());
      idle(seconds);
    }
    assertEquals(View.VISIBLE, comic.findViewById(back).getVisibility());
    comic.findViewById(back).performClick();
    assertTrue(comic.isFinishing());
  }

  private static String text(Activity activity, int id)
  {
    // Throws if the id is missing or not a TextView, so a wrong id fails loudly.
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
