package br.com.ralbenia.cliente.helper;

/**
 * Answer of ShowDialogListIcon: the tapped row and its text, with the data and tag given to it.
 */
public interface IShowDialogListCaller {
    void onShowSelectedIndex(int index, String value, Object data, int tag);
}
