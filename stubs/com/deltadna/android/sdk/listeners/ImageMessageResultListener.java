// Stand-in for the deltaDNA SDK's ImageMessageResultListener: what the user chose in an image
// message. A store choice is ignored unless the listener handles it.
package com.deltadna.android.sdk.listeners;

import org.json.JSONObject;

public interface ImageMessageResultListener
{
  void onAction(String value, JSONObject params);

  void onLink(String value, JSONObject params);

  default void onStore(String value, JSONObject params)
  {
  }

  void onCancelled();
}
