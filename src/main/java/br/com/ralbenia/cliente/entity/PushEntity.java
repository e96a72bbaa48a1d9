package br.com.ralbenia.cliente.entity;

import java.io.Serializable;

/**
 * A received push message; tag holds its data as JSON text (see PushDataEntity).
 */
public class PushEntity implements Serializable {
    public String tag;
    public int notificationId;
    public String message;
}
