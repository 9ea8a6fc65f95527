/*
 * Exercises the phone in the room and the Dealer dialog it opens. Stored visit counts and idle
 * time decide whether the phone rings; answering sets up the dialog's dealer and deal, whose
 * buttons then buy, hang up or halve the price, writing cash, weed and task flags.
 * Game.lastDealer, set here by a test, decides which dealer answers next.
 */
package net.zallerex.weedfirm;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.thumbspire.weedfirmRP.R;

import net.zallerex.weedfirm.Game.Dealers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The phone and the Dealer dialog; rules: when it rings, discount, hang up, short cash, dealers taking turns.
public class DealerTest extends GameTestBase
{
  @Before
  public void reset()
  {
    // Every test starts with the phone owned and its level reached, plenty of cash and no weed, so
    // the deal's weed can be read straight from the total.
    prefs.edit().putBoolean(Game.INTRO_SHOWED, true).putBoolean(Game.PHONE, true).putInt("level", Levels.phone.ordinal())
      .putInt("cash", 10000).putInt("weed", 0).commit();
  }

  @Test
  public void ownedPhoneRingsAndTheDealerSellsWeed()
  {
    // The two task keys make answering and dealing count as tasks.
    prefs.edit().putInt(Game.DEALER_VISITS, 55).putString("current_task1", "phone_answer").putString("current_task2", "phone_deal").commit();
    Game game = launch(null);
    View phone = game.findViewById(R.id.phone);
    // With 55 visits stored, three seconds are enough for the phone to become enabled and ring.
    idle(3);
    assertTrue(phone.isEnabled());
    assertTrue(played(R.raw.phone_ring));
    phone.performClick();
    // Answering sets up the game's dialog, its name taken from the first dealer string, and its
    // deal.
    Dealer dealer = game.dealerDialog;
    assertTrue(dealer.isShowing());
    assertTrue(prefs.getBoolean("task_phone_answer", false));
    assertEquals(dealer.dealerStrings[0], text(dealer, R.id.name));
    Deal deal = dealer.deal;
    assertEquals(deal.cash + " cash", text(dealer, R.id.deal_cash));
    dealer.findViewById(R.id.btn_deal).performClick();
    // Buying moves the deal's cash out and its weed in; since weed started at 0 the total equals
    // deal.weed.
    assertEquals(10000 - deal.cash, prefs.getInt("cash", 0));
    assertEquals(deal.weed, prefs.getInt("weed", 0));
    assertTrue(prefs.getBoolean("task_phone_deal", false));
    assertTrue(played(R.raw.phone_deal));
    assertFalse(dealer.isShowing());
  }

  /** A wide screen, so the phone is in view for a finger. */
  @Test
  @Config(qualifiers = "w1280dp-h720dp-land")
  public void phoneRulesDiscountHangUpShortCashAndTurns()
  {
    prefs.edit().putInt(Game.DEALER_VISITS, 0).putInt("cash", 100).putString("current_task1", "phone_discount").commit();
    Game game = launch(null);
    View phone = game.findViewById(R.id.phone);
    Dealer dealer = game.dealerDialog;
    // tap goes through the window, so the phone must be on screen to react; before any ring it
    // does nothing.
    tap(game, phone); // before its first ring the phone is silent
    assertFalse(dealer.isShowing());
    idle(6);
    // With no visits stored, six seconds bring no ring.
    assertFalse(phone.isEnabled());

    // short of cash: the deal is refused, the call stays, the cash dialog opens
    prefs.edit().putInt(Game.DEALER_VISITS, 57).commit();
    idle(6);
    // The last dealer is set, so the call that follows goes to the other one.
    Game.lastDealer = Dealers.mr_canabini;
    phone.performClick();
    assertEquals(Dealers.big_roy, dealer.dealer);
    // 100 cash falls short of this deal.
    dealer.findViewById(R.id.btn_deal).performClick();
    assertEquals(100, prefs.getInt("cash", 0));
    assertTrue(dealer.isShowing());
    assertTrue(game.cash.isShowing());
    game.cash.hide();
    dealer.findViewById(R.id.btn_hangup).performClick();
    assertTrue(played(R.raw.phone_hangup));
    assertFalse(dealer.isShowing());
    // The refused deal and the hang-up leave weed at 0.
    assertEquals(0, prefs.getInt("weed", -1));

    // the next call is the other dealer; a discount halves the price
    prefs.edit().putInt("cash", 10000).putInt(Game.DEALER_VISITS, 57).commit();
    idle(6);
    phone.performClick();
    // After big_roy the turn passes back to mr_canabini.
    assertEquals(Dealers.mr_canabini, dealer.dealer);
    // Integer half, e.g. 301 becomes 150.
    int price = dealer.deal.cash / 2;
    View discount = dealer.findViewById(R.id.btn_discount);
    discount.performClick();
    // The discount can be taken once: its button goes.
    assertEquals(View.GONE, discount.getVisibility());
    assertEquals(price + " cash", text(dealer, R.id.deal_cash));
    dealer.findViewById(R.id.btn_deal).performClick();
    assertEquals(10000 - price, prefs.getInt("cash", 0));
    assertTrue(prefs.getBoolean("task_phone_discount", false));
  }

  /** A finger's tap on the view's centre, through the game's window. */
  private static void tap(Game game, View view)
  {
    int[] at = centre(view);
    // Down and up share the down time and are 50 ms apart, a short tap; the idle lets the click
    // the view posts on the up run.
    long t = SystemClock.uptimeMillis();
    touch(game, MotionEvent.ACTION_DOWN, t, t, at);
    touch(game, MotionEvent.ACTION_UP, t, t + 50, at);
    idle(1);
  }

  private static boolean played(int sound)
  {
    // Robolectric's SoundPool shadow records each resource played through the game's sound
    // manager.
    return shadowOf(GameActivity.soundManager.soundPool).wasResourcePlayed(sound);
  }

  private static String text(Dealer dealer, int id)
  {
    return ((TextView) dealer.findViewById(id)).getText().toString();
  }
}
