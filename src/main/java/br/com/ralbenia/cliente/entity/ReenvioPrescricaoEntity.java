/*
 * Holds a result code and a message as two public fields.
 */
package br.com.ralbenia.cliente.entity;

public class ReenvioPrescricaoEntity {
    public int Result;
    public String Message;
}
