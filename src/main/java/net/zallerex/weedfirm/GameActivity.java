/*
 * Base activity for the game's screens that keeps process-wide state in static fields and offers
 * shared menu actions: Play Games achievements and leaderboards, purchases, mute, rotate, new game
 * and feedback. onCreate starts sound loading on a worker thread, builds the Games API client,
 * sends the opening analytics events once per process and fetches the advertising id. Games
 * actions run only on a connected client and otherwise start a connect, with three flags steering
 * sign-in through onConnectionFailed and onActivityResult. Display configuration flows through a
 * WrappedContext refreshed on attach, resource lookups, configuration changes and resume. Rotate
 * and new game save their change and then restart the process.
 */
package net.zallerex.weedfirm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.splunk.mint.Mint;
import com.thumbspire.weedfirmRP.R;

import java.util.HashMap;
import java.util.Map;

import net.zallerex.weedfirm.util.BaseGameUtils;
import net.zallerex.weedfirm.util.DeltaDnaWrapper;
import net.zallerex.weedfirm.util.WrappedContext;

import org.json.JSONObject;

public class GameActivity
  extends AppCompatActivity
  implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
  public static final String LOCAL_GAME_STORAGE_PREFS_NAME = "APPLICATION_PREFS";
  /**
   * Static, so one wrapper serves every activity in the process, and onDestroy of any instance
   * calls its deinit.
   */
  public static DeltaDnaWrapper deltaDnaWrapper = new DeltaDnaWrapper();
  /**
   * Request codes for startActivityForResult; only RC_SIGN_IN is handled in onActivityResult, and
   * the other two go with the achievements and leaderboards screens.
   */
  public static int RC_SIGN_IN = 9001;
  public static int RC_ACHIEVEMENTS = 9002;
  public static int RC_LEADERBOARDS = 9003;
  /**
   * Static and true only when the process starts, so the opening analytics events in onCreate go
   * out once per process, and again after restartGame exits it.
   */
  public static boolean mDeltaDnaFirstRun = true;
  /**
   * Shared store read by the static helpers below; attachBaseContext hands it to
   * WrappedContext.wrap as it stands at that moment.
   */
  public static SharedPreferences preferences;
  /**
   * Created by the first onCreate in the process and kept across later activities.
   */
  public static SoundManager soundManager;
  public static float volume;
  public static float density;
  public static UserProfile userProfile;
  public int sdkInt;
  public WrappedContext wrappedContext;
  public Cash cash;
  public GoogleApiClient mGoogleApiClient;
  /**
   * Sign-in state: signInRequested starts true so the first connection failure is resolved,
   * signInInProgress stops repeated connects from the menu buttons, and resolvingConnectionFailure
   * makes failures be ignored while a resolution is running.
   */
  public boolean resolvingConnectionFailure = false;
  public boolean signInRequested = true;
  public boolean signInInProgress = false;
  
  // Returns the first pot slot whose stored state is below STATE_POT, or -1 when none is free.
  public static int findFreePotSlot()
  {
    for (int i = 0; i < Game.WEED_SLOTS; i++)
    {
      // A slot that has never been written reads as STATE_NONE.
      int state = preferences.getInt(WeedItem.PREF_STATE_ + i, WeedItem.STATE_NONE);
      
      if (state < WeedItem.STATE_POT) return i;
    }
    return -1;
  }
  
  // -1 once the first harvest has finished the main tutorial, else 0.
  static int getTutorialStep()
  {
    return preferences.getBoolean(Game.TUTORIAL_CUT, false) ? -1 : 0;
  }
  
  /**
   * Fixed price table used for the purchase-attempt event; an sku not listed, e.g. "bundles_9",
   * falls through to 0.99, as do "bundles_1" and "noads".
   */
  public static double getPrice(String sku)
  {
    if (sku.equals("cash_1k_199")) return 1.99D;
    if (sku.equals("cash_10k_499")) return 4.99D;
    if (sku.equals("cash_100k")) return 9.99D;
    if (sku.equals("cash_1000k")) return 29.99D;
    
    if (sku.equals("cash_1k_50off")) return 0.99D;
    if (sku.equals("cash_10k_50off")) return 2.99D;
    if (sku.equals("cash_100k_50off")) return 4.99D;
    if (sku.equals("cash_1000k_50off")) return 14.99D;
    
    if (sku.equals("bundles_0")) return 3.99D;
    if (sku.equals("bundles_1")) return 0.99D;
    if (sku.equals("bundles_2")) return 2.99D;
    if (sku.equals("bundles_3")) return 0.99D;
    if (sku.equals("bundles_4")) return 1.99D;
    
    if (sku.equals("warp")) return 4.99D;
    if (sku.equals("noads")) return 0.99D;
    
    return 0.99D;
  }
  
  public static void load()
  {
    soundManager.load();
  }
  
  /**
   * Puts a pot of the given type into the first free slot: type, STATE_POT and the current time
   * are written under keys suffixed with the slot index, in one asynchronous apply, with no sound
   * or popup.
   */
  public static void addPotSilent(int potType)
  {
    int slot = findFreePotSlot();
    
    preferences
      .edit()
      .putInt(WeedItem.PREF_POT_TYPE_ + slot, potType)
      .putInt(WeedItem.PREF_STATE_ + slot, WeedItem.STATE_POT)
      .putLong(WeedItem.PREF_STATE_TIME_ + slot, System.currentTimeMillis())
      .apply();
  }
  
  /**
   * Adds the same amount to both totals; for 50 with cash 100 and desk cash 20 they become 150 and
   * 70.
   */
  public static void bonusCashSilent(int cash) {
    Game.setCash(Game.getCash() + cash);
    Game.setDeskCash(Game.getDeskCash() + cash);
  }
  
  /**
   * Wraps one value under the key "afEventParam" as the value map for an AppsFlyer event.
   */
  public static Map<String, Object> afEventParam(String value) {
    Map<String, Object> eventValues = new HashMap();
    eventValues.put("afEventParam", value);
    return eventValues;
  }
  
  /**
   * Runs AdvertisingIdTask with the application context, so the lookup stays off the main thread
   * and the task keeps no reference to this activity.
   */
  public final void fetchAdvertisingId() {
    AdvertisingIdTask task = new AdvertisingIdTask(getApplicationContext());
    task.execute();
  }
  
  /**
   * Adds one step to the achievement; like the two methods below, it does nothing unless the Games
   * client exists and is connected, and it never starts a connect itself.
   */
  public void achievementsIncrement(String achievementId) {
    if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
      Games.Achievements.increment(mGoogleApiClient, achievementId, 1);
    }
  }
  
  public void achievementsUnlock(String achievementId) {
    if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
      Games.Achievements.unlock(mGoogleApiClient, achievementId);
    }
  }
  
  public void leaderboardSubmitScore(String leaderboardId, long score) {
    if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
      Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardId, score);
    }
  }
  
  @Override
  public void attachBaseContext(Context newBase)
  {
    // Android calls this before onCreate, so wrappedContext exists when onCreate's
    // applyOrientation reads requestedOrientation; the configuration is refreshed before the
    // wrapped context becomes the base.
    wrappedContext = WrappedContext.wrap(newBase, preferences);
    wrappedContext.updateConfig();
    super.attachBaseContext(wrappedContext);
  }
  
  @Override
  public Resources getResources()
  {
    // initDisplay checks wrappedContext for null, which covers lookups made before
    // attachBaseContext has run.
    initDisplay();
    return super.getResources();
  }
  
  /**
   * Returns the installed versionName, or an empty string when the package lookup fails.
   */
  public String getVersion(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
        context.getPackageName(), PackageManager.GET_META_DATA);
      return packageInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e) {}
    return "";
  }
  
  public WfApp getApp()
  {
    // Casts the application object, so it throws ClassCastException if the application is not a
    // WfApp.
    return (WfApp)getApplicationContext();
  }
  
  public void purchase(String sku)
  {
    WfBilling billing = getApp().getBilling();
    // When billing is not ready a generic error shows and nothing is logged; when ready, the
    // attempt is logged to AppsFlyer with the price as text ("cash_10k_499" gives "4.99") and to
    // the analytics wrapper before the purchase starts.
    if (billing.isReady()) {
      AppsFlyerLib.getInstance().logEvent(this, "purchase attemtp ", afEventParam(String.valueOf(getPrice(sku))));
      deltaDnaWrapper.thumbPurchaseAttempt(sku);
      
      // A false return means the purchase flow did not start, and the popup names the sku.
      if (!billing.purchase(this, sku))
      {
        new Popup(this).showError("Billing not available (" + sku + "). Try later.");
      }
    } else {
      new Popup(this).showError("Billing not available. Try later.");
    }
  }
  
  // Shows the error popup; closing it closes this screen.
  public void finishWithError(int stringId)
  {
    Popup popup = new Popup(this);
    popup.setOnDismissListener(dialog -> finish());
    popup.showError(stringId);
  }
  
  // Schedules the game activity to start again shortly and kills the current process.
  public void restartGame()
  {
    Intent intent = new Intent(this, Game.class);
    // FLAG_CANCEL_CURRENT replaces any earlier restart intent with request code 0, so repeated
    // calls leave a single pending launch.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    // RTC fires at wall-clock time 500 ms from now, after the exit below; static state such as
    // soundManager and mDeltaDnaFirstRun is rebuilt in the new process.
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500L, pendingIntent);
    
    System.gc();
    System.exit(0);
  }
  
  /**
   * Re-applies the wrapped context's configuration; called on resource lookup, configuration
   * change, restart and resume.
   */
  public void initDisplay()
  {
    if (wrappedContext != null) {
      wrappedContext.updateConfig();
    }
  }
  
  /**
   * Opens the achievements screen when connected; otherwise starts one connect unless a sign-in is
   * already under way, so repeated taps do not stack connects. onLeaderboards follows the same
   * pattern.
   */
  public void onAchievements(View v)
  {
    if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
      Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
      startActivityForResult(intent, RC_ACHIEVEMENTS);
    } else if ((mGoogleApiClient != null) && (!signInInProgress)) {
      signInInProgress = true;
      mGoogleApiClient.connect();
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int responseCode, Intent intent)
  {
    if (requestCode == RC_SIGN_IN) {
      // Clearing both flags lets a later button tap start a new connect.
      signInInProgress = false;
      resolvingConnectionFailure = false;
      
      // On RESULT_OK connect is retried. RESULT_CANCELED is left without an error dialog.
      if (responseCode == RESULT_OK) {
        mGoogleApiClient.connect();
      }
      else if (responseCode != RESULT_CANCELED) {
        BaseGameUtils.showActivityResultError(this, requestCode, responseCode, R.string.signin_other_error);
      }
    }
    
    super.onActivityResult(requestCode, responseCode, intent);
  }
  
  public void onComics(View v)
  {
    soundManager.play(R.raw.tap);
    startActivity(new Intent(
      getApplicationContext(), ComixIntro.class));
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    initDisplay();
  }
  
  @Override
  public void onConnected(Bundle bundle)
  {
  }
  
  @Override
  public void onConnectionFailed(ConnectionResult result)
  {
    // A resolution is already running and its result arrives in onActivityResult.
    if (resolvingConnectionFailure)
    {
      return;
    }
    
    // Only failures that follow a button tap or the initial request are resolved; both flags are
    // cleared, so later failures stay silent until another tap.
    if ((signInInProgress) || (signInRequested)) {
      signInRequested = false;
      signInInProgress = false;
      // Stores what resolveConnectionFailure returns; onActivityResult resets it for RC_SIGN_IN.
      resolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, result, RC_SIGN_IN, getString(R.string.signin_other_error));
    }
  }
  
  @Override
  public void onConnectionSuspended(int cause)
  {
    // Reconnects right away after any suspension.
    mGoogleApiClient.connect();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
    
    // requestWindowFeature has to run before any content view is set.
    applyOrientation();
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    // Only the first activity in the process creates the sound manager; loading runs on its own
    // thread so onCreate does not wait for it.
    if (soundManager == null) {
      soundManager = new SoundManager(this);
      new Thread(() -> { load(); }).start();
    }
    
    if (mGoogleApiClient == null) {
      mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Games.API)
        .addScope(Games.SCOPE_GAMES)
        .build();
    }
    
    // Game start, device info and an ads engagement request are sent once per process.
    if (mDeltaDnaFirstRun) {
      deltaDnaWrapper.gameStarted();
      deltaDnaWrapper.clientDevice();
      deltaDnaWrapper.requestAdsEngagement();
      mDeltaDnaFirstRun = false;
    }
    
    fetchAdvertisingId();
    
    // Kept for onWindowFocusChanged, which skips the fullscreen flags below KitKat.
    sdkInt = Build.VERSION.SDK_INT;
    // Immersive sticky fullscreen flags
    getWindow().getDecorView().setSystemUiVisibility(5894);
    
    final View decorView = getWindow().getDecorView();
    
    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
    {
      @Override
      public void onSystemUiVisibilityChange(int visibility)
      {
        // Reapplies the same flags whenever the fullscreen flag is cleared, so the fullscreen state
        // comes back after the system changes it.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
          decorView.setSystemUiVisibility(5894);
        }
        
      }
    });
  }
  
  @Override
  public void onDestroy() {
    deltaDnaWrapper.deinit();
    
    new Popup(this).dismiss();
    
    super.onDestroy();
  }
  
  public void onFeedback(View v) {
    soundManager.play(R.raw.tap);
    
    // Opens a chooser for an email to support whose subject joins the app name, version and
    // feedback label.
    Intent i = new Intent("android.intent.action.SEND");
    i.setType("message/rfc822");
    i.putExtra("android.intent.extra.EMAIL", new String[] { "support@mail.example" });
    i.putExtra("android.intent.extra.SUBJECT", 
      getString(R.string.app_name) + " " + getVersion(this) + " " + 
      getString(R.string.feedback));
    i.putExtra("android.intent.extra.TEXT", "");
    startActivity(Intent.createChooser(i, getString(R.string.app_name)));
  }
  
  public void onLeaderboards(View v) {
    if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
      Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
      startActivityForResult(intent, RC_LEADERBOARDS);
    } else if ((mGoogleApiClient != null) && (!signInInProgress)) {
      signInInProgress = true;
      mGoogleApiClient.connect();
    }
  }
  
  public void onMute(View v) {
    // The tap sound plays before the toggle, so it follows the old mute setting.
    soundManager.play(R.raw.tap);
    
    // commit writes synchronously, then updateVolume applies the new setting to the sound manager.
    if (preferences.getBoolean("mute", false)) {
      preferences.edit().putBoolean("mute", false).commit();
    } else {
      preferences.edit().putBoolean("mute", true).commit();
    }
    
    soundManager.updateVolume();
  }
  
  public void onNewgame(View v)
  {
    soundManager.play(R.raw.tap);
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Cancel only closes the dialog; OK ends the analytics session, wipes preferences and
    // restarts.
    builder.setMessage(R.string.new_game_message).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        GameActivity.deltaDnaWrapper.gameEnded();
        
        // Wipe all progress but keep the user's consent choice
        boolean consentGiven = GameActivity.preferences.getBoolean("consent_given", false);
        GameActivity.preferences.edit().clear().commit();
        // commit is synchronous, so the clear and the consent flag both reach storage before
        // restartGame exits the process.
        GameActivity.preferences.edit().putBoolean("consent_given", consentGiven).commit();
        GameActivity.this.restartGame();
      }
    }).show();
  }
  
  @Override
  public void onRestart()
  {
    super.onRestart();
    initDisplay();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    initDisplay();
    
    applyOrientation();
  }
  
  public void onRotate(View v)
  {
    // Any stored value other than portrait, including the default 0, becomes portrait, and
    // portrait becomes landscape; commit finishes before restartGame exits the process.
    if (preferences.getInt("orientation", 0) == Configuration.ORIENTATION_PORTRAIT) {
      preferences.edit().putInt("orientation", Configuration.ORIENTATION_LANDSCAPE).commit();
    } else {
      preferences.edit().putInt("orientation", Configuration.ORIENTATION_PORTRAIT).commit();
    }
    
    restartGame();
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    
    // Analytics and billing are told of start here and of stop in onStop, in matching pairs.
    GoogleAnalytics.getInstance(this).reportActivityStart(this);
    
    WfBilling billing = getApp().getBilling();
    billing.onActivityStart(this);
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    
    GoogleAnalytics.getInstance(this).reportActivityStop(this);
    
    WfBilling billing = getApp().getBilling();
    billing.onActivityStop(this);
  }
  
  @Override
  @SuppressLint({"NewApi"})
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    // Below KitKat, or while focus is lost, nothing changes; on regaining focus the fullscreen
    // flags are set again.
    if ((sdkInt < Build.VERSION_CODES.KITKAT) || (!hasFocus)) {
      return;
    }
    getWindow().getDecorView().setSystemUiVisibility(5894);
  }
  
  public final void applyOrientation()
  {
    // requestedOrientation comes from the wrapped context, so onCreate and onResume both follow
    // its value.
    setRequestedOrientation(wrappedContext.requestedOrientation);
  }
  
  /**
   * Reads the advertising id on a worker thread and passes it to the analytics wrapper.
   */
  public static class AdvertisingIdTask extends AsyncTask<Void, Void, Void> {
    public final Context context;
    
    public AdvertisingIdTask(Context context) {
      this.context = context;
    }
    
    @Override
    public Void doInBackground(Void... voids) {
      try {
        // getAdvertisingIdInfo blocks and must not run on the main thread; any failure is
        // swallowed, leaving the id unset.
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        String advId = adInfo.getId();
        boolean limitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
        
        JSONObject advData = new JSONObject();
        advData.put("AdvID", advId);
        advData.put("LimitAdTrackingEnabled", limitAdTrackingEnabled);
        
        GameActivity.deltaDnaWrapper.setAdvId(advId);
      } catch (Exception e) {}
      
      return null;
    }
  }
}
