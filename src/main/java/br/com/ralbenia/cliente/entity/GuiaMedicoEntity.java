package br.com.ralbenia.cliente.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Options of one doctor-guide filter (plans, states, cities, districts, specialties, networks or
 * resources).
 */
public class GuiaMedicoEntity {
    public int Result;
    public String Message;
    public ArrayList<Data> Data;

    /**
     * Parcelable for the search dialog's arguments and Serializable for single tagged items;
     * selecionado is set on the client.
     */
    public static class Data implements Parcelable, Serializable {
        public String id;
        public String nome;
        public boolean selecionado;

        protected Data(Parcel in) {
            id = in.readString();
            nome = in.readString();
            selecionado = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(nome);
            dest.writeByte((byte) (selecionado ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }

    /**
     * A row of the dashboard search list: type 1 is a service, 2 a specialty; titulo marks a
     * header row.
     */
    public static class GuiaMedicoList {
        public int type;
        public String texto;
        public String tags;
        public boolean titulo;

        public GuiaMedicoList(int type, String texto, String tags, boolean titulo) {
            this.type = type;
            this.texto = texto;
            this.tags = tags;
            this.titulo = titulo;
        }
    }
}
