/*
 * Listener that reads a timestamp and two flags from JSON and passes a state with the timestamp to
 * a.b.
 */
package app.signals.internal;

import org.json.JSONObject;

public final class ww implements pw {

  public final ik a;

  @Override
  public final void u(JSONObject jSONObject) {
    long timestamp = jSONObject.optLong("timestamp");
    int trimState = 0;
    // npa_reset wins: if both flags are true the state is -1, one flag gives 1, neither gives 0,
    // and a missing timestamp reads as 0.
    if (jSONObject.optBoolean("npa_reset")) {
      trimState = -1;
    } else if (jSONObject.optBoolean("")) {
      trimState = 1;
    }

    this.a.b.a(trimState, timestamp);
  }

  public ww(ik adInfo) {
    this.a = adInfo;
  }
}
