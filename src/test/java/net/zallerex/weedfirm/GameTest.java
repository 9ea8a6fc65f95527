/*
 * Starts the game from stored preferences and drives its room by clicks and by finger drags sent
 * through the window, checking preferences, views and the level. Each drag idles first so the
 * window is laid out, and animations are stepped frame by frame because the choreographer is
 * paused. Game.transaction is called directly to check refusals and the level up, which waits
 * until open dialogs close.
 */
package net.zallerex.weedfirm;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.thumbspire.weedfirmRP.R;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, desk and safe, vinyl, level up, daily bonus; the rules of Game.transaction. */
public class GameTest extends GameTestBase
{
  @Before
  public void framesWaitForTheClock()
  {
    // else each frame moves the clock on, and the level-up's endless smoke holds idle() forever
    ShadowChoreographer.setPaused(true);
  }

  @Test
  public void firstStartSeedsSlotZeroOpensTheIntroAndShowsTheStoredValues()
  {
    // No intro flag is stored, so this is a first start; these values are what the counters must
    // show.
    prefs.edit().putInt("cash", 1234).putInt("weed", 56).putInt("xp", 7).putInt("level", 1).commit();
    Game game = launch(null);
    // Seeding gives slot 0 state 1 and 10 waterings, and counts the session.
    assertEquals(1, prefs.getInt("p_state_0", -3));
    assertEquals(10, prefs.getInt("watering_0", 0));
    assertEquals(1, prefs.getInt("sessions", 0));
    assertEquals(ComixIntro.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    assertEquals("1234", text(game, R.id.cash_value));
    assertEquals("56", text(game, R.id.weed_value));
    assertEquals("7", text(game, R.id.xp_value));
    // At level 1 the xp target shown is 100.
    assertEquals("100", text(game, R.id.xp_max));
    assertEquals("level 1", text(game, R.id.level));
    // no daily bonus on the first day, only its stamp
    assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof Popup));
    // On the first day only the bonus time is stamped.
    assertTrue(prefs.getLong("last_bonus", 0) > 0);
  }

  @Test
  public void deskCashDraggedOntoTheSafeIsPutAway()
  {
    prefs.edit().putInt("level", 5).putBoolean("safe", true).putInt("cash", 500).putInt("desk_cash", 500)
      .putString("current_task1", "safe").commit();
    Game game = launch(null);
    drag(game, R.id.desk_cash_holder, R.id.safe);
    assertEquals(0, prefs.getInt("desk_cash", -1));
    // Desk cash is already part of the total, so putting it away leaves cash at 500 and only
    // clears the desk.
    assertEquals(500, prefs.getInt("cash", 0));
    assertTrue(prefs.getBoolean("task_safe", false));
    assertTrue(prefs.getBoolean("tutorial_safe", false));
    assertEquals(View.GONE, game.findViewById(R.id.hint_safe).getVisibility());
  }

  /** A wide screen, so the box and the player are both in view without scrolling. */
  @Test
  @Config(qualifiers = "w1280dp-h720dp-land")
  public void aRecordDroppedOnThePlayerPlaysItsTrackWhichSetsTheXpMultiplier()
  {
    // Every track reports a 60-second length, so the record's effect can be waited out.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    prefs.edit().putInt("level", 6).putBoolean("player", true).putBoolean("box", true).commit();
    Game game = launch(null);
    game.findViewById(R.id.box).performClick();
    // With no records stocked, the box shows its empty view.
    assertEquals(View.VISIBLE, game.findViewById(R.id.no_vinyl).getVisibility());
    drag(game, R.id.box, R.id.box);
    prefs.edit().putInt("vinyl_1", 2).commit();
    game.findViewById(R.id.box).performClick();
    assertEquals(View.VISIBLE, game.findViewById(R.id.vinyl_holder).getVisibility());
    // Record 0 has no copies, so its slot is hidden; record 1 shows its count of 2.
    assertEquals(View.GONE, game.findViewById(R.id.vinyl_0).getVisibility());
    assertEquals("2", text(game, R.id.vinyl_1));
    drag(game, R.id.vinyl_1, R.id.player);
    // Playing uses up one copy, 2 to 1.
    assertEquals(1, prefs.getInt("vinyl_1", 0));
    assertEquals(R.raw.theme_raggae, GameActivity.soundManager.currentVinyl);
    assertTrue(GameActivity.soundManager.musicPlayer.isPlaying());
    // While the track plays, xp is tripled: 1 becomes 3.
    assertEquals(3, Game.getMultipliedXP(1));
    idle(61);
    // Past the 60 seconds the multiplier is back to 1.
    assertEquals(1, Game.getMultipliedXP(1));
  }

  @Test
  public void xpReachingTheCapPlaysTheLevelUpSceneUntilTheJointIsTapped()
  {
    // 29 xp, the grow task done and slot 0 in state 8; a click on slot 0's pot brings xp to the
    // cap.
    prefs.edit().putInt("xp", 29).putBoolean("task_grow", true).putInt("p_state_0", 8).commit();
    Game game = launch(null);
    ((WeedItem) game.weedScrollView.findViewWithTag("0")).potView.performClick();
    idle(3);
    // The level goes from 0 to 1 and xp restarts at 0.
    assertEquals(1, prefs.getInt("level", 0));
    assertEquals(0, prefs.getInt("xp", -1));
    View joint = game.findViewById(R.id.mj_joint);
    assertEquals(View.VISIBLE, joint.getVisibility());
    assertEquals(View.VISIBLE, game.findViewById(R.id.mj_smoke).getVisibility());
    assertEquals(game.getString(Levels.shop.stringId), text(game, R.id.mj_hint_text));
    // The scene runs six seconds of frames before the tap and three after it, so its animations
    // can end.
    frames(6);
    joint.performClick();
    frames(3);
    assertEquals(View.GONE, joint.getVisibility());
    assertEquals(View.GONE, game.findViewById(R.id.mj_smoke).getVisibility());
  }

  @Test
  public void aDayAfterTheLastBonusARandomItemIsGrantedAndShownInAPopup()
  {
    // Slot 0 at -1 and the last bonus 25 hours ago, more than a day.
    prefs.edit().putInt("p_state_0", -1).putLong("last_bonus", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
    Game game = launch(null);
    // The bonus popup is picked from all shown dialogs rather than taken as the latest one.
    Dialog popup = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof Popup).findFirst().get();
    assertTrue(popup.isShowing());
    assertEquals(game.getString(R.string.daily_bonus), text(popup, R.id.bonus));
    String title = text(popup, R.id.title);
    // The item is found by its shown title among all shop items.
    ShopItem item = Arrays.stream(ShopItems.ALL).filter(i -> game.getString(i.titleId).equals(title)).findFirst().get();
    // Each kind of item is stored differently: pots fill slot 1 with -1, watering_2 gives slot 1
    // six waterings, and the others set their own sku key to 1.
    if (item.sku.startsWith("pots")) assertEquals(-1, prefs.getInt("p_state_1", -3));
    else if (item.sku.equals("watering_2")) assertEquals(6, prefs.getInt("watering_1", 0));
    else assertEquals(1, prefs.getInt(item.sku, 0));
    // The stamp is renewed to the current time.
    assertTrue(prefs.getLong("last_bonus", 0) > System.currentTimeMillis() - 3600 * 1000L);
  }

  @Test
  public void transactionRefusesWhatCannotBePaidAndLevelsUpAtTheCapOnceNoDialogIsOpen()
  {
    prefs.edit().putInt("cash", 100).putInt("weed", 5).putInt("p_state_0", -1).commit();
    Game game = launch(null);
    // 101 cash is one more than the 100 held: refused, and the cash dialog opens.
    assertFalse(game.transaction(9, -101, 0, "Main"));
    assertTrue(game.cash.isShowing());
    // 6 weed against the 5 held: refused with the not-enough-weed popup.
    assertFalse(game.transaction(9, 0, -6, "Main"));
    assertEquals(game.getString(R.string.not_enough_weed), text(ShadowDialog.getLatestDialog(), R.id.ok));
    assertEquals(100, Game.getCash());
    assertEquals(5, Game.getWeed());
    // Refusals change nothing, xp included.
    assertEquals(0, Game.getXP());
    assertTrue(game.transaction(40, -100, -5, "Main"));
    assertEquals(0, Game.getCash());
    assertEquals(0, Game.getWeed());
    // The 40 xp stop at the intro level's cap.
    assertEquals(Levels.intro.xp, Game.getXP());
    idle(3);
    // The level up waits while the cash dialog is open.
    assertEquals(0, Game.getLevel());
    game.cash.findViewById(R.id.btn_back).performClick();
    idle(3);
    // Once it closes, the level rises to 1 and xp restarts at 0.
    assertEquals(1, Game.getLevel());
    assertEquals(0, Game.getXP());
  }

  /** Presses on one view's centre, moves to the other's and lifts there, as a finger dragging in the room's window. */
  private static void drag(Game game, int fromId, int toId)
  {
    // The window must be laid out first, or the centres read from it are not where the views are
    // drawn.
    idle(1);
    int[] from = centre(game.findViewById(fromId)), to = centre(game.findViewById(toId));
    long t = SystemClock.uptimeMillis();
    touch(game, MotionEvent.ACTION_DOWN, t, t, from);
    touch(game, MotionEvent.ACTION_MOVE, t, t + 50, to);
    // All three events share one down time t; the move comes at +50 ms and the lift at +100 ms.
    touch(game, MotionEvent.ACTION_UP, t, t + 100, to);
    idle(1);
  }

  /** Lets time pass a frame at a time, so that animations run and end. */
  private static void frames(int seconds)
  {
    // Each step is 16 ms, 60 steps to a second: frames(6) is 360 steps, 5.76 seconds of clock.
    for (int frame = 0; frame < seconds * 60; frame++) ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
  }

  private static String text(Activity activity, int id)
  {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static String text(Dialog dialog, int id)
  {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }
}
