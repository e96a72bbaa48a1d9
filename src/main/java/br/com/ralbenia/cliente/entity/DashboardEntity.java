package br.com.ralbenia.cliente.entity;

/**
 * Dashboard shown before login.
 */
public class DashboardEntity {
    public int Result;
    public LoginEntity.Dashboard Data;
}
