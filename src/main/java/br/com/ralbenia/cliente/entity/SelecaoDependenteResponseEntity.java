package br.com.ralbenia.cliente.entity;

import java.util.List;

/**
 * Beneficiaries who may be the patient of a telemedicine consultation. A Data with a modal asks
 * for confirmation before going on.
 */
public class SelecaoDependenteResponseEntity {
    public int Result;
    public String Message;
    public List<Data> Data;

    public static class Data {
        public String carteira;
        public String nome;
        public String id_responsavel;
        public Modal modal;

        public static class Modal {
            public String titulo;
            public String descricao;
            public Botao botaoNao;
            public Botao botaoSim;

            public static class Botao {
                public String descricao;
            }
        }
    }
}
