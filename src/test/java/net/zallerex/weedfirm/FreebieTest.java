/*
 * Checks when the freebie manager shows an interstitial and pays rewarded videos, with limits set
 * directly in preferences under each Freebie's keys. Interstitials depend on the level, the
 * request count, the noads purchase and the time since the last one. A video's reward is counted
 * as unpaid when shown and paid on the next resume, with a reward event and a popup. deltaDNA
 * events and the stored counters are how each outcome is read.
 */
package net.zallerex.weedfirm;

import android.view.View;
import android.widget.TextView;

import com.deltadna.android.sdk.Event;
import com.thumbspire.weedfirmRP.R;

import net.zallerex.weedfirm.freebie.Freebie;
import net.zallerex.weedfirm.freebie.FreebieManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Ads and freebies: the start/app interstitial within its limits, rewarded videos paid on
// resume, the day limits.
public class FreebieTest extends GameTestBase
{
  /** Level 2, no noads, the given number of ad requests made and the cooldown long past. */
  private void adLimitsMet(int requests)
  {
    // Level 2 allows the app ad, while level 1 refuses it below.
    Game.setLevel(2);
    // The last ad was shown two minutes ago, which these tests treat as past the cooldown.
    prefs.edit().putLong(Freebie.APP_AD.showRequestKey, requests)
      .putLong(Freebie.APP_AD.lastShownTimeKey, System.currentTimeMillis() - 120_000).commit();
  }

  @Test
  public void theStartAdShowsOnResumeWithinItsLimits()
  {
    ActivityController<Game> controller = started(null);
    adLimitsMet(5); // the resume makes the sixth
    // A pause and resume count one more request, the sixth, which is enough.
    controller.pause().resume();
    idle(1);
    Event shown = lastEvent("interstitialAdShown");
    assertEquals("ironSource", shown.getParams().get("adNetwork"));
    // Showing counts one more shown ad and resets the request counter to 0.
    assertEquals(1, prefs.getLong(Freebie.APP_AD.shownCountKey, 0));
    assertEquals(0, prefs.getLong(Freebie.APP_AD.showRequestKey, -1));
  }

  @Test
  public void theInterstitialKeepsEachLimit()
  {
    ActivityController<Game> controller = started(null);
    FreebieManager ads = controller.get().freebieManager;
    adLimitsMet(6);
    // With six requests made canShow passes; the next lines change one limit at a time.
    assertTrue(ads.canShow(Freebie.START_AD));
    prefs.edit().putBoolean("noads", true).commit();
    assertFalse(ads.canShow(Freebie.START_AD));
    prefs.edit().putBoolean("noads", false).commit();
    Game.setLevel(1);
    assertFalse(ads.canShow(Freebie.APP_AD));
    Game.setLevel(2);
    prefs.edit().putLong(Freebie.APP_AD.showRequestKey, 4).commit();
    // Four stored plus this call make five, one short; the next call makes six and shows.
    assertFalse(ads.show(Freebie.START_AD)); // the fifth request is not enough
    assertTrue(ads.show(Freebie.START_AD));
    idle(1);
    assertEquals(1, prefs.getLong(Freebie.APP_AD.shownCountKey, 0));
    prefs.edit().putLong(Freebie.APP_AD.showRequestKey, 10).commit();
    // Ten requests are not enough right after a show, because the cooldown since it has not
    // passed.
    assertFalse(ads.canShow(Freebie.START_AD)); // within the cooldown
    // closing a dialog asks for the app ad, under the same limits
    Game game = controller.get();
    adLimitsMet(5);
    // Opening the cash dialog and closing it with back asks for the app ad.
    game.onCash(null);
    game.cash.findViewById(R.id.btn_back).performClick();
    idle(1);
    assertEquals(2, prefs.getLong(Freebie.APP_AD.shownCountKey, 0));
    game.onCash(null);
    game.cash.findViewById(R.id.btn_back).performClick();
    idle(1);
    // The second close adds nothing: the show reset the requests and restarted the cooldown.
    assertEquals(2, prefs.getLong(Freebie.APP_AD.shownCountKey, 0));
    adLimitsMet(6);
    controller.pause();
    // With the game paused the start ad is refused although the limits are met.
    assertFalse(ads.canShow(Freebie.START_AD));
  }

  @Test
  public void videosForCashStopAtTheDayLimitUntilTheDayIsOver()
  {
    ActivityController<Game> controller = started(null);
    Game game = controller.get();
    // A hundred videos shown, the last an hour ago: the day's limit is used up.
    prefs.edit().putLong(Freebie.AD_FOR_CASH.shownCountKey, 100)
      .putLong(Freebie.AD_FOR_CASH.lastShownTimeKey, System.currentTimeMillis() - 3_600_000).commit();
    game.onShop(null);
    game.shopDialog.findViewById(R.id.btn_video).performClick();
    idle(1);
    // The shop closes and a rate-limit popup shows instead of a video, with nothing owed.
    assertFalse(Shop.isShowing);
    assertEquals(app.getString(R.string.rate_limit), popupText());
    assertEquals(0, prefs.getInt(Freebie.AD_FOR_CASH.unpaidCountKey, 0));
    // Last shown 25 hours ago (90,000,000 ms), so the day is over, the count restarts and this
    // video is counted as 1.
    prefs.edit().putLong(Freebie.AD_FOR_CASH.lastShownTimeKey, System.currentTimeMillis() - 90_000_000).commit();
    game.onShop(null);
    game.shopDialog.findViewById(R.id.btn_video).performClick();
    idle(1);
    assertEquals(1, prefs.getLong(Freebie.AD_FOR_CASH.shownCountKey, 0));
    controller.pause().resume();
    // The resume pays the unpaid video, after which cash is 200.
    assertEquals(200, Game.getCash());
  }

  @Test
  public void aGiftVideoPaysOneItemOnResume()
  {
    ActivityController<Game> controller = started(null);
    controller.get().freebieManager.show(Freebie.AD_FOR_ITEM);
    idle(1);
    assertEquals(1, prefs.getInt(Freebie.AD_FOR_ITEM.unpaidCountKey, 0));
    controller.pause().resume();
    assertEquals(0, prefs.getInt(Freebie.AD_FOR_ITEM.unpaidCountKey, 0));
    // The reward event names the granted item's sku, matched against the shop's items; no match
    // leaves item null and fails below.
    String sku = (String) lastEvent("videoRewardAwarded").getParams().get("virtualCurrencyName");
    ShopItem item = null;
    for (ShopItem each : ShopItems.ALL) if (each.sku.equals(sku)) item = each;
    Popup popup = (Popup) ShadowDialog.getLatestDialog();
    assertEquals(app.getString(R.string.ad_bonus), ((TextView) popup.findViewById(R.id.bonus)).getText().toString());
    assertEquals(app.getString(item.descrId), ((TextView) popup.findViewById(R.id.descr)).getText().toString());
    assertEquals(View.VISIBLE, popup.findViewById(R.id.item).getVisibility());
  }
}
