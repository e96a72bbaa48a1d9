package br.com.ralbenia.cliente.helper;

import android.content.Context;

/**
 * Answers of ShowQuestionYesNo, with the tag and data given to it.
 */
public interface IShowQuestionYesNoCaller {
    void onShowQuestionYes(int tag, Object value);

    void onShowQuestionNo(int tag, Object value);

    Context getContext();
}
