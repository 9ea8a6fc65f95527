/*
 * Each test seeds the shared prefs with weed, cash, xp, level or owned items, launches Game, then
 * either seats a client with open or runs the knock task directly, clicks buttons in the Client
 * dialog and checks the prefs, the dialog's views and the next started activity. knock runs the
 * knock task many times and clears every door after each run, so each run can seat new clients and
 * the set of who came can be checked against the level, the desk cash, the weed and the date. idle
 * lets posted work finish before the checks.
 */
package net.zallerex.weedfirm;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.thumbspire.weedfirmRP.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

import net.zallerex.weedfirm.Game.Clients;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static net.zallerex.weedfirm.Game.Clients.*;
import static org.junit.Assert.*;

// Door clients and special clients; rules: knock gates by level, visits and date, deal parsing and ranges.
public class ClientTest extends GameTestBase
{
  @Before
  public void reset()
  {
    // Stored before each test's launch, so every test starts with INTRO_SHOWED already true.
    prefs.edit().putBoolean(Game.INTRO_SHOWED, true).commit();
  }

  @Test
  public void knockedClientIsTappedAndBuysWeed()
  {
    prefs.edit().putInt("weed", 50).putInt("cash", 0).commit();
    Game game = launch(null);
    ImageButton door = null;
    // Polls for up to 50 idle(10) steps until the knock timer has seated a client at some door.
    for (int i = 0; i < 50 && door == null; i++)
    {
      idle(10);
      door = occupiedDoor(game);
    }
    assertNotNull("the knock timer put no client at a door", door);
    Clients c = (Clients) door.getTag();
    game.onClient(door);
    Client dialog = game.clientDialog;
    assertTrue(Client.isShowing);
    // Tapping the door takes the client off it, clearing the photo's tag.
    assertNull(door.getTag());
    assertEquals(strings(game, c)[0], text(dialog.findViewById(R.id.name)));
    Deal deal = dialog.deal;
    // The stock starts at 50 weed and 0 cash, so a 2=30 deal leaves 48 weed and 30 cash.
    dialog.findViewById(R.id.btn_sell).performClick();
    assertEquals(deal.cash, prefs.getInt("cash", -1));
    assertEquals(50 - deal.weed, prefs.getInt("weed", -1));
    idle(5);
    assertFalse(Client.isShowing);
  }

  @Test
  public void smokingGivesXpTakesWeedAndBringsTheAfterSmokeDeals()
  {
    prefs.edit().putInt("weed", 20).putInt("xp", 0).putInt("level", Levels.vaporize.ordinal())
      .putBoolean("bong", true).putBoolean("vaporizer", true).commit();
    Game game = launch(null);
    // Each row holds the button, the weed spent and xp gained per smoke, then the start and end
    // index (end excluded) of the after-smoke lines in the client's array; a bong costs 2 weed,
    // gives 2 xp and draws from indices 24 to 28.
    int[][] cases = {{R.id.btn_rollajoint, 1, 17, 24}, {R.id.btn_smokeabong, 2, 24, 29}, {R.id.btn_vaporize, 3, 29, 34}};
    for (int[] k : cases)
    {
      int xp = prefs.getInt("xp", 0), weed = prefs.getInt("weed", 0);
      Client dialog = open(game, ryan);
      dialog.findViewById(k[0]).performClick();
      assertEquals(xp + k[1], prefs.getInt("xp", 0));
      assertEquals(weed - k[1], prefs.getInt("weed", 0));
      idle(5);
      Deal d = dialog.deal;
      List<String> lines = Arrays.asList(strings(game, ryan)).subList(k[2], k[3]);
      // The deal is rebuilt as phrase|weed=cash and must equal one of those raw lines, which shows
      // it came from that range.
      assertTrue(d.phrase, lines.contains(d.phrase + "|" + d.weed + "=" + d.cash));
      assertEquals(d.cash + " cash", text(dialog.findViewById(R.id.deal_cash)));
      dialog.hide();
    }
    // too little weed: no sale, a popup says so, the button stays
    prefs.edit().putInt("weed", 0).putInt("cash", 0).commit();
    View sell = open(game, ryan).findViewById(R.id.btn_sell);
    sell.performClick();
    assertEquals(0, prefs.getInt("cash", -1));
    assertEquals(View.VISIBLE, sell.getVisibility());
    // The popup is the latest Dialog created, and its message is read from its ok view.
    assertEquals(game.getString(R.string.not_enough_weed), text(ShadowDialog.getLatestDialog().findViewById(R.id.ok)));
  }

  @Test
  public void sellerSellsHisRoomItemOnlyFromItsLevelAndForCash()
  {
    // One level below vinyl, the player button is shown but disabled.
    prefs.edit().putInt("level", Levels.vinyl.ordinal() - 1).putInt("cash", 10000).commit();
    Game game = launch(null);
    View buy = open(game, ian).findViewById(R.id.btn_buyaplayer);
    assertEquals(View.VISIBLE, buy.getVisibility());
    assertFalse(buy.isEnabled());
    game.clientDialog.hide();

    // At the vinyl level it is enabled; buying takes PRICE_PLAYER from 10000, stores the PLAYER
    // flag and shows the player view in the room.
    prefs.edit().putInt("level", Levels.vinyl.ordinal()).commit();
    buy = open(game, ian).findViewById(R.id.btn_buyaplayer);
    assertTrue(buy.isEnabled());
    buy.performClick();
    assertEquals(10000 - Game.PRICE_PLAYER, prefs.getInt("cash", 0));
    assertTrue(prefs.getBoolean(Game.PLAYER, false));
    assertEquals(View.VISIBLE, game.findViewById(R.id.player).getVisibility());
    idle(5);

    // too little cash: nothing bought, the cash dialog opens
    prefs.edit().putInt("cash", 100).commit();
    // lee's dialog offers the safe, which 100 cash cannot pay for.
    buy = open(game, lee).findViewById(R.id.btn_buyasafe);
    buy.performClick();
    assertFalse(prefs.getBoolean(Game.SAFE, false));
    assertEquals(100, prefs.getInt("cash", 0));
    assertTrue(game.cash.isShowing());
  }

  @Test
  public void pissedOffClientGoesAndDoorClientsLeaveOnALaterKnock()
  {
    // Three regular clients wait and there are 10 weed; a single run of the knock task must free
    // exactly one door and set Game.lastClient.
    prefs.edit().putString(Game.CLIENT_0, "ryan").putString(Game.CLIENT_1, "mike").putString(Game.CLIENT_2, "ian")
      .putInt("weed", 10).commit();
    Game game = launch(null);
    Game.getKnockTask(game).run();
    idle(2);
    int left = 0;
    for (int i = 0; i < 3; i++) if (door(game, i).getTag() == null) left++;
    assertEquals(1, left);
    assertNotNull(Game.lastClient);

    // a special client stays some visits, then leaves with its event
    for (int i = 0; i < 3; i++) game.showClientAtDoor(door(game, i), game.findViewById(R.id.door_text_0), zombie, false);
    prefs.edit().putInt(Game.CLIENT_VISITS, 3).putInt(Game.ZOMBIE_LAST_VISIT, 1).commit();
    Game.getKnockTask(game).run();
    idle(2);
    assertNotNull(occupiedDoor(game));
    assertNull(nextActivity(game));
    prefs.edit().putInt(Game.ZOMBIE_LAST_VISIT, 0).commit();
    Game.getKnockTask(game).run();
    idle(2);
    assertEquals(ComixZombie.class.getName(), nextActivity(game));

    // Sending a regular client away sells nothing, so the weed stays at 10.
    Client dialog = open(game, mike);
    dialog.findViewById(R.id.btn_pissoff).performClick();
    idle(3);
    assertFalse(Client.isShowing);
    assertEquals(10, prefs.getInt("weed", 0));
  }

  @Test
  public void specialClientsOnTheirOwnTerms()
  {
    // gangster: pay level x 300
    prefs.edit().putInt("level", Levels.phone.ordinal()).putInt("cash", 100000).putInt("weed", 30).commit();
    Game game = launch(null);
    int level = Levels.phone.ordinal();
    open(game, jesus_jhamal).findViewById(R.id.btn_pay).performClick();
    assertEquals(100000 - level * 300, prefs.getInt("cash", 0));
    idle(5);
    // police: pay level x 500
    open(game, mr_malone).findViewById(R.id.btn_pay).performClick();
    // The police's L*500 comes on top of the gangster's L*300 already taken, so 100000 drops by
    // L*800 in total.
    assertEquals(100000 - level * 800, prefs.getInt("cash", 0));
    idle(5);
    // alien: all the weed for a third of it as xp
    prefs.edit().putInt("xp", 0).commit();
    // The trade takes all 30 weed and gives 30 / 3 = 10 xp.
    open(game, alien).findViewById(R.id.btn_trade).performClick();
    assertEquals(0, prefs.getInt("weed", -1));
    assertEquals(10, prefs.getInt("xp", -1));
    idle(5);
    // zombie: one weed a level
    prefs.edit().putInt("weed", 30).commit();
    open(game, zombie).findViewById(R.id.btn_trick).performClick();
    // One weed a level, so 30 minus the phone level's ordinal.
    assertEquals(30 - level, prefs.getInt("weed", -1));
  }

  @Test
  public void gangsterIsShotOrPunchesAndRobs()
  {
    // With the shotgun owned at its level, the shoot button is shown.
    prefs.edit().putInt("level", Levels.shotgun.ordinal()).putInt("cash", 1000).putBoolean(Game.SHOTGUN, true).commit();
    Game game = launch(null);
    View shoot = open(game, jesus_jhamal).findViewById(R.id.btn_shoot);
    assertEquals(View.VISIBLE, shoot.getVisibility());
    shoot.performClick();
    idle(5);
    // Shooting adds a bonus of 0 to 99 to the 1000 cash, shown in bonus_cash as +n cash.
    int cash = prefs.getInt("cash", 0);
    assertTrue(cash >= 1000 && cash < 1100);
    assertEquals("+" + (cash - 1000) + " cash", text(game.clientDialog.findViewById(R.id.bonus_cash)));
    assertFalse(Client.isShowing);

    // Sending the gangster away starts the burglary comic.
    open(game, jesus_jhamal).findViewById(R.id.btn_pissoff).performClick();
    idle(3);
    assertEquals(ComixBurglary.class.getName(), nextActivity(game));
  }

  @Test
  public void policeAlienAndZombieWhenSentAway()
  {
    prefs.edit().putInt("level", Levels.phone.ordinal()).putBoolean(Game.PANTIES, true).putBoolean(Game.PAINTING, true).commit();
    Game game = launch(null);
    // panties and painting each protect once
    open(game, mr_malone).findViewById(R.id.btn_pissoff).performClick();
    // Refusing the police with PANTIES owned clears that flag, and refusing the alien clears
    // PAINTING; neither starts a comic.
    assertFalse(prefs.getBoolean(Game.PANTIES, true));
    open(game, alien).findViewById(R.id.btn_pissoff).performClick();
    assertFalse(prefs.getBoolean(Game.PAINTING, true));
    assertNull(nextActivity(game));
    // then the comics
    open(game, mr_malone).findViewById(R.id.btn_pissoff).performClick();
    assertEquals(ComixPolice.class.getName(), nextActivity(game));
    open(game, alien).findViewById(R.id.btn_pissoff).performClick();
    assertEquals(ComixAbduction.class.getName(), nextActivity(game));
    open(game, zombie).findViewById(R.id.btn_pissoff).performClick();
    assertEquals(ComixZombie.class.getName(), nextActivity(game));
    open(game, alien).findViewById(R.id.btn_warp).performClick();
    assertEquals(Warp.class.getName(), nextActivity(game));
  }

  @Test
  public void holidayClientsDiceAndTheMaidsGift()
  {
    prefs.edit().putInt("level", Levels.police.ordinal()).putInt("xp", 100).commit();
    Game game = launch(null);
    // santa and cupid are seated directly, whatever the date; each gift disables its own button
    // and adds to the stock.
    for (Clients c : new Clients[] {santa, cupid})
    {
      int before = stock();
      Client dialog = open(game, c);
      View gift = dialog.findViewById(c == santa ? R.id.btn_christmas : R.id.btn_valentine);
      gift.performClick();
      assertFalse(gift.isEnabled());
      assertTrue(stock() > before);
      dialog.hide();
    }
    Client dialog = open(game, ex);
    dialog.findViewById(R.id.btn_dice).performClick();
    // The dice move xp from 100 by -50 to 149; bonus_xp gets a plus sign only for a gain, so 30
    // shows as +30 xp, -20 as -20 xp and 0 as 0 xp.
    int gift = prefs.getInt("xp", 0) - 100;
    assertTrue(gift >= -50 && gift < 150);
    assertEquals((gift > 0 ? "+" : "") + gift + " xp", text(dialog.findViewById(R.id.bonus_xp)));
    dialog.hide();

    int before = stock();
    dialog = open(game, maid);
    // The gift sets Client.giftTaken and first leaves one unpaid ad-for-item freebie; once the
    // dialog closes and idle(11) has run, the count is back to 0 and the stock has grown.
    dialog.findViewById(R.id.btn_gift).performClick();
    assertTrue(Client.giftTaken);
    idle(1);
    assertEquals(1, prefs.getInt("AD_FOR_ITEM_FREEBIE_UNPAYED_COUNT_KEY", 0));
    dialog.hide();
    idle(11);
    assertEquals(0, prefs.getInt("AD_FOR_ITEM_FREEBIE_UNPAYED_COUNT_KEY", -1));
    assertTrue(stock() > before);
  }

  @Test
  public void knockGatesByLevelVisitsDeskAndDate()
  {
    Game game = launch(null);
    // the knock comes every 10, 7, 5 or 3 s as the room is customized
    int[] delays = {7000, 0, 5000, 3000};
    assertEquals(10000, game.getKnockDelay());
    for (int i : new int[] {0, 2, 3})
    {
      prefs.edit().putBoolean(ShopItems.CUSTOMIZE[i].sku, true).commit();
      assertEquals(delays[i], game.getKnockDelay());
    }
    // Clears every customization so the later knocks run at the 10000 ms delay.
    for (ShopItem item : ShopItems.CUSTOMIZE) prefs.edit().putBoolean(item.sku, false).commit();
    Calendar now = Calendar.getInstance();
    int month = now.get(Calendar.MONTH), day = now.get(Calendar.DAY_OF_MONTH);
    // At the starting level with no desk cash, 400 knocks bring the four regulars and none of
    // police, gangster, alien or zombie; santa comes only in December, cupid only from 20 January
    // to 20 February.
    Set<Clients> came = knock(game, 400, null);
    assertFalse(came.contains(mr_malone) || came.contains(jesus_jhamal) || came.contains(alien) || came.contains(zombie));
    assertTrue(came.containsAll(EnumSet.of(ryan, mike, maid, ex)));
    assertEquals(month == Calendar.DECEMBER, came.contains(santa));
    assertEquals(month == Calendar.JANUARY && day >= 20 || month == Calendar.FEBRUARY && day <= 20, came.contains(cupid));

    // zombie from the fertilizers level; the gangster needs 100 on the desk, the alien weed
    prefs.edit().putInt("level", Levels.fertilizers.ordinal()).putInt("desk_cash", 100).putInt("weed", 1).commit();
    came = knock(game, 400, null);
    assertTrue(came.contains(zombie) && came.contains(jesus_jhamal));
    assertFalse(came.contains(mr_malone) || came.contains(alien));

    prefs.edit().putInt("level", Levels.alien.ordinal()).putInt("desk_cash", 99).putInt("weed", 0).commit();
    List<Integer> police = new ArrayList<>();
    // At the alien level with 99 desk cash and no weed, police and zombie come but gangster and
    // alien do not; the CLIENT_VISITS counts recorded at police visits are at least 40 apart.
    came = knock(game, 400, police);
    assertTrue(came.contains(mr_malone) && came.contains(zombie));
    assertFalse(came.contains(jesus_jhamal) || came.contains(alien));
    for (int i = 1; i < police.size(); i++) assertTrue(police.get(i) - police.get(i - 1) >= 40);

    prefs.edit().putInt("weed", 1).commit();
    // A single weed is enough to let the alien come.
    assertTrue(knock(game, 400, null).contains(alien));
  }

  @Test
  public void dealsParseAndComeFromTheirRanges()
  {
    Game game = launch(null);
    Client client = game.clientDialog;
    // parseDeal splits at | and =, so "Got a gram?|2=30" gives the phrase, 2 weed and 30 cash;
    // text without | throws StringIndexOutOfBoundsException, a weed that is not a number throws
    // NumberFormatException.
    Deal d = client.parseDeal("Got a gram?|2=30");
    assertEquals("Got a gram?", d.phrase);
    assertEquals(2, d.weed);
    assertEquals(30, d.cash);
    assertThrows(StringIndexOutOfBoundsException.class, () -> client.parseDeal("no deal here"));
    assertThrows(NumberFormatException.class, () -> client.parseDeal("x|two=30"));

    // 34 fake lines whose weed equals their index, so the set of weeds drawn shows which indices a
    // deal picks from.
    String[] lines = new String[34];
    for (int i = 0; i < lines.length; i++) lines[i] = "line|" + i + "=" + i;
    client.clientStrings = lines;
    // With no customization ryan's deals use indices 2 to 8; CUSTOMIZE[1] adds 11 and 12; all
    // items give 2 to 16; the joint, bong and vaporize deals use 17-23, 24-28 and 29-33.
    assertEquals(range(2, 8), weeds(() -> client.randomDeal(ryan)));
    prefs.edit().putBoolean(ShopItems.CUSTOMIZE[1].sku, true).commit();
    Set<Integer> withBlinds = range(2, 8);
    withBlinds.addAll(range(11, 12));
    assertEquals(withBlinds, weeds(() -> client.randomDeal(ryan)));
    for (ShopItem item : ShopItems.CUSTOMIZE) prefs.edit().putBoolean(item.sku, true).commit();
    assertEquals(range(2, 16), weeds(() -> client.randomDeal(ryan)));
    assertEquals(range(17, 23), weeds(() -> client.randomJointDeal(ryan)));
    assertEquals(range(24, 28), weeds(() -> client.randomBongDeal(ryan)));
    assertEquals(range(29, 33), weeds(() -> client.randomVaporizeDeal(ryan)));
  }

  // Opens the Client dialog as a tap on the client's photo at the first door does.
  private static Client open(Game game, Clients c)
  {
    // Seats c at door 0, then taps that door's photo, the same path a knocked client takes.
    game.showClientAtDoor(door(game, 0), game.findViewById(R.id.door_text_0), c, false);
    game.onClient(door(game, 0));
    return game.clientDialog;
  }

  // Runs the knock timer n times, each door cleared after a knock; gives the clients that came.
  private static Set<Clients> knock(Game game, int n, List<Integer> policeVisits)
  {
    Set<Clients> came = EnumSet.noneOf(Clients.class);
    for (int i = 0; i < n; i++)
    {
      Game.getKnockTask(game).run();
      for (int k = 0; k < 3; k++)
      {
        ImageButton door = door(game, k);
        if (door.getTag() == null) continue;
        came.add((Clients) door.getTag());
        // Stores the visit count at each police visit for the spacing check.
        if (door.getTag() == mr_malone && policeVisits != null) policeVisits.add(GameActivity.preferences.getInt(Game.CLIENT_VISITS, 0));
        // Clearing the tags on both the photo and its text frees the door, so the next run can
        // seat a client there.
        door.setTag(null);
        game.findViewById(game.getResources().getIdentifier("door_text_" + k, "id", game.getPackageName())).setTag(null);
      }
    }
    // Cancels the knock after the runs, once the helper has its results.
    game.cancelKnock();
    return came;
  }

  private static ImageButton door(Game game, int k)
  {
    // The doors are looked up by the names door_photo_0 to door_photo_2.
    return game.findViewById(game.getResources().getIdentifier("door_photo_" + k, "id", game.getPackageName()));
  }

  private static ImageButton occupiedDoor(Game game)
  {
    // Returns the first door, from 0 to 2, that holds a client, or null.
    for (int k = 0; k < 3; k++) if (door(game, k).getTag() != null) return door(game, k);
    return null;
  }

  private static String[] strings(Game game, Clients c)
  {
    // A client's lines are the string array named like its enum constant; index 0 is the name.
    return game.getResources().getStringArray(game.getResources().getIdentifier(c.name(), "array", game.getPackageName()));
  }

  private static String text(View view)
  {
    return ((TextView) view).getText().toString();
  }

  private static String nextActivity(Game game)
  {
    android.content.Intent next = org.robolectric.Shadows.shadowOf(game).getNextStartedActivity();
    // Reading the shadow's next started activity consumes it, so each call sees a new start; null
    // when nothing was started.
    return next == null ? null : next.getComponent().getClassName();
  }

  // Items a bonus can add: counted items and empty pots.
  private int stock()
  {
    // Counts every watering, seed, fertilizer and vinyl item, plus each slot whose saved state is
    // STATE_POT; a slot with no saved state reads -3.
    int n = 0;
    for (ShopItem[] items : new ShopItem[][] {ShopItems.WATERING, ShopItems.SEEDS, ShopItems.FERTILIZERS, ShopItems.VINYL})
      for (ShopItem item : items) n += prefs.getInt(item.sku, 0);
    for (int i = 0; i < Game.WEED_SLOTS; i++) if (prefs.getInt("p_state_" + i, -3) == WeedItem.STATE_POT) n++;
    return n;
  }

  private static Set<Integer> weeds(Supplier<Deal> deals)
  {
    Set<Integer> seen = new TreeSet<>();
    // 400 draws make it very likely that every weed value of a small range shows up.
    for (int i = 0; i < 400; i++) seen.add(deals.get().weed);
    return seen;
  }

  private static Set<Integer> range(int from, int to)
  {
    Set<Integer> set = new TreeSet<>();
    // Both ends are included, so range(11, 12) is {11, 12}.
    for (int i = from; i <= to; i++) set.add(i);
    return set;
  }
}
