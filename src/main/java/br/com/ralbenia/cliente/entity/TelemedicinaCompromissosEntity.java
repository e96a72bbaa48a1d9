/*
 * Reuses TelemedicinaCompromissoEntity.Data for each entry, next to a result code and a message.
 */
package br.com.ralbenia.cliente.entity;

import java.util.List;

/**
 * The member's telemedicine appointments.
 */
public class TelemedicinaCompromissosEntity {
    public int Result;
    public String Message;
    public List<TelemedicinaCompromissoEntity.Data> Data;
}
