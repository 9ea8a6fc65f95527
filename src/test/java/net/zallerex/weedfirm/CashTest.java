/*
 * Each test drives Game through the GameTestBase helpers: launch or started gives the activity,
 * buttons in the cash dialog are clicked, idle lets posted work run, and the result is read from
 * Game.getCash, the prefs, the last popup text and the last recorded event. Share and video
 * rewards are credited only when the game resumes, so those tests keep the ActivityController and
 * run pause then resume.
 */
package net.zallerex.weedfirm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.thumbspire.weedfirmRP.R;

import net.zallerex.weedfirm.freebie.Freebie;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The cash dialog: packs to an unpaid purchase, the 50off variants, share and video for cash.
public class CashTest extends GameTestBase
{
  @Test
  public void aPackStartsAPurchaseThatTheUnpaidStoreRefuses()
  {
    Game game = launch(null);
    game.onCash(null);
    assertTrue(game.cash.isShowing());
    game.cash.findViewById(R.id.btn_cash10k).performClick();
    // Billing is not available under test, so the purchase fails with a popup that names the
    // pack's SKU, and no cash is added.
    assertEquals("Billing not available (cash_10k_499). Try later.", popupText());
    assertEquals(0, Game.getCash());
  }

  @Test
  public void aFiftyOffLinkSwitchesThePacksUntilTheNextStart()
  {
    // Launching with the /50off path opens the cash dialog at once, stores the 50off flag and
    // swaps the pack buttons to their 50off images and SKUs.
    Game game = launch("/50off");
    assertTrue(game.cash.isShowing());
    assertTrue(prefs.getBoolean("50off", false));
    assertEquals(R.drawable.btn_cash1000k_50off,
      shadowOf(((android.widget.ImageButton) game.cash.findViewById(R.id.btn_cash1000k)).getDrawable()).getCreatedFromResId());
    game.cash.findViewById(R.id.btn_cash1000k).performClick();
    assertEquals("Billing not available (cash_1000k_50off). Try later.", popupText());
    // A launch without the path sets 50off back to false.
    launch(null);
    assertFalse(prefs.getBoolean("50off", false));
  }

  @Test
  public void aShareIsPaidOnResumeTenADay()
  {
    ActivityController<Game> controller = started(null);
    Game game = controller.get();
    while (shadowOf(game).getNextStartedActivity() != null) ; // the intro comic
    // without an app that can share, nothing happens
    game.onCash(null);
    // No activity resolves a text/plain ACTION_SEND yet, so getShareChooser returns null and no
    // unpaid share is counted.
    game.cash.findViewById(R.id.btn_share).performClick();
    idle(1);
    assertEquals(0, prefs.getInt(Freebie.SHARE_FOR_CASH.unpaidCountKey, 0));
    // the host has one
    ResolveInfo sharer = new ResolveInfo();
    sharer.activityInfo = new ActivityInfo();
    sharer.activityInfo.packageName = "com.example.share";
    sharer.activityInfo.name = "Share";
    // Registers a resolver for the same intent that getShareChooser queries, so the chooser can
    // now be built and started.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
    game.cash.findViewById(R.id.btn_share).performClick();
    idle(1);
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivity().getAction());
    assertEquals(0, Game.getCash());
    // Until the pause and resume the share has paid nothing; resume credits 100 and shows
    // got_cash.
    controller.pause().resume();
    assertEquals(100, Game.getCash());
    assertEquals(app.getString(R.string.got_cash, 100), popupText());
    assertNotNull(lastEvent("share"));
    // the eleventh share within a day is refused with a popup
    prefs.edit().putLong(Freebie.SHARE_FOR_CASH.shownCountKey, 10).commit();
    game.cash.findViewById(R.id.btn_share).performClick();
    idle(1);
    assertEquals(app.getString(R.string.share_limit), popupText());
    assertNull(shadowOf(game).getNextStartedActivity());
  }

  @Test
  public void aVideoPaysTwoHundredOnResume()
  {
    ActivityController<Game> controller = started(null);
    Game game = controller.get();
    game.onCash(null);
    game.cash.findViewById(R.id.btn_video).performClick();
    idle(1);
    // The video button closes the cash dialog; the 200 arrives only on resume, as with sharing.
    assertFalse(game.cash.isShowing());
    assertEquals(0, Game.getCash());
    controller.pause().resume();
    assertEquals(200, Game.getCash());
    assertEquals(app.getString(R.string.got_cash, 200), popupText());
    assertEquals(200, lastEvent("videoRewardAwarded").getParams().get("virtualCurrencyAmount"));
  }
}
