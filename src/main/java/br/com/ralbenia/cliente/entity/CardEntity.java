package br.com.ralbenia.cliente.entity;

import java.util.List;

/**
 * Cards of one dashboard service.
 */
public class CardEntity {
    public int Result;
    public List<LoginEntity.Card> Data;
}
