package br.com.ralbenia.cliente;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.humanasaude";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "humana";
    public static final int VERSION_CODE = 100088;
    public static final String VERSION_NAME = "2.43.0";
    public static final boolean DESENVOLVIMENTO = false;
    public static final String DEEP_LINK_SCHEME = "app.cliente";
    public static final boolean HOMOLOGACAO = false;
    public static final int COOP_ID = 3;
    public static final String SERVER_URL = "https://app.healthclient.example/apps";
    public static final String SERVER_URL_DEV = "https://app-dev.healthclient.example/apps";
    public static final String SERVER_URL_HML = "https://app-hml.healthclient.example/apps";
    public static final int HOMOLOGACAO_VERSAO = 4;
}
