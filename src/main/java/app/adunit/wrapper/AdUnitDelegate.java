/*
 * Wraps a d_2 held for the delegate's lifetime and hands each show call to its a method. The call
 * passes the b_2, an optional params map and, for the delayed variant, the delay.
 */
package app.adunit.wrapper;

import com.ironsource.mediationsdk.adunit.b.b_2;
import com.ironsource.mediationsdk.adunit.b.d_2;

import java.util.Map;

public abstract class AdUnitDelegate {

    public final d_2 adUnit;

    public AdUnitDelegate(d_2 adUnit) {
        this.adUnit = adUnit;
    }

    public final void show(b_2 ad) {
        // Passes null as the params map.
        showWithParams(ad, null);
    }

    public final void showWithParams(b_2 ad, final Map<String, Object> params) {
        adUnit.a(ad, params);
    }

    public final void showWithDelay(b_2 ad, final Map<String, Object> params, final long delay) {
        adUnit.a(ad, params, delay);
    }
}
