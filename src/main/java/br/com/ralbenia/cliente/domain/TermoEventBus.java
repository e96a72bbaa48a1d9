package br.com.ralbenia.cliente.domain;

/**
 * EventBus event posted by the terms-of-use screen; logout true means the member refused them.
 */
public class TermoEventBus {
    private final boolean logout;

    public TermoEventBus(boolean logout) {
        this.logout = logout;
    }

    public boolean getLogout() {
        return logout;
    }
}
