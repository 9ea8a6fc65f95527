// Stand-in for the deltaDNA SDK's ImageMessage: the image popup an engagement may carry. Only an
// engagement whose JSON holds an "image" has one; nothing is drawn.
package com.deltadna.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class ImageMessage
{
  public interface PrepareListener
  {
    void onPrepared(ImageMessage src);

    void onError(Throwable cause);
  }

  private ImageMessage()
  {
  }

  public static ImageMessage create(Engagement engagement)
  {
    JSONObject json = engagement.getJson();
    return json != null && json.has("image") ? new ImageMessage() : null;
  }

  public void prepare(final PrepareListener listener)
  {
    new Handler(Looper.getMainLooper()).post(() -> listener.onPrepared(this));
  }

  public void show(Activity activity, int requestCode)
  {
  }
}
