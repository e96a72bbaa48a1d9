/*
 * Declares a class holding only an empty nested Data class.
 */
package br.com.ralbenia.cliente.entity;

public class FormularioDinamicoEntity {

    public static class Data {
    }
}
