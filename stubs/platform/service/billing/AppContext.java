/*
 * Stand-in for the billing SDK. No payment can be made here: every request is answered unpaid
 * (3) through the callback on the main thread. Only a test's own call to answerNext may change
 * the next answer.
 */
package platform.service.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import sdk.ui.callback.ActionListener;

public final class AppContext {
    private static int nextAnswer = 3;

    public static void init(Activity activity) {
        Log.i("Billing", "billing stand-in ready");
    }

    public static void requestPayment(final int paymentId, final ActionListener callback) {
        final int answer = nextAnswer;
        nextAnswer = 3;
        Log.i("Billing", "payment " + paymentId + " asked, answered " + answer + (answer == 2 || answer == 4 ? " (paid)" : " (unpaid)"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onAction(answer);
            }
        });
    }

    /** For tests only: the answer the next request gets. */
    public static void answerNext(int answer) {
        nextAnswer = answer;
    }
}
