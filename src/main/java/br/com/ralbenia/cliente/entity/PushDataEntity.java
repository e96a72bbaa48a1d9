package br.com.ralbenia.cliente.entity;

import org.json.JSONObject;

/**
 * The data of a push message: the service id to open, the record id (navId, 0 when none) and a
 * name.
 */
public class PushDataEntity {
    public int id;
    public long navId;
    public String name;

    /**
     * A null object, or missing keys, leave the fields at 0 and null.
     */
    public PushDataEntity(JSONObject json) {
        if (json != null) {
            id = json.optInt("id");
            navId = json.optLong("navId");
            name = json.optString("name", null);
        }
    }
}
