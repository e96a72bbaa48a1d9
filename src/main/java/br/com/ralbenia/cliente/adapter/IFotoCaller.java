/*
 * Receives a photo row's delete and photo taps, with position and holder.
 */
package br.com.ralbenia.cliente.adapter;

public interface IFotoCaller {
    void onClickExcluir(int position, FotoAdapter.FotoHolder holder);
    void onClickFoto(int position, FotoAdapter.FotoHolder holder);
}
