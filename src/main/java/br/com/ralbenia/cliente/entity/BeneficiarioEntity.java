/*
 * Holds one beneficiary's nome, carteira and plano, the menor and titular flags, and optionally a
 * token and the servicesToHide list typed from LoginEntity.Dependentes. The two constructors
 * differ only in whether those last two values are supplied.
 */
package br.com.ralbenia.cliente.entity;

import java.io.Serializable;
import java.util.List;

public class BeneficiarioEntity implements Serializable {
    public String nome;
    public String carteira;
    public String plano;
    public boolean menor;
    public boolean titular;
    public String token;
    public List<LoginEntity.Dependentes.ServicesToHide> servicesToHide;

    public BeneficiarioEntity(String carteira, String nome, String plano, boolean menor, boolean titular, String token, List<LoginEntity.Dependentes.ServicesToHide> servicesToHide) {
        this.carteira = carteira;
        this.nome = nome;
        this.menor = menor;
        this.titular = titular;
        this.token = token;
        this.servicesToHide = servicesToHide;
        this.plano = plano;
    }

    /**
     * Leaves token and servicesToHide null, so code reading them must handle null before using
     * them.
     */
    public BeneficiarioEntity(String carteira, String nome, String plano, boolean menor, boolean titular) {
        this.carteira = carteira;
        this.nome = nome;
        this.menor = menor;
        this.titular = titular;
        this.token = null;
        this.servicesToHide = null;
        this.plano = plano;
    }
}
