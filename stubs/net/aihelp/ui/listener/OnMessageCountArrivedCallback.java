// Stand-in for the AIHelp SDK (not served here): told the count of unread support messages.
package net.aihelp.ui.listener;

public interface OnMessageCountArrivedCallback {
    void onMessageCountArrived(int count);
}
