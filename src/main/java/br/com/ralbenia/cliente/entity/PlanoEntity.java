/*
 * Declares a class holding only an empty nested Data class.
 */
package br.com.ralbenia.cliente.entity;

public class PlanoEntity {

    public static class Data {
    }
}
