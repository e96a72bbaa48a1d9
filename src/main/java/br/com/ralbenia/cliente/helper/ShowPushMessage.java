package br.com.ralbenia.cliente.helper;

/**
 * A push message shown in the warning dialog. Its button reports onShowPush with the key and data;
 * Back or an outside touch only closes it.
 */
public class ShowPushMessage {

    public interface IShowPushMessageCaller {
        void onShowPush(int key, Object value);
    }

    public ShowPushMessage(ProgressAppCompatActivity activity, String title, String button, int resId, String message, final IShowPushMessageCaller caller, int key, Object data) {
        ShowWarningMessage warning = new ShowWarningMessage(activity, title, button, resId, message, new IShowWarningMessageCaller() {
            @Override
            public void onShowWarningMessage(int tag, Object value) {
                if (caller != null)
                    caller.onShowPush(tag, value);
            }

            @Override
            public void onShowWarningCopy(int tag, Object value) {
            }

            @Override
            public void onShowWarningShare(int tag, Object value) {
            }
        }, key, data);

        // The warning dialog reports a cancel as its button; a push that is put aside is not
        // opened.
        if (warning.mAlertDialog != null)
            warning.mAlertDialog.setOnCancelListener(null);
    }
}
