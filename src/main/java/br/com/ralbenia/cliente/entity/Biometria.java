/*
 * Enumerates three Biometria values, autorizar, autorizado and nao_autorizado, with no data or
 * methods.
 */
package br.com.ralbenia.cliente.entity;

public enum Biometria {
    autorizar, autorizado,
    nao_autorizado,
}
