package br.com.ralbenia.cliente.entity;

import android.text.TextUtils;

/**
 * A doctor's current status. Equal when Result and Data match, so a poll that brings the same
 * status does not count as a change.
 */
public class MedicoStatusEntity {
    public int Result;
    public String Data;

    @Override
    public boolean equals(Object object) {
        if (object instanceof MedicoStatusEntity) {
            MedicoStatusEntity status = (MedicoStatusEntity) object;
            return Result == status.Result && TextUtils.equals(Data, status.Data);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * Result + (Data == null ? 0 : Data.hashCode());
    }
}
