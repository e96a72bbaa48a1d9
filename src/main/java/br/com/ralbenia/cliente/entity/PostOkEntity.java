/*
 * Declares a class with no fields or methods of its own.
 */
package br.com.ralbenia.cliente.entity;

public class PostOkEntity {
}
