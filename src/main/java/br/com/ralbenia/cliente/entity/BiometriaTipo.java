/*
 * Lists four kinds with no data: fingerprint, face, fingerprint_face and none.
 */
package br.com.ralbenia.cliente.entity;

public enum BiometriaTipo {
    fingerprint, face, fingerprint_face, none
}
