package br.com.ralbenia.cliente.domain;

import br.com.ralbenia.cliente.entity.LoginEntity;

/**
 * EventBus event posted when a login attempt ends, with its outcome and the server's answer.
 */
public class LoginEB {
    private boolean sucesso;
    private LoginEntity login;

    public void setResult(boolean sucesso, LoginEntity login) {
        this.sucesso = sucesso;
        this.login = login;
    }

    public boolean getSucesso() {
        return sucesso;
    }

    public LoginEntity getLogin() {
        return login;
    }
}
