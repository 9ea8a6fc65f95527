/*
 * Launches the game the way the system would under Robolectric. The manifest's launch intent is
 * built into a running activity by start(Intent), which loads the class named by the intent's
 * component and runs it through setup. Every activity the game starts during the first idle is
 * built the same way, and the last one becomes the screen that is rendered. The dashboard text is
 * read from the first game activity through text().
 */
package net.zallerex.weedfirm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.thumbspire.weedfirmRP.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the game as Android would, under Robolectric: the host's ANDROID_ID first,
 * then WfApp, then the manifest's launcher activity (with -Dlink=PATH as the intent's data, as an app link
 * does), a few seconds of game time, the dashboard printed and the screen on top written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
  @Test
  public void start() throws Exception
  {
    // The ID is stored before the first getApplication call, which is what creates the application
    // when it is loaded lazily.
    Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5eedf1a7c0ffee01");
    Context app = RuntimeEnvironment.getApplication();
    // The launcher intent's component names the activity class that start() loads.
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    String link = System.getProperty("link", "");
    // An empty property leaves the intent without data, so the game starts with no link.
    if (!link.isEmpty()) intent.setData(Uri.parse("https://app.example" + link));
    Activity game = start(intent);
    // Three seconds of looper time let posted work run, so the game can start further activities.
    ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
    Activity top = game;
    // Only the first activity's queue of started intents is drained. Each intent is built in turn,
    // and top ends as the last one.
    for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) top = start(next);
    ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    System.out.println("cash " + text(game, R.id.cash_value) + ", weed " + text(game, R.id.weed_value)
      + ", xp " + text(game, R.id.xp_value) + "/" + text(game, R.id.xp_max) + ", " + text(game, R.id.level));
    System.out.println("on top: " + top.getClass().getSimpleName());
    View screen = top.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size, which setup has already measured.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/screen.png"))
    {
      // PNG is lossless, so the quality argument has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen: target/screen.png");
  }

  private static Activity start(Intent intent) throws ClassNotFoundException
  {
    // asSubclass throws ClassCastException if the component is not an Activity.
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // setup drives the activity through create, start, resume and visible, so its views are laid
    // out before they are read.
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  private static String text(Activity activity, int id)
  {
    // Assumes the id names a TextView in this activity's layout; a missing view throws
    // NullPointerException.
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
