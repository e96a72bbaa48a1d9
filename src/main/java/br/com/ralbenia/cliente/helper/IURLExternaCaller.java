package br.com.ralbenia.cliente.helper;

/**
 * Answer of Globals.loadURLExterna: either the url and its mime type, or the error message.
 */
public interface IURLExternaCaller {
    void onURLExterna(String url, String mimeType, String errorMessage);
}
