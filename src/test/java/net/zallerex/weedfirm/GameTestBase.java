package net.zallerex.weedfirm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Event;
import com.thumbspire.weedfirmRP.R;

import java.util.concurrent.TimeUnit;

import net.zallerex.weedfirm.freebie.FreebieManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test: a new process (the game's per-process statics anew), ANDROID_ID before
 * WfApp is created, the stand-ins' records emptied, and the game started from the manifest's launcher as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class GameTestBase
{
  protected Context app;
  protected SharedPreferences prefs;

  @Before
  public void host()
  {
    Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5eedf1a7c0ffee01");
    BillingClient.purchases.clear();
    AppsFlyerLib.getInstance().events.clear();
    // Each test is a new process, as each start of the app is: its per-process statics start anew.
    SecurePreferences.preferences = null;
    GameActivity.soundManager = null;
    GameActivity.mDeltaDnaFirstRun = true;
    FreebieManager.initialized = false;
    FreebieManager.currentFreebie = null;
    Client.isShowing = Shop.isShowing = Client.giftTaken = RoomScrollView.SAFE_OPENED = false;
    Game.lastClient = null;
    Game.lastDealer = null;
    Game.task1 = Game.task2 = null;
    Game.task1String = Game.task2String = "";
    LapDance.stage = 0;
    app = RuntimeEnvironment.getApplication();
    prefs = GameActivity.preferences;
  }

  /** The launcher activity of the manifest, started with the given link path as its data (or none). */
  protected Game launch(String link)
  {
    return started(link).get();
  }

  /** The same start, kept as its controller for pausing and resuming the game. */
  protected ActivityController<Game> started(String link)
  {
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    if (link != null) intent.setData(android.net.Uri.parse("https://app.example" + link));
    ActivityController<Game> game = Robolectric.buildActivity(Game.class, intent).setup();
    idle(1);
    return game;
  }

  /** The text of the latest Popup, its ok or its error line. */
  protected static String popupText()
  {
    Popup popup = (Popup) ShadowDialog.getLatestDialog();
    TextView ok = popup.findViewById(R.id.ok), error = popup.findViewById(R.id.error);
    return (ok.getVisibility() == View.VISIBLE ? ok : error).getText().toString();
  }

  /** The last event of that name the deltaDNA stand-in recorded, or null. */
  protected static Event lastEvent(String name)
  {
    Event found = null;
    for (Event event : DDNA.instance().recorded) if (event.getName().equals(name)) found = event;
    return found;
  }

  /** The next activity the given one started, started as the system would. */
  protected <T extends Activity> T startNext(Activity from, Class<T> type)
  {
    Intent next = shadowOf(from).getNextStartedActivity();
    return Robolectric.buildActivity(type, next).setup().get();
  }

  /** The view's centre in its window, where a finger touches it. */
  protected static int[] centre(View view)
  {
    int[] at = new int[2];
    view.getLocationInWindow(at);
    return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
  }

  /** One event of a finger at a point of the activity's window, sent through its decor view. */
  protected static void touch(Activity activity, int action, long downTime, long eventTime, int[] at)
  {
    activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, at[0], at[1], 0));
  }

  /** Lets game time pass on the main thread. */
  protected static void idle(int seconds)
  {
    ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
  }
}
