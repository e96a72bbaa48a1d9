/*
 * Returns fixed demo user and password strings chosen by index; getSenha ignores its index.
 */
package br.com.ralbenia.cliente.helper;

public class DemoBase {

    public static String getUsuario(int index) {
        // Index 0 gets the first user string; every other index gets the second.
        return index == 0 ? "100000001" : "1000000002";
    }

    public static String getSenha(int index) {
        return "<DEMO_PASSWORD>";
    }
}
