/*
 * Static helpers about the running environment. The private constructor leaves only constants and
 * an operating system check.
 */
package com.jalvelio.platform.util;

/**
 * Informações do ambiente de execução (sistema operacional e diretórios do usuário).
 */
public class EnvironmentUtil {

    /**
     * Quebra de linha usada nos textos das telas. Os componentes Swing usam "\n" em qualquer
     * sistema operacional.
     */
    public static final String END_OF_LINE = "\n";

    /**
     * Diretório home do usuário.
     */
    public static final String USER_HOME_DIR = System.getProperty("user.home");

    private EnvironmentUtil() {
    }

    /**
     * Verifica se o sistema operacional é o Mac OS X.
     *
     * @return <code>true</code> se o sistema é o Mac OS X
     */
    public static boolean isOSX() {
        // A missing os.name gives the empty default and so returns false. Lowercasing lets "Mac OS
        // X" and any other name starting with mac, in any case, match.
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}
