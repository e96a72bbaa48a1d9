/*
 * Payloads for submitting an authorization request: Request carries place, doctor, specialty,
 * notes, contact details, the file in fileStr64, carteira and nome. The Response returns a
 * protocolo inside Data.
 */
package br.com.ralbenia.cliente.entity;

import java.io.Serializable;

public class SolicitacaoAutorizacaoEntity {

	public class Response extends AbstractEntity {
		public Data Data;

		public class Data {
			public String protocolo;
		}
	}

	public static class Request implements Serializable {

		public String local;
		public String medico;
		public String especialidade;
		public String observacao;
		public String email;
		public String telefone;
		public String fileStr64;
		public String carteira;
		public String nome;
		/**
		 * estado and cidade are private and never set by either constructor; they stay null until
		 * setEstado and setCidade are called.
		 */
		private String estado;
		private String cidade;

		public Request(String local, String medico, String especialidade,
				String observacao, String email, String telefone, String fileStr64, String carteira, String nome) {
			this.local = local;
			this.medico = medico;
			this.especialidade = especialidade;
			this.observacao = observacao;
			this.email = email;
			this.telefone = telefone;
			this.fileStr64 = fileStr64;
			this.carteira = carteira;
			this.nome = nome;
		}

		/**
		 * Leaves every field null, for callers that assign fields one by one.
		 */
		public Request() {
		}

		public String getEstado() {
			return estado;
		}

		public String getCidade() {
			return cidade;
		}

		public void setEstado(String estado) {
			this.estado = estado;
		}

		public void setCidade(String cidade) {
			this.cidade = cidade;
		}

	}



}
