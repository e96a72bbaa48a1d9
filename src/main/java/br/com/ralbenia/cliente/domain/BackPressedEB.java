package br.com.ralbenia.cliente.domain;

/**
 * EventBus event posted when a screen closes; back true asks the screens below to close too.
 */
public class BackPressedEB {
    private final boolean back;

    public BackPressedEB(boolean back) {
        this.back = back;
    }

    public boolean isBack() {
        return back;
    }
}
