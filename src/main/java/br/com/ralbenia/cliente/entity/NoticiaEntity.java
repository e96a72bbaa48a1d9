/*
 * Declares a class holding only an empty nested Data class.
 */
package br.com.ralbenia.cliente.entity;

public class NoticiaEntity {

    public static class Data {
    }
}
