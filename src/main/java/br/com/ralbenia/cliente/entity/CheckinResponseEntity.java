/*
 * Extends DefaultResponseEntity with a Data payload that holds a single integer code.
 */
package br.com.ralbenia.cliente.entity;

import java.io.Serializable;

public class CheckinResponseEntity extends DefaultResponseEntity {

    public static class Data implements Serializable {
        public int code;
    }

    public Data Data;
}
