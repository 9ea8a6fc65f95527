// Stand-in for Google Play Billing's SkuDetails: a product's JSON from the store, read through the
// getters the game calls. The stand-in store knows no products, so only a test makes one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
  private final JSONObject json;

  public SkuDetails(String originalJson) throws JSONException
  {
    json = new JSONObject(originalJson);
  }

  public String getSku()
  {
    return json.optString("productId");
  }

  public String getPriceCurrencyCode()
  {
    return json.optString("price_currency_code");
  }

  public long getPriceAmountMicros()
  {
    return json.optLong("price_amount_micros");
  }
}
