/*
 * Signs purchase JSON with fresh RSA keys and checks that the app's billing neither grants nor
 * consumes purchases that are signed by any key other than its own. keys() makes a new pair on
 * each call. sign() produces a SHA1withRSA signature in single-line Base64, and bought() combines
 * the two into a Purchase that the tests add to BillingClient.purchases. One test calls
 * util.Security.verifyPurchase directly with good, tampered and malformed inputs. The last test
 * reads the events that the analytics libraries recorded after launch, a store visit, a purchase
 * attempt and a completed task.
 */
package net.zallerex.weedfirm;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Event;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.zallerex.weedfirm.util.Security;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// Purchases behind the signature check and analytics; util.Security; WfBilling's grants.
public class PurchaseTest extends GameTestBase
{
  private static KeyPair keys() throws Exception
  {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    // 1024-bit RSA; each call yields an unrelated pair, which the wrong-key check relies on.
    generator.initialize(1024);
    return generator.generateKeyPair();
  }

  private static String sign(KeyPair keys, String data) throws Exception
  {
    Signature signature = Signature.getInstance("SHA1withRSA");
    signature.initSign(keys.getPrivate());
    // The UTF-8 bytes are signed, so the verifier must hash the same bytes.
    signature.update(data.getBytes("UTF-8"));
    // NO_WRAP keeps the signature on one line with no line breaks.
    return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
  }

  /** A bought product as the store holds it, signed by a key that is not the app's. */
  private static Purchase bought(KeyPair keys, String sku) throws Exception
  {
    // The sku goes into orderId, productId and token, so each purchase in the list is distinct.
    String json = "{\"orderId\":\"GPA." + sku + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku
      + "\",\"purchaseState\":0}";
    return new Purchase(json, sign(keys, json));
  }

  @Test
  public void heldPurchasesAreRestoredButNotGrantedWhileTheKeyIsThePlaceholder() throws Exception
  {
    KeyPair keys = keys();
    // The purchases are held in the store before launch, so the game meets them when billing
    // connects.
    for (String sku : new String[] {"noads", "cash_1k_199", "customize_1"}) BillingClient.purchases.add(bought(keys, sku));
    Game game = launch(null);
    WfBilling billing = game.getApp().getBilling();
    assertTrue(billing.isReady());
    // Billing is ready, yet no purchase passed verification, so none was kept.
    assertTrue(billing.purchases.isEmpty());
    assertFalse(prefs.getBoolean("noads", false));
    assertFalse(prefs.getBoolean("unlocked_customize_1", false));
    assertEquals(0, Game.getCash());
    assertEquals(3, BillingClient.purchases.size()); // nothing consumed
    game.purchase("noads");
    // The launch flow is refused and nothing is granted.
    assertEquals("Billing not available (noads). Try later.", popupText());
    assertFalse(prefs.getBoolean("noads", false));
  }

  @Test
  public void aPurchaseTheStoreReportsIsNeitherGrantedNorConsumedUnverified() throws Exception
  {
    Game game = launch(null);
    WfBilling billing = game.getApp().getBilling();
    Purchase pack = bought(keys(), "cash_1000k");
    BillingClient.purchases.add(pack);
    // The listener is called directly with an OK result, as the store would after a finished flow.
    billing.purchaseListener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
      new ArrayList<>(Collections.singletonList(pack)));
    idle(1);
    assertEquals(0, Game.getCash());
    // The purchase stays in the store's list, so it was not consumed.
    assertEquals(1, BillingClient.purchases.size());
    assertNull(lastEvent("transaction"));
    // a flow the store ends with an error shows it
    billing.purchaseListener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "down"), null);
    // The popup shows the debug message with the numeric response code, which is 3 for
    // BILLING_UNAVAILABLE.
    assertEquals("Failed to update purchases: down (3)", popupText());
  }

  @Test
  public void securityAcceptsOnlyAGoodSignatureUnderTheGivenKey() throws Exception
  {
    KeyPair keys = keys();
    // The public key's X.509 encoding in Base64 is the form verifyPurchase takes.
    String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    String json = "{\"productId\":\"noads\",\"purchaseToken\":\"t\"}";
    String signature = sign(keys, json);
    // Only this case, the untouched data with its own key, verifies.
    assertTrue(Security.verifyPurchase(key, json, signature));
    assertFalse(Security.verifyPurchase(key, json.replace("noads", "warp"), signature));
    assertFalse(Security.verifyPurchase(Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP), json, signature));
    assertFalse(Security.verifyPurchase(((WfApp) app).getBilling().publicKey, json, signature));
    // Every malformed key, signature or data below yields false instead of throwing.
    assertFalse(Security.verifyPurchase("not a key!", json, signature));
    assertFalse(Security.verifyPurchase(key, json, "not a signature!"));
    assertFalse(Security.verifyPurchase(key, json, "AAAA"));
    assertFalse(Security.verifyPurchase("", json, signature));
    assertFalse(Security.verifyPurchase(key, "", signature));
    assertFalse(Security.verifyPurchase(key, json, null));
  }

  @Test
  public void eventsReachTheAnalyticsStandIns()
  {
    Game game = launch(null);
    List<String> names = new ArrayList<>();
    // Collects the names of every event recorded since launch.
    for (Event event : DDNA.instance().recorded) names.add(event.getName());
    assertTrue(names.toString(), names.containsAll(Arrays.asList("gameStarted", "clientDevice", "newPlayer")));
    Game.setCash(300);
    // Opening the cash store records a storeVisit with the player's level, 0 at the start.
    game.onCash(null);
    assertEquals(0, lastEvent("storeVisit").getParams().get("userLevel"));
    game.purchase("cash_10k_499");
    Map.Entry<String, Map<String, Object>> attempt = AppsFlyerLib.getInstance().events.get(0);
    // The event name is compared exactly as the game sends it, trailing space included.
    assertEquals("purchase attemtp ", attempt.getKey());
    assertEquals("4.99", attempt.getValue().get("afEventParam"));
    Map<String, Object> params = lastEvent("thumbPurchaseAttempt").getParams();
    assertEquals("cash_10k_499", params.get("thumbIAPid"));
    // The balance reported is the cash held when the purchase was attempted, 300.
    assertEquals(300, params.get("thumbUserCurrentCashBalance"));
    // a tutorial-level task is reported as one
    game.taskComplete(Tasks.grow);
    params = lastEvent("missionCompleted").getParams();
    // The grow task reports its 10 XP reward.
    assertEquals(10, params.get("thumbXpRewarded"));
    assertEquals(true, params.get("isTutorial"));
  }
}
