package br.com.ralbenia.cliente.entity;

import java.io.Serializable;

public class TelemedicinaSalaAtendimentoEntity {

    /**
     * The room of one consultation; passed to a dialog's arguments.
     */
    public static class Sala implements Serializable {
        public long idAtendimento;
        public String clinicaId;
        /** File attached to the consultation (name and base64 content), only when sending one. */
        public String nomeArquivo;
        public String arquivoBase64;

        public Sala(long idAtendimento, String clinicaId) {
            this.idAtendimento = idAtendimento;
            this.clinicaId = clinicaId;
        }
    }
}
