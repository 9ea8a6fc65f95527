// Stand-in for the deltaDNA SDK's DDNA: there is no collect or engage server, so it keeps each
// recorded event where a test can read it, and every engagement request fails.
package com.deltadna.android.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.deltadna.android.sdk.helpers.Settings;
import com.deltadna.android.sdk.listeners.EngageListener;

import java.util.ArrayList;
import java.util.List;

public class DDNA
{
  private static DDNA instance;

  /** Each event given to recordEvent, in order. */
  public final List<Event> recorded = new ArrayList<>();
  public final Configuration configuration;
  public final Settings settings = new Settings();
  public boolean started;
  public String registrationId;

  private DDNA(Configuration configuration)
  {
    this.configuration = configuration;
    if (configuration.settingsModifier != null)
    {
      configuration.settingsModifier.modify(settings);
    }
  }

  public interface SettingsModifier
  {
    void modify(Settings settings);
  }

  /** The keys and hosts are not kept: there is no server to use them. */
  public static class Configuration
  {
    public String clientVersion;
    SettingsModifier settingsModifier;

    public Configuration(Application application, String environmentKey, String collectUrl,
      String engageUrl)
    {
    }

    public Configuration clientVersion(String clientVersion)
    {
      this.clientVersion = clientVersion;
      return this;
    }

    public Configuration withSettings(SettingsModifier modifier)
    {
      settingsModifier = modifier;
      return this;
    }
  }

  /** Each call starts a fresh instance, as a new process would. */
  public static synchronized DDNA initialise(Configuration configuration)
  {
    instance = new DDNA(configuration);
    return instance;
  }

  public static synchronized DDNA instance()
  {
    if (instance == null)
    {
      throw new IllegalStateException("DDNA has not been initialised");
    }
    return instance;
  }

  public void startSdk()
  {
    started = true;
  }

  public void stopSdk()
  {
    started = false;
  }

  public void setRegistrationId(String registrationId)
  {
    this.registrationId = registrationId;
  }

  public void recordEvent(Event event)
  {
    recorded.add(event);
  }

  public void requestEngagement(String decisionPoint, EngageListener<Engagement> listener)
  {
    requestEngagement(new Engagement(decisionPoint), listener);
  }

  public <E extends Engagement> void requestEngagement(final E engagement, final EngageListener<E> listener)
  {
    new Handler(Looper.getMainLooper()).post(() -> listener.onError(
      new Exception("No engage server for decision point " + engagement.decisionPoint)));
  }
}
