package br.com.ralbenia.cliente.entity;

import android.content.Context;

import java.util.List;

/**
 * Front of the virtual card. Cached with Gson, so Data.key holds the login it belongs to.
 */
public class CarteiraEntity {
    public int Result;
    public Data Data;

    public static class Data {
        public String carteira;
        public String beneficiario;
        public String nomeSocial;
        public String dtNascimento;
        public String nomeProduto;
        public String dtContratacao;
        public String numeroContrato;
        public String contratante;
        public String dtFinalCpt;
        public String acomodacao;
        public String plano;
        public String redeAtendimento;
        public String CNS;
        public String nomeTitular;
        public String segmentacaoAssistencial;
        public String dtVigencia;
        public String tipoContratacao;
        public String dtValidade;
        public String atendimento;
        public String abrangencia;
        public String via;
        public String coberturaParcial;
        public String modeloCartao;
        public String contratoEmpresaContratante;
        public String teleatendimento;
        public String nomeOperadora;
        public String matriculaGama;
        public String titularQrCode;
        public String key;
        public Ans ans;
        public List<Telefone> telefones;
        public List<CarteiraVersoEntity.Data.Carencias> carencias;

        public static class Ans {
            public String operadora;
        }

        public static class Telefone {
            public String chave;
            public String valor;
        }

        /**
         * Returns the valor of the first phone whose chave equals the argument, or an empty
         * string when none does.
         */
        public String getTelefone(String chave) {
            if (telefones != null) {
                for (Telefone telefone : telefones) {
                    if (telefone != null && chave.equals(telefone.chave)) {
                        return telefone.valor;
                    }
                }
            }
            return "";
        }

        /**
         * Returns the carencia of the first entry whose cobertura is the group name ("GRUPO 1" to
         * "GRUPO 4"), ignoring case, or an empty string when none is. The context is not needed
         * to find it.
         */
        public String getCarencia(Context context, String grupo) {
            if (carencias != null) {
                for (CarteiraVersoEntity.Data.Carencias carencia : carencias) {
                    if (carencia != null && grupo.equalsIgnoreCase(carencia.cobertura)) {
                        return carencia.carencia;
                    }
                }
            }
            return "";
        }
    }
}
