// Stand-in for the deltaDNA SDK's ImageMessageActivity, reduced to reading its result. An OK result
// carries the chosen action in its Intent: an extra "action", "link" or "store" with its value.
package com.deltadna.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.deltadna.android.sdk.listeners.ImageMessageResultListener;

import org.json.JSONObject;

public final class ImageMessageActivity
{
  private ImageMessageActivity()
  {
  }

  public static void handleResult(int resultCode, Intent data, ImageMessageResultListener listener)
  {
    if (resultCode != Activity.RESULT_OK || data == null)
    {
      listener.onCancelled();
    }
    else if (data.hasExtra("action"))
    {
      listener.onAction(data.getStringExtra("action"), new JSONObject());
    }
    else if (data.hasExtra("link"))
    {
      listener.onLink(data.getStringExtra("link"), new JSONObject());
    }
    else if (data.hasExtra("store"))
    {
      listener.onStore(data.getStringExtra("store"), new JSONObject());
    }
    else
    {
      listener.onCancelled();
    }
  }
}
