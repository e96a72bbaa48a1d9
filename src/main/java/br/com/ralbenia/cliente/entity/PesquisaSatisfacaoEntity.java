package br.com.ralbenia.cliente.entity;

import java.util.List;

/**
 * Satisfaction survey: Get is the survey to show, Post the answers sent back, and this class the
 * answer to a Post.
 */
public class PesquisaSatisfacaoEntity {
    public int Result;

    public static class Get {
        public int Result;
        public Data Data;

        public static class Data {
            public List<Object> secoes;
        }
    }

    public static class Post {
    }
}
