// Stand-in for the deltaDNA SDK's Product: the items and real currency of a transaction event, as
// JSON.
package com.deltadna.android.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product
{
  private final JSONObject json = new JSONObject();

  public Product addItem(String name, String type, int amount)
  {
    try
    {
      JSONObject item = new JSONObject().put("itemName", name).put("itemType", type).put("itemAmount", amount);
      if (!json.has("items"))
      {
        json.put("items", new JSONArray());
      }
      json.getJSONArray("items").put(new JSONObject().put("item", item));
    }
    catch (JSONException e)
    {
      throw new IllegalArgumentException(e);
    }
    return this;
  }

  public Product setRealCurrency(String type, int amount)
  {
    try
    {
      json.put("realCurrency", new JSONObject().put("realCurrencyType", type).put("realCurrencyAmount", amount));
    }
    catch (JSONException e)
    {
      throw new IllegalArgumentException(e);
    }
    return this;
  }

  @Override
  public String toString()
  {
    return json.toString();
  }
}
