// Stand-in for Google Play Billing's Purchase: the store's purchase JSON and its signature, read
// through the getters the game calls.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase
{
  /**
   * This stub has no PENDING state, which the library defines.
   */
  public interface PurchaseState
  {
    int UNSPECIFIED_STATE = 0;
    int PURCHASED = 1;
  }

  public static class PurchasesResult
  {
    private final BillingResult billingResult;
    private final List<Purchase> purchasesList;

    public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList)
    {
      this.billingResult = billingResult;
      this.purchasesList = purchasesList;
    }

    public int getResponseCode()
    {
      return billingResult.getResponseCode();
    }

    public List<Purchase> getPurchasesList()
    {
      return purchasesList;
    }
  }

  private final String originalJson;
  private final String signature;
  private final JSONObject json;
  /** Set by the store when it acknowledges this purchase. */
  boolean acknowledged;

  public Purchase(String originalJson, String signature) throws JSONException
  {
    this.originalJson = originalJson;
    this.signature = signature;
    json = new JSONObject(originalJson);
    acknowledged = json.optBoolean("acknowledged", false);
  }

  public ArrayList<String> getSkus()
  {
    ArrayList<String> skus = new ArrayList<>();
    JSONArray ids = json.optJSONArray("productIds");
    if (ids != null)
    {
      for (int i = 0; i < ids.length(); i++)
      {
        skus.add(ids.optString(i));
      }
    }
    else if (json.has("productId"))
    {
      skus.add(json.optString("productId"));
    }
    return skus;
  }

  public String getPurchaseToken()
  {
    return json.optString("purchaseToken");
  }

  public String getOrderId()
  {
    return json.optString("orderId");
  }

  /** In the purchase JSON, purchaseState 0 means purchased. */
  public int getPurchaseState()
  {
    // Any purchaseState other than 0 gives UNSPECIFIED_STATE here, where the library reports a
    // pending purchase as PENDING.
    return json.optInt("purchaseState", 0) == 0 ? PurchaseState.PURCHASED : PurchaseState.UNSPECIFIED_STATE;
  }

  public boolean isAcknowledged()
  {
    return acknowledged;
  }

  public String getOriginalJson()
  {
    return originalJson;
  }

  public String getSignature()
  {
    return signature;
  }
}
