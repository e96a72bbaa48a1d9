package br.com.ralbenia.cliente.entity;

/**
 * Plain server answer: a result code and a message.
 */
public class DefaultResponseEntity {
    public int Result;
    public String Message;
}
