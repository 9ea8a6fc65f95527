package net.zallerex.weedfirm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.thumbspire.weedfirmRP.R;


import org.junit.Test;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// The shop (tabs, buying for cash, refusals, locked and real-money rows) and deep links.
public class ShopTest extends GameTestBase
{
  /** The row of the given tab's list that shows the item at position. */
  private static View row(Shop shop, int list, int position)
  {
    ListView view = shop.findViewById(list);
    return view.getAdapter().getView(position, null, view);
  }

  private static void tap(View row)
  {
    row.findViewById(R.id.button).performClick();
    idle(1);
  }

  @Test
  public void buysAnItemForCashOnAChosenTab()
  {
    Game game = launch(null);
    Game.setCash(100);
    game.onShop(null);
    Shop shop = game.shopDialog;
    assertTrue(shop.isShowing());
    TabHost tabs = shop.findViewById(R.id.shop_tabhost);
    int[] buttons = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4, R.id.tab_5, R.id.tab_6, R.id.tab_7};
    String[] tags = {"watering", "seeds", "pots", "fertilizers", "customize", "vinyl", "bundles"};
    for (int i = 0; i < 7; i++)
    {
      shop.findViewById(buttons[i]).performClick();
      assertEquals(tags[i], tabs.getCurrentTabTag());
      assertTrue(shop.findViewById(buttons[i]).isSelected());
    }
    shop.findViewById(R.id.tab_1).performClick();
    int before = prefs.getInt("watering_0", 0);
    tap(row(shop, R.id.tab1list, 0));
    assertEquals(90, Game.getCash());
    assertEquals(before + 1, prefs.getInt("watering_0", 0));
    assertEquals("90", ((TextView) shop.findViewById(R.id.cash_value)).getText().toString());
  }

  @Test
  public void refusesWhatCannotBeBought()
  {
    Game game = launch(null);
    game.onShop(null);
    Shop shop = game.shopDialog;
    // not enough cash: the cash dialog opens, nothing is added
    Game.setCash(5);
    tap(row(shop, R.id.tab1list, 0));
    assertTrue(game.cash.isShowing());
    assertEquals(5, Game.getCash());
    assertEquals(10, prefs.getInt("watering_0", 0));
    game.cash.dismiss();
    // a pot goes into the first free slot; with none free, no cash is taken
    Game.setCash(2000);
    tap(row(shop, R.id.tab3list, 0));
    assertEquals(1500, Game.getCash());
    assertEquals(-1, prefs.getInt("p_state_1", -3));
    for (int i = 0; i < 12; i++) prefs.edit().putInt("p_state_" + i, -1).commit();
    tap(row(shop, R.id.tab3list, 0));
    assertEquals(1500, Game.getCash());
    // customize_2 needs the floor (customize_0) first
    Game.setLevel(Levels.bong.ordinal());
    Game.setCash(30000);
    tap(row(shop, R.id.tab5list, 3));
    assertEquals(getString(R.string.install_floor_first), popupText());
    assertEquals(30000, Game.getCash());
    assertFalse(prefs.getBoolean("customize_2", false));
    tap(row(shop, R.id.tab5list, 1));
    tap(row(shop, R.id.tab5list, 3));
    assertEquals(5000, Game.getCash());
    assertTrue(prefs.getBoolean("customize_2", false));
    assertEquals(View.VISIBLE, row(shop, R.id.tab5list, 3).findViewById(R.id.installed).getVisibility());
  }

  @Test
  public void lockedAndRealMoneyRowsGoToAnUnpaidPurchase()
  {
    Game game = launch(null);
    game.onShop(null);
    Shop shop = game.shopDialog;
    // seeds_1 (level joints) after an open row: "Unlock now"; seeds_2 after a locked row: no button
    View unlock = row(shop, R.id.tab2list, 1);
    assertEquals(getString(R.string.or_wait_level, Levels.joints.ordinal()),
      ((TextView) unlock.findViewById(R.id.level_required)).getText().toString());
    assertEquals("Unlock now", ((TextView) unlock.findViewById(R.id.button)).getText().toString());
    View locked = row(shop, R.id.tab2list, 2);
    assertEquals(View.GONE, locked.findViewById(R.id.button).getVisibility());
    assertEquals(getString(R.string.level_or_item_required, Levels.vinyl.ordinal(), getString(R.string.seeds_1_name)),
      ((TextView) locked.findViewById(R.id.level_or_item_required)).getText().toString());
    // vinyl rows need the box whatever the level
    assertEquals(getString(R.string.vinyl_box_required),
      ((TextView) row(shop, R.id.tab6list, 0).findViewById(R.id.level_or_item_required)).getText().toString());
    tap(unlock);
    assertEquals("Billing not available (seeds_1). Try later.", popupText());
    assertFalse(prefs.getBoolean("unlocked_seeds_1", false));
    // noads and bundles are sold for money at the listed price
    View noads = row(shop, R.id.tab5list, 0);
    assertEquals("Buy\n$0.99", ((TextView) noads.findViewById(R.id.button)).getText().toString());
    tap(noads);
    assertEquals("Billing not available (noads). Try later.", popupText());
    assertFalse(prefs.getBoolean("noads", false));
    View bundle = row(shop, R.id.tab7list, 2);
    assertEquals("Buy\n$2.99", ((TextView) bundle.findViewById(R.id.button)).getText().toString());
    tap(bundle);
    assertEquals("Billing not available (bundles_2). Try later.", popupText());
    assertEquals(1, GameActivity.findFreePotSlot());
    // a stored early unlock opens the row for cash
    prefs.edit().putBoolean("unlocked_seeds_1", true).commit();
    assertEquals(ShopItems.SEEDS[1].cash + "\nCASH", ((TextView) row(shop, R.id.tab2list, 1).findViewById(R.id.button)).getText().toString());
  }

  private String getString(int id, Object... args)
  {
    return app.getString(id, args);
  }

  @Test
  public void aLinkOrAPendingEngageActionOpensItsTarget()
  {
    ActivityController<Game> controller = started("/seeds");
    Game game = controller.get();
    assertTrue(game.shopDialog.isShowing());
    assertEquals("seeds", ((TabHost) game.shopDialog.findViewById(R.id.shop_tabhost)).getCurrentTabTag());
    // the engage popup's action is kept, then applied on the next resume
    game.onActivityResult(Game.ENGAGE_POPUP_REQUEST_CODE, Activity.RESULT_OK,
      new Intent().putExtra("action", "purchase_iap=bundles_1"));
    assertEquals("purchase_iap=bundles_1", GameActivity.userProfile.getPendingDeepLink());
    controller.pause().resume();
    assertEquals("Billing not available (bundles_1). Try later.", popupText());
    assertNull(GameActivity.userProfile.getPendingDeepLink());
    // a cash gift is no link target: it stays pending and pays nothing
    GameActivity.userProfile.setPendingDeepLink("gift_cash=500");
    controller.pause().resume();
    assertEquals(0, Game.getCash());
    assertEquals("gift_cash=500", GameActivity.userProfile.getPendingDeepLink());
  }
}
