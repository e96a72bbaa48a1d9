package br.com.ralbenia.cliente.layout;

/**
 * A step of a paged flow: besides loadView, each step says what it does when the flow goes back
 * past it.
 */
public abstract class CustomFragment extends LoadFragment {

    public abstract void pularTela();

}
