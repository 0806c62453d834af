/* Stand-in for the ad service: no ads are fetched or shown; it only notes the request. */
package platform.service;

import android.app.Activity;
import android.util.Log;

public final class AdLoader {
    public static void loadAds(Activity activity) {
        Log.i("AdLoader", "ads are not loaded by this stand-in");
    }
}
