package net.zallerex.weedfirm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application: sets up the shared preferences, the profile and analytics before any activity is
 * attached, and holds the one billing object of the process.
 */
public class WfApp
  extends Application
{
  public WfBilling billing;
  
  public static SharedPreferences getLocalPrefs(Context context)
  {
    return context.getSharedPreferences(GameActivity.LOCAL_GAME_STORAGE_PREFS_NAME, Context.MODE_PRIVATE);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    GameActivity.preferences = new SecurePreferences(this);
    GameActivity.userProfile = new UserProfile(GameActivity.preferences);
    GameActivity.deltaDnaWrapper.init(this);
    GameActivity.deltaDnaWrapper.startSdk();
    getLocalPrefs(this).edit().putBoolean(PreferenceKeys.LOCAL_APP_STARTED_KEY, true).apply();
  }
  
  public WfBilling getBilling()
  {
    if (billing == null)
    {
      billing = new WfBilling(this);
    }
    return billing;
  }
}
