/*
 * Models a response made of an int Result, a Message and a list of Data records. Each record
 * describes one authorization with senha, guia, dates, cor and status, plus three nested lists:
 * historico events, procedimentos with requested and authorized quantities, and further
 * autorizacoes. Every type here only holds public fields, and the only logic is the constructor
 * that stores the three top-level fields.
 */
package br.com.ralbenia.cliente.entity;

import java.io.Serializable;
import java.util.List;

public class AutorizacaoEntity implements Serializable {
    public static final int SIM = 1;

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible edits.
     * Historico and Procedimentos carry the same number, which causes no clash because the id is
     * checked per class.
     */
    private static final long serialVersionUID = -6936284451288117254L;

    public int Result;
    public String Message;


    public static class Data implements Serializable {

        private static final long serialVersionUID = 1109112500331344409L;
        public String senha;
        public String guia;
        public String tipo;
        public String status;
        public String dtSolicitacao;
        public String dtValidadeSenha;
        public String cor;
        public List<Historico> historico;
        public List<Procedimentos> procedimentos;
        /**
         * Here autorizacaoId is a long, whereas the nested Autorizacao keeps its own autorizacaoId
         * as a String.
         */
        public long autorizacaoId;
        public boolean aprovada;
        public List<Autorizacao> autorizacoes;

        public String medico;
        public String especialidade;
        public String protocolo;

        public int exibirBotaoProrrogarSenha;

        public static class Historico implements Serializable {

            private static final long serialVersionUID = 3314995949305770313L;
            public String dtEvento;
            public String detalhe;
            public String status;
            public String cor;
        }

        public static class Procedimentos implements Serializable {

            private static final long serialVersionUID = 3314995949305770313L;
            public String cor;
            public String codigo;
            public String nome;
            public String status;
            public double qtdAutorizada;
            public double qtdSolicitada;

        }

        public static class Autorizacao implements Serializable {
            public String dtEmissao;
            public String status;
            public String cor;
            public String tipo;
            public String local;
            public String autorizacaoId;
            public boolean gerarGuiaPDF;
        }

    }

    public List<AutorizacaoEntity.Data> Data;

    /**
     * Stores the list reference as given, without making a copy.
     */
    public AutorizacaoEntity(int Result, String Message, List<AutorizacaoEntity.Data> Data) {
        this.Result = Result;
        this.Message = Message;
        this.Data = Data;
    }

    /**
     * This class is not static, so an instance can only be created through an enclosing
     * AutorizacaoEntity. Its Data is a plain String rather than a Data record.
     */
    public class ResponseProrrogaSenha {
        public String Message;
        public int Result;
        public String Data;
    }

}
