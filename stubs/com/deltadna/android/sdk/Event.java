// Stand-in for the deltaDNA SDK's Event: a named event and its parameters.
package com.deltadna.android.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event
{
  private final String name;
  private final Map<String, Object> params = new LinkedHashMap<>();

  public Event(String name)
  {
    this.name = name;
  }

  public Event putParam(String key, Object value)
  {
    params.put(key, value);
    return this;
  }

  public String getName()
  {
    return name;
  }

  public Map<String, Object> getParams()
  {
    return params;
  }

  @Override
  public String toString()
  {
    return name + params;
  }
}
