/* Stand-in for the store SDK's shared UI resources: there are none to load here. */
package platform.ui;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public final class Graphics {
    public static void loadSharedResources(Context context, ViewGroup parent) {
        Log.i("StoreUi", "no store resources in this stand-in");
    }
}
