// Stand-in for the AIHelp SDK (not served here): answer to AIHelpSupport.init.
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized(boolean isSuccess, String message);
}
