/*
 * Carries a nested Data payload of plain strings: a title, two message lines, and primary and
 * secondary button labels.
 */
package br.com.ralbenia.cliente.entity;

import java.io.Serializable;

public class AlertaSolicitacaoEntity extends AbstractEntity implements Serializable {

    public static class Data implements Serializable {
        public String primaryButton;
        public String secondaryButton;
        public String title;
        public String messageLine1;
        public String messageLine2;
    }

    public Data Data;
}
