package br.com.ralbenia.cliente.helper;

/**
 * Answers of ShowWarningMessage, with the tag and data given to it.
 */
public interface IShowWarningMessageCaller {
    void onShowWarningMessage(int tag, Object data);

    void onShowWarningCopy(int tag, Object data);

    void onShowWarningShare(int tag, Object data);
}
