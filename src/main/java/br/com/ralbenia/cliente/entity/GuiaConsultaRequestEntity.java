/*
 * Carries the body of a provider search: the page, key and value filters, a position, the search
 * kind, a favourites flag and an ordering. The nested types are Serializable as well, because
 * serializing the request as a whole fails on any field value whose class is not.
 */
package br.com.ralbenia.cliente.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Body of a provider search; travels to the results screen as an Intent extra.
 */
public class GuiaConsultaRequestEntity implements Serializable {
    public int page;
    public List<Filters> filters;
    public Geo geo;
    /**
     * "SIMPLE" or "ADVANCED".
     */
    public String tipoBusca;
    public boolean favoritos;
    /**
     * "DISTANCIA_ASC" or "SCORE".
     */
    public String ordenacao;

    public GuiaConsultaRequestEntity(int page, List<Filters> filters, Geo geo, String tipoBusca, boolean favoritos, String ordenacao) {
        this.page = page;
        this.filters = filters;
        this.geo = geo;
        this.tipoBusca = tipoBusca;
        this.favoritos = favoritos;
        this.ordenacao = ordenacao;
    }

    /**
     * One filter as a key and a value; the list may hold several entries, even with the same key.
     */
    public static class Filters implements Serializable {
        public String key;
        public String value;

        public Filters(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Both coordinates are kept as text, so the caller formats the numbers before building it.
     */
    public static class Geo implements Serializable {
        public String latitude;
        public String longitude;

        public Geo(String latitude, String longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
