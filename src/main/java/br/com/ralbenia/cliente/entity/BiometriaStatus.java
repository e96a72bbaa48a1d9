/*
 * Names three states, and toBiometriaStatus maps an exact, case-sensitive name to one of them,
 * returning foregrounded for null or any unmatched string.
 */
package br.com.ralbenia.cliente.entity;

public enum BiometriaStatus {
    backgrounded, foregrounded, relogin;

    public static BiometriaStatus toBiometriaStatus(String val) {
        try {
            return valueOf(val);
        } catch (Exception e) {
            return foregrounded;
        }
    }
}
