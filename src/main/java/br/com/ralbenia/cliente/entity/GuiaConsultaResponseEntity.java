package br.com.ralbenia.cliente.entity;

import java.util.List;

/**
 * Providers found by a doctor-guide search, with the paging state.
 */
public class GuiaConsultaResponseEntity extends AbstractEntity {

    public Data Data;

    public static class Page {
        public int page;
        public int total;
    }

    /**
     * tipo is an icon key such as "icone_especialista".
     */
    public static class Qualificacoes {
        public String tipo;
    }

    /**
     * One page of the providers found.
     */
    public static class Data {
        public Page page;
        public List<GuiaMedicoPrestador> prestadores;

        /**
         * progressEnd is set on the client when no further page is to be asked for.
         */
        public static class GuiaMedicoPrestador {
            public Prestador prestador;
            public boolean progressEnd;

            public static class Prestador {
                public String codigoPrestador;
                public String nomePrestador;
                public String especialidadesFormatadas;
                public String areaAtuacaoFormatada;
                public String gruposServicoFormatados;
                public String observacao;
                /**
                 * "S" or "N".
                 */
                public String favorito;
                public Flags flags;
                public List<Qualificacoes> qualificacoes;
                public List<Enderecos> enderecos;

                public static class Flags {
                    public String iconeUrgenciaEmergencia;
                }

                public static class Enderecos {
                    public String bairro;
                    public Cidade cidade;
                    public List<Telefone> fonesWhatsApp;

                    public static class Cidade {
                        public String nmCidade;
                        public String sgUF;
                    }

                    public static class Telefone {
                        public String numero;
                    }
                }
            }
        }
    }
}
