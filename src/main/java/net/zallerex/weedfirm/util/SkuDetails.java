/*
 * Parses one product-details JSON string into public fields once, at construction, and keeps the
 * raw text for toString; the getters only read those fields.
 */
package net.zallerex.weedfirm.util;

import org.json.JSONException;
import org.json.JSONObject;

// Represents an in-app product's listing details.
public class SkuDetails {
	public String itemType;
	public String sku;
	public String type;
	public String price;
	public String title;
	public String description;
	public String priceCurrencyCode;
	public String originalJson;
	public int microPrice;

	public SkuDetails(final String jsonSkuDetails) throws JSONException {
		// Defaults the item type to "inapp".
		this("inapp", jsonSkuDetails);
	}

	public SkuDetails(final String itemType, final String jsonSkuDetails) throws JSONException {
		this.itemType = itemType;
		originalJson = jsonSkuDetails;
		// Malformed JSON throws JSONException; missing keys become empty strings, and a missing
		// micros amount becomes 0.
		JSONObject o = new JSONObject(originalJson);
		sku = o.optString("productId");
		type = o.optString("type");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
		// Dividing micros by 10000 gives hundredths of the currency unit, truncated: 1990000
		// becomes 199.
		microPrice = (int) (o.optLong("price_amount_micros") / 10000);
		priceCurrencyCode = o.optString("price_currency_code");
	}

	public String getCurrency() {
		return priceCurrencyCode;
	}

	public String getDescription() {
		return description;
	}

	public int getMicroPrice() {
		return microPrice;
	}

	public String getPrice() {
		return price;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + originalJson;
	}

}
