package br.com.ralbenia.cliente.entity;

public class TelemedicinaPrestadorEntity {

    public static class Data {
    }
}
