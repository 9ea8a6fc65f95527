// Stand-in for the deltaDNA SDK's Engagement: a request at a decision point. With no engage server
// it never gets a response, so its JSON stays null.
package com.deltadna.android.sdk;

import org.json.JSONObject;

public class Engagement
{
  final String decisionPoint;

  public Engagement(String decisionPoint)
  {
    this.decisionPoint = decisionPoint;
  }

  public JSONObject getJson()
  {
    return null;
  }
}
