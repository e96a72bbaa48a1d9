/*
 * Defines the data exchanged at login: Request carries the credentials and device details sent in,
 * and the response's Data list holds per-person records nesting contracts, dependents, news, push
 * settings, authorizations and a Dashboard. The Dashboard feeds the home screen. Its Cores turn
 * color strings into color ints through getColor, keyed by the COR_* ids declared on the outer
 * class, and its menu lists are built from Card, MenuAgrupado, MenuHorizontal and Servicos.
 * Several nested types override equals on a single key, so List.contains, indexOf and remove match
 * them by that key alone.
 */
package br.com.ralbenia.cliente.entity;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginEntity extends AbstractEntity implements Serializable {
    /**
     * Response payload; each element is a Data record, and getTelemedicinaClinicaID is called on
     * an element, not on this list.
     */
    public ArrayList<Data> Data;

    /**
     * Ids accepted by Cores.getColor; each one selects a single Cores field, for example COR_BOTAO
     * (4) reads botao and COR_PRIMARIA (9) reads cor_principal, while any other number yields 0.
     */
    public static final int COR_FUNDO_DASH = 1;
    public static final int COR_ICONE_BUSCA = 2;
    public static final int COR_ICONE_MENU_MAIS = 3;
    public static final int COR_BOTAO = 4;
    public static final int COR_TEXTO_BOTAO = 5;
    public static final int COR_BOTAO_OUTLINED = 6;
    public static final int COR_CARTEIRA_CIMA = 7;
    public static final int COR_CARTEIRA_BAIXO = 8;
    public static final int COR_PRIMARIA = 9;
    public static final int COR_SECUNDARIA = 10;
    public static final int COR_ICONES_NAVEGACAO = 11;

    /**
     * Login request body; unlike most nested types it is not Serializable, and the no-arg
     * constructor leaves every field null or 0 for callers that assign fields directly.
     */
    public static class Request {
        public long coopId;
        public String cpfCarteira;
        public String carteira;
        public String senha;
        public String appVersion;
        public String deviceToken;
        public String deviceType;
        public String osVersion;

        public Request(long coopId, String login, String carteira, String senha, String appVersion,
                       String deviceToken, String deviceType, String osVersion) {
            this.coopId = coopId;
            // The login parameter is stored in cpfCarteira, so whatever the caller passes as login
            // is what gets sent under that field.
            this.cpfCarteira = login;
            this.carteira = carteira;
            this.senha = senha;
            this.appVersion = appVersion;
            this.deviceToken = deviceToken;
            this.deviceType = deviceType;
            this.osVersion = osVersion;
        }

        public Request() {
        }
    }

    /**
     * Key/value pair; Card.getValor looks values up by chave across a card's itens.
     */
    public static class Item implements Serializable {
        public String chave;
        public String valor;

        public Item(String chave, String valor) {
            this.chave = chave;
            this.valor = valor;
        }
    }

    public static class Notificacao implements Serializable {
        public String qtdNotificacoes;
    }

    /**
     * A dashboard card; tipo, servicoId and formularioDefault come from the constructor, and the
     * layout fields below it are filled by callers or by deserialization.
     */
    public static class Card implements Serializable {
        public int tipo;

        public String titulo;
        public int servicoId;
        public int formularioDefault;

        public List<Item> itens;
        /**
         * Values for orientacao; the short constructor always picks HORIZONTAL.
         */
        public static final int HORIZONTAL = 0;
        public static final int VERTICAL = 1;
        public int orientacao;
        public String extraName;
        public String extraObject;
        public int cardId;
        public int linha;
        public int ordem;
        public int exigeLogin;
        public int carregar;

        /**
         * Short form: orientacao becomes HORIZONTAL and both extras become empty strings, while
         * cardId, linha, ordem, exigeLogin and carregar stay at 0.
         */
        public Card(int tipo, String titulo, int servicoId, int formularioDefault, List<Item> itens) {
            this.tipo = tipo;
            this.titulo = titulo;
            this.servicoId = servicoId;
            this.formularioDefault = formularioDefault;
            this.itens = itens;
            this.orientacao = HORIZONTAL;
            this.extraName = "";
            this.extraObject = "";
        }

        public Card(int tipo, String titulo, int servicoId, int formularioDefault, List<Item> itens,
                    int orientacao, String extraName, String extraObject) {
            this.tipo = tipo;
            this.titulo = titulo;
            this.servicoId = servicoId;
            this.formularioDefault = formularioDefault;
            this.itens = itens;
            this.orientacao = orientacao;
            this.extraName = extraName;
            this.extraObject = extraObject;
        }

        /**
         * Scans every item without stopping early, so when keys repeat the last match wins, and
         * with no match it returns an empty string rather than null; for example items (a,1),(a,2)
         * give getValor("a") = "2" and getValor("b") = "".
         */
        public String getValor(String chave) {
            String valor = "";

            for (Item item : itens) {
                if (item.chave.equals(chave)) {
                    valor = item.valor;
                }
            }

            return valor;
        }
    }

    /**
     * One row of cards; linha holds the row number next to the cards placed on it.
     */
    public static class MenuHorizontal implements Serializable {
        public int linha;

        public List<Card> cards;

        public MenuHorizontal(int linha, List<Card> cards) {
            this.linha = linha;
            this.cards = cards;
        }
    }

    /**
     * Home-screen settings for one Data record: greeting and logo, notification count, the Cores
     * palette, and the service configs and three menu lists the screen is built from.
     */
    public static class Dashboard implements Serializable {
        public String msgSaudacao;
        public String logoOperadora;

        public Notificacao notificacao;

        public Cores cores;

        public boolean iconeNotificacao;

        public String financeiroValor;
        public String financeiroVencimento;

        public String dataTutorial;

        public List<ConfigServico> configServicos;
        public List<MenuAgrupado> menusAgrupados;
        public List<MenuHorizontal> menusHorizontais;
        public List<Servicos> servicosMenu;

        public boolean unimedNaoIntegrada;
    }

    /**
     * Per-person record from the login response; besides profile and plan fields it nests
     * dependents, contracts, telemedicine clinics, news, push settings, terms flags,
     * authorizations and the Dashboard.
     */
    public static class Data implements Serializable {
        public int pessoaId;
        public int pessoaTipoId;

        public String primeiroNome;
        public String nome;
        public String tipoPlano;

        public List<Dependentes> dependentes;
        public List<Contratos> contratos;

        public int titular;

        public String titularQrCode;

        public String email;
        public String fone;
        public String dtNasc;
        public String celular;

        public String carteira;

        public String plano;
        public String codPlano;
        public String filial;
        public String cpf;

        public int coopId;
        public boolean isPlanoOdonto;

        public String login;
        public String senha;

        public String hashLogin;

        public String logoOperadora;

        public String nomeFantasiaOperadora;

        public String nomeLogoOperadora;

        public String msgSaudacao;

        public String cns;

        public IRPF irpf;

        public Telemedicina telemedicina;

        public List<Noticias> noticias;

        public Push push;

        public String idExterno;

        public Dashboard dashboard;

        public termoAceite termoAceite;

        public Autorizacoes autorizacoes;

        /**
         * Returns the clinicaId of the first clinic in list order whose type equals
         * tipoAtendimento or is 0. For example, clinics [("A",2),("B",0)] return "B" for
         * tipoAtendimento 1 and "A" for 2, so list order decides between an exact-type clinic and
         * a catch-all one.
         */
        public String getTelemedicinaClinicaID(int tipoAtendimento) {

            // A missing telemedicina block or clinic list is treated the same as having no match,
            // so callers only need to handle null.
            if (telemedicina == null || telemedicina.clinicas == null) return null;

            // A clinic with tipoAtendimento 0 serves any type of appointment
            for (Telemedicina.Clinica clinica : telemedicina.clinicas) {
                if (tipoAtendimento == clinica.tipoAtendimento || clinica.tipoAtendimento == 0)
                    return clinica.clinicaId;
            }

            return null;
        }

    }

    /**
     * Clinic list read by getTelemedicinaClinicaID; PRONTO_ATENDIMENTO and ATENDIMENTO_AGENDADO
     * are the tipoAtendimento values compared there.
     */
    public class Telemedicina implements Serializable {

        public static final int PRONTO_ATENDIMENTO = 1;
        public static final int ATENDIMENTO_AGENDADO = 2;

        public List<Clinica> clinicas;

        public class Clinica implements Serializable {
            public String clinicaId;
            public int tipoAtendimento;
        }
    }

    /**
     * Color strings in a format Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB"; each
     * field is selected by one COR_* id in getColor.
     */
    public static class Cores implements Serializable {

        public String fundo_dash;
        public String icone_busca;
        public String icone_menu_mais;
        public String botao;
        public String texto_botao;
        public String botao_outlined;
        public String cor_carteira_cima;
        public String cor_carteira_baixo;
        public String cor_principal;
        public String cor_secundaria;
        public String icones_navegacao;

        /**
         * Maps a COR_* id to its field and parses it. A null or empty field, or an unknown id,
         * returns 0, which as an Android color int is fully transparent, so 0 reads as "not
         * configured". A non-empty string that Color.parseColor cannot read makes it throw
         * IllegalArgumentException, and getColor does not catch it.
         */
        public int getColor(int nId) {
            switch (nId) {
                case COR_FUNDO_DASH:
                    if (!TextUtils.isEmpty(fundo_dash)) return Color.parseColor(fundo_dash);
                    else return 0;
                case COR_ICONE_BUSCA:
                    if (!TextUtils.isEmpty(icone_busca)) return Color.parseColor(icone_busca);
                    else return 0;
                case COR_ICONE_MENU_MAIS:
                    if (!TextUtils.isEmpty(icone_menu_mais)) return Color.parseColor(icone_menu_mais);
                    else return 0;
                case COR_BOTAO:
                    if (!TextUtils.isEmpty(botao)) return Color.parseColor(botao);
                    else return 0;
                case COR_TEXTO_BOTAO:
                    if (!TextUtils.isEmpty(texto_botao)) return Color.parseColor(texto_botao);
                    else return 0;
                case COR_BOTAO_OUTLINED:
                    if (!TextUtils.isEmpty(botao_outlined)) return Color.parseColor(botao_outlined);
                    else return 0;
                case COR_CARTEIRA_CIMA:
                    if (!TextUtils.isEmpty(cor_carteira_cima)) return Color.parseColor(cor_carteira_cima);
                    else return 0;
                case COR_CARTEIRA_BAIXO:
                    if (!TextUtils.isEmpty(cor_carteira_baixo)) return Color.parseColor(cor_carteira_baixo);
                    else return 0;
                case COR_PRIMARIA:
                    if (!TextUtils.isEmpty(cor_principal)) return Color.parseColor(cor_principal);
                    else return 0;
                case COR_SECUNDARIA:
                    if (!TextUtils.isEmpty(cor_secundaria)) return Color.parseColor(cor_secundaria);
                    else return 0;
                case COR_ICONES_NAVEGACAO:
                    if (!TextUtils.isEmpty(icones_navegacao)) return Color.parseColor(icones_navegacao);
                    else return 0;
            }
            return 0;
        }
    }

    public static class Contratos implements Serializable {
        /**
         * A fixed serialVersionUID keeps previously serialized instances readable as long as field
         * changes stay compatible.
         */
        private static final long serialVersionUID = -6252208873684034062L;

        public String contratante;
        public String plano;
        public String status;
        public String carteira;
        public boolean selecionado;
    }

    /**
     * A dependent attached to the logged-in record; titular starts false, and servicesToHide pairs
     * service ids with a message for this dependent.
     */
    public class Dependentes implements Serializable {
        private static final long serialVersionUID = -5837562853786834947L;
        public String nome;
        public boolean titular = false;

        public String carteira;

        public String token;

        public class ServicesToHide implements Serializable {
            public int id;

            public String message;

        }

        public List<ServicesToHide> servicesToHide;

        public boolean menor;
    }

    /**
     * Menu service entry; equals compares id only, so two entries with the same id but different
     * names count as the same service in list lookups.
     */
    public static class Servicos implements java.io.Serializable {

        public Servicos(int id, int exigeLogin, String nome, int formularioDefault) {
            this.id = id;
            this.exigeLogin = exigeLogin;
            this.nome = nome;
            this.formularioDefault = formularioDefault;
        }

        /**
         * Builds an entry holding only id, enough to serve as the argument to contains or indexOf,
         * since equals reads nothing else.
         */
        public Servicos(int id) {
            this.id = id;
        }

        public int id;
        public int formularioDefault;
        public String nome;
        public String tags;
        public int exigeLogin;

        @Override
        public boolean equals(Object object) {
            if (object instanceof Servicos) {
                Servicos servicos = (Servicos) object;
                return this.id == servicos.id;
            }
            return false;
        }
    }

    /**
     * Titled group of Menus; equality is by titulo alone, ignoring subTitulo and the menus list.
     */
    public static class MenuAgrupado implements Serializable {

        public MenuAgrupado(String titulo, String subTitulo) {
            this.titulo = titulo;
            this.subTitulo = subTitulo;
        }

        public String titulo;

        public String subTitulo;
        public List<Menus> menus;

        /**
         * TextUtils.equals is null-safe, so two groups with null titles are equal and a null title
         * never equals a non-null one.
         */
        @Override
        public boolean equals(Object object) {
            if (object instanceof MenuAgrupado) {
                MenuAgrupado menus = (MenuAgrupado) object;
                return TextUtils.equals(this.titulo, menus.titulo);
            }
            return false;
        }

        /**
         * A single entry inside a group; grupoId and iconeId are set only by the full constructor,
         * and equals compares id alone.
         */
        public static class Menus implements Serializable {
            public Menus(int id, int exigeLogin, String nome, int formularioDefault, int grupoId, int iconeId) {
                this.id = id;
                this.exigeLogin = exigeLogin;
                this.nome = nome;
                this.formularioDefault = formularioDefault;
                this.grupoId = grupoId;
                this.iconeId = iconeId;
            }
            /**
             * Id-only entry, enough to serve as the argument to lookups because equals ignores
             * every other field.
             */
            public Menus(int id) {
                this.id = id;
            }

            public int id;
            public int formularioDefault;
            public String nome;
            public String subTitulo;
            public int exigeLogin;
            public int grupoId;
            public String extServicoId;
            public int iconeId;

            @Override
            public boolean equals(Object object) {
                if (object instanceof Menus) {
                    Menus menus = (Menus) object;
                    return this.id == menus.id;
                }
                return false;
            }
        }
    }

    /**
     * Named setting inside a ConfigServico; the constructor sets only nome, leaving valor null.
     */
    public class Config implements Serializable {
        public Config(String nome) {
            this.nome = nome;
        }

        public String nome;
        public String valor;

        /**
         * Names match case-insensitively, so Config("Cor") equals Config("COR") whatever their
         * valor.
         */
        @Override
        public boolean equals(Object object) {
            if (object instanceof Config) {
                Config config = (Config) object;
                return nome.equalsIgnoreCase(config.nome);
            }
            return false;
        }
    }

    /**
     * Settings for one service, identified by servicoId; equality uses servicoId alone, so a
     * ConfigServico built from just an id can find its entry in Dashboard.configServicos.
     */
    public class ConfigServico implements Serializable {
        public ConfigServico(int servicoId) {
            this.servicoId = servicoId;
            // Starts with an empty list so Config entries can be added without a null check.
            config = new ArrayList<>();
        }

        public int servicoId;

        public List<Config> config;

        @Override
        public boolean equals(Object object) {
            if (object instanceof ConfigServico) {
                ConfigServico servicos = (ConfigServico) object;
                return servicoId == servicos.servicoId;
            }
            return false;
        }
    }



    /**
     * Authorization summary: totais gives a count (qtd) per status, and guias reuses
     * AutorizacaoEntity.Data for each listed item.
     */
    public static class Autorizacoes implements Serializable{
        private static final long serialVersionUID = 6232825801848525114L;
        public List<Totais> totais;
        public List<AutorizacaoEntity.Data> guias;

        public static class Totais implements Serializable{
            private static final long serialVersionUID = 7922981760072938583L;
            public String status;
            public int qtd;
        }
    }

    /**
     * News item; its three nested lists hold Arquivos with a url and content type, Comentarios,
     * and Curtidas, the last two each carrying the pessoaId of the person involved.
     */
    public static class Noticias implements Serializable {

        public static class Comentarios implements Serializable {
            /**
             * The Constant serialVersionUID.
             */
            private static final long serialVersionUID = -4839003921572918998L;
            public long comentarioId;
            public long pessoaId;
            public String dtComentario;
            public String nome;
            public String comentario;
        }

        public static class Curtidas implements Serializable {

            /**
             * The Constant serialVersionUID.
             */
            private static final long serialVersionUID = 3826972829318377057L;
            public String nome;
            public String dtCurtida;
            public long pessoaId;
        }


        public static class Arquivos implements Serializable {

            /**
             * The Constant serialVersionUID.
             */
            private static final long serialVersionUID = 3314995949305770313L;
            public int arquivoId;
            public String contentType;
            public String nomeOriginal;
            public String url;

            /**
             * The id parameter is stored in arquivoId.
             */
            public Arquivos(int id, String contentType, String nomeOriginal, String url) {
                this.arquivoId = id;
                this.contentType = contentType;
                this.nomeOriginal = nomeOriginal;
                this.url = url;
            }
        }

        public long noticiaId;
        public String titulo;
        public String descricao;
        public String dtNoticia;

        public List<Arquivos> arquivos;
        public List<Comentarios> comentarios;
        public List<Curtidas> curtidas;

        public String arquivoTemp;
        public String arquivoOriginal;


    }

    /**
     * Flags and text for a terms screen; exibirTermo and startActivityTermo are independent
     * booleans, both false unless the payload sets them.
     */
    public static class termoAceite implements Serializable {

        public boolean exibirTermo;
        public boolean startActivityTermo;
        public String descricao;
    }

    public static class IRPF implements Serializable {
        private static final long serialVersionUID = -7490618896643685533L;
        public boolean exibirIRPF;
        public String descricao;
        public int anoBase;
    }

    public static class Push implements Serializable {
        private static final long serialVersionUID = 2780181193813943109L;
        public String server;
        public String projectNumber;
        public String publicAppKey;
    }

    /**
     * Holds a login and senha pair; unlike most nested types it is not Serializable.
     */
    public static class Cache {
        public Cache(String login, String senha) {
            this.login = login;
            this.senha = senha;
        }

        public String login;
        public String senha;
    }
}
