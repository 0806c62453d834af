/* Stand-in for the billing SDK's result callback: 2 and 4 mean paid, 3 and 5 not paid. */
package sdk.ui.callback;

public interface ActionListener {
    void onAction(int result);
}
