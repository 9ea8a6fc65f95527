// Stand-in for Google Play Billing's BillingClient (4.x API as the game calls it): a store that
// answers unpaid. It connects, knows no products, holds no purchases unless a test puts one into
// `purchases`, and refuses every billing flow with BILLING_UNAVAILABLE.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient
{
  /** The purchases this store holds. Nothing in the program writes it; only tests fill it. */
  public static final List<Purchase> purchases = new ArrayList<>();

  public interface BillingResponseCode
  {
    int OK = 0;
    int BILLING_UNAVAILABLE = 3;
    int ITEM_NOT_OWNED = 8;
  }

  public interface SkuType
  {
    String INAPP = "inapp";
  }

  /** The store never completes a flow, so the purchases listener is never called. */
  public static class Builder
  {
    public Builder setListener(PurchasesUpdatedListener listener)
    {
      return this;
    }

    public Builder enablePendingPurchases()
    {
      return this;
    }

    public BillingClient build()
    {
      return new BillingClient();
    }
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private boolean ready;

  private BillingClient()
  {
  }

  public static Builder newBuilder(Context context)
  {
    return new Builder();
  }

  public void startConnection(final BillingClientStateListener stateListener)
  {
    handler.post(() ->
    {
      ready = true;
      stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    });
  }

  public boolean isReady()
  {
    return ready;
  }

  public Purchase.PurchasesResult queryPurchases(String skuType)
  {
    return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(purchases));
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener)
  {
    handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
      Collections.<SkuDetails>emptyList()));
  }

  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
  {
    return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available on this device");
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params,
    final AcknowledgePurchaseResponseListener responseListener)
  {
    final Purchase held = find(params.purchaseToken);
    if (held != null)
    {
      held.acknowledged = true;
    }
    handler.post(() -> responseListener.onAcknowledgePurchaseResponse(answer(held)));
  }

  public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener)
  {
    final Purchase held = find(params.purchaseToken);
    purchases.remove(held);
    handler.post(() -> responseListener.onConsumeResponse(answer(held), params.purchaseToken));
  }

  private static Purchase find(String purchaseToken)
  {
    for (Purchase purchase : purchases)
    {
      if (purchase.getPurchaseToken().equals(purchaseToken))
      {
        return purchase;
      }
    }
    return null;
  }

  private static BillingResult answer(Purchase held)
  {
    return held != null ? new BillingResult(BillingResponseCode.OK, "")
      : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase holds this token");
  }
}
