/*
 * Each test launches the game and opens the pause menu through openMenu: first it drains the intro
 * start, then it resets the dialog shadow, then it taps the view whose text contains "Menu". The
 * rotate and new-game tests end in System.exit. exits() turns that exit into a SecurityException,
 * so the tests can go on to check the restart alarm that assertRestartScheduled reads from the
 * alarm manager. The close test checks that the game's handler drops knockTask while the menu is
 * open and posts it again on each way of closing.
 */
package net.zallerex.weedfirm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.thumbspire.weedfirmRP.R;

import java.security.Permission;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Pause menu, New game keeping consent readable after the restart, and the menu's close hooks. */
public class PauseTest extends GameTestBase
{
  /**
   * Set anew for each test by openMenu.
   */
  private Game game;
  private Pause pause;

  @Before
  public void openMenu()
  {
    game = launch(null);
    // The start is drained so that later getNextStartedActivity calls see only what the menu
    // starts.
    shadowOf(game).getNextStartedActivity(); // the first start's intro comic
    // The reset means getLatestAlertDialog returns only dialogs that the test itself opens.
    ShadowAlertDialog.reset();
    tapMenu();
    // The tap has created the dialog, so the field is non-null here.
    pause = game.pauseDialog;
    assertTrue(pause.isShowing());
  }

  @Test
  public void menuItems()
  {
    assertEquals("v.1.0", ((TextView) pause.findViewById(R.id.version)).getText().toString());

    pause.findViewById(R.id.mute).performClick();
    assertTrue(prefs.getBoolean("mute", false));
    // Muting drives the sound manager's volume to exactly 0.
    assertEquals(0f, GameActivity.soundManager.getVolume(), 0f);
    pause.findViewById(R.id.mute).performClick();
    // The default is true, so reading false proves that the second tap stored false.
    assertFalse(prefs.getBoolean("mute", true));

    // Even with the intro marked as shown, the comics button starts the comic activity and leaves
    // it open.
    prefs.edit().putBoolean("intro_showed", true).commit();
    pause.findViewById(R.id.comics).performClick();
    assertFalse(startNext(game, ComixIntro.class).isFinishing());

    pause.findViewById(R.id.feedback).performClick();
    // The feedback button wraps the mail intent in a chooser, so the mail itself is read from the
    // chooser's EXTRA_INTENT.
    Intent chooser = shadowOf(game).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("message/rfc822", mail.getType());
    // Exactly one recipient address.
    assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    assertEquals("Weed Firm 1.0 Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  @Test
  public void achievementsAndLeaderboardsShowTheSignInError()
  {
    for (int button : new int[] {R.id.achievements, R.id.leaderboards})
    {
      // The reset inside the loop keeps the first button's dialog from satisfying the check on the
      // second.
      ShadowAlertDialog.reset();
      pause.findViewById(button).performClick();
      idle(1);
      AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
      assertNotNull(error);
      assertEquals(game.getString(R.string.signin_other_error), shadowOf(error).getMessage().toString());
      // The failed sign-in must clear the flag, or the next attempt would look busy.
      assertFalse(game.signInInProgress);
    }
  }

  @Test
  public void rotateStoresTheOtherOrientationAndRestarts()
  {
    assertEquals(1, prefs.getInt("orientation", 0)); // a phone starts in portrait
    // Rotating stores the other orientation and then exits the process with status 0.
    exits(() -> pause.findViewById(R.id.rotate).performClick());
    assertEquals(2, prefs.getInt("orientation", 0));
    assertRestartScheduled();
  }

  @Test
  public void newGameWipesAllButConsentAndRestarts()
  {
    prefs.edit().putBoolean("consent_given", true).putInt("cash", 777).commit();
    pause.findViewById(R.id.newgame).performClick();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(game.getString(R.string.new_game_message), shadowOf(confirm).getMessage().toString());
    // idle(0) runs inside exits, so an exit posted to the looper by the confirm button is caught
    // too.
    exits(() ->
    {
      confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      idle(0);
    });
    assertRestartScheduled();
    // the restarted process builds its SecurePreferences anew on the same default prefs
    SharedPreferences restarted = new SecurePreferences(app);
    assertTrue(restarted.getBoolean("consent_given", false));
    assertFalse(restarted.contains("cash"));
    assertFalse(restarted.contains("sessions"));
    assertFalse(restarted.contains("p_state_0"));
  }

  @Test
  public void everyCloseRunsTheHooksAndTheMenuOpensAgain()
  {
    assertFalse(game.handler.hasCallbacks(game.knockTask)); // an open menu pauses the knocks
    pause.findViewById(R.id.back).performClick();
    assertFalse(pause.isShowing());
    // Closing with the menu's back button posts knockTask again.
    assertTrue(game.handler.hasCallbacks(game.knockTask));

    tapMenu();
    assertTrue(pause.isShowing()); // shown again, not left hidden
    assertFalse(game.handler.hasCallbacks(game.knockTask));
    pause.onBackPressed(); // the system's back key
    assertFalse(pause.isShowing());
    assertTrue(game.handler.hasCallbacks(game.knockTask));
  }

  private void tapMenu()
  {
    ArrayList<View> menu = new ArrayList<>();
    // findViewsWithText matches the text as a case-insensitive substring; get(0) throws if no view
    // matches.
    game.getWindow().getDecorView().findViewsWithText(menu, "Menu", View.FIND_VIEWS_WITH_TEXT);
    menu.get(0).performClick();
  }

  private void assertRestartScheduled()
  {
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    // The restart is checked through the next alarm that the code scheduled.
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    assertNotNull(alarm);
    PendingIntent operation = alarm.operation;
    assertEquals(Game.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());
    // The pending intent must open Game as an activity, not broadcast to it.
    assertTrue(shadowOf(operation).isActivity());
  }

  /** Runs the action, which must end in System.exit, refused here so the JVM lives on. */
  private static void exits(Runnable action)
  {
    // The previous manager is kept so that the finally block can put it back.
    SecurityManager old = System.getSecurityManager();
    System.setSecurityManager(new SecurityManager()
    {
      // An empty permission check lets every other operation, including restoring the old manager,
      // go through.
      @Override
      public void checkPermission(Permission permission)
      {
      }

      @Override
      public void checkExit(int status)
      {
        // The message carries the exit status for the check below.
        throw new SecurityException("exit " + status);
      }
    });
    try
    {
      action.run();
      // fail throws AssertionError, which this catch does not take, so a missing exit fails the
      // test.
      fail("no System.exit");
    }
    catch (SecurityException expected)
    {
      // Only a normal exit with status 0 is accepted.
      assertEquals("exit 0", expected.getMessage());
    }
    finally
    {
      System.setSecurityManager(old);
    }
  }
}
