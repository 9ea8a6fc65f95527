/*
 * Tests the blackboard tasks. Each test seeds prefs, launches the game and reads the two current
 * tasks from Game.task1 and Game.task2 and from the room's chalk text. The first test completes a
 * task by tapping a pot and checks the strike-through, the XP and the shift of the remaining task
 * into the first slot. The second test marks tasks as done and checks that the refill skips them.
 * It also checks that only a current task pays XP and gets its done flag.
 */
package net.zallerex.weedfirm;

import android.graphics.Paint;
import android.widget.TextView;

import com.thumbspire.weedfirmRP.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Tasks; the rules of updateTasks (refill skipping done, unreachable and owned) and taskComplete. */
public class TasksTest extends GameTestBase
{
  @Test
  public void completingACurrentTaskStrikesItPaysItsXpAndBringsTheNext()
  {
    // With these values, a click on pot 0 completes the grow task, as the assertions below show.
    prefs.edit().putInt("level", 1).putInt("p_state_0", 8).commit();
    Game game = launch(null);
    assertTrue(chalk(game.roomScrollView.findViewById(R.id.task1)).startsWith(game.getString(R.string.task_grow)));
    assertTrue(chalk(game.roomScrollView.findViewById(R.id.task2)).startsWith(game.getString(R.string.task_sell)));
    ((WeedItem) game.weedScrollView.findViewWithTag("0")).potView.performClick();
    idle(1);
    TextView struck = game.blackboardDialog.findViewById(R.id.task1);
    assertTrue(game.blackboardDialog.isShowing());
    assertTrue(chalk(struck).startsWith(game.getString(R.string.task_grow)));
    assertTrue((struck.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    assertEquals(1 + 10, Game.getXP());
    // The sell task moves up to the first slot, and seed refills the second.
    assertEquals(Tasks.sell, Game.task1);
    assertEquals(Tasks.seed, Game.task2);
    assertTrue(chalk(game.roomScrollView.findViewById(R.id.task2)).startsWith(game.getString(R.string.task_seed)));
  }

  @Test
  public void refillSkipsDoneUnreachableAndOwnedTasksAndOnlyCurrentTasksPay()
  {
    // Five tasks are flagged as done, so the refill has to pass over all of them.
    prefs.edit().putInt("level", 5).putInt("p_state_0", -1).putBoolean("safe", true).putBoolean("ryan", true)
      .putBoolean("task_grow", true).putBoolean("task_sell", true).putBoolean("task_seed", true)
      .putBoolean("task_pot", true).putBoolean("task_gangsters", true).commit();
    Game game = launch(null);
    assertEquals(Tasks.joints, Game.task1);
    assertEquals(Tasks.safe, Game.task2);
    assertTrue(chalk(game.roomScrollView.findViewById(R.id.task1)).contains("1/17"));
    // seeds_1 is not a current task, so completing it gives no XP and sets no flag.
    game.taskComplete(Tasks.seeds_1);
    assertEquals(0, Game.getXP());
    assertFalse(prefs.getBoolean("task_seeds_1", false));
    game.taskComplete(Tasks.safe);
    assertEquals(50, Game.getXP());
    assertEquals(Tasks.joints, Game.task1);
    // After safe is done, the refill puts watering_1 into the free second slot, while joints stays
    // first.
    assertEquals(Tasks.watering_1, Game.task2);
  }

  /**
   * Returns the text shown on a blackboard task view.
   */
  private static String chalk(TextView view)
  {
    return view.getText().toString();
  }
}
