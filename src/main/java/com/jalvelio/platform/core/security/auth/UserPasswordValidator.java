/*
 * Static check of the password rules: a null password, or one shorter than six characters, is
 * rejected with a message for the user. The class cannot be instantiated.
 */
package com.jalvelio.platform.core.security.auth;

/**
 * Regras de senha de usuário.
 */
public class UserPasswordValidator {

    private static final int MIN_PASSWORD_LENGTH = 6;

    private UserPasswordValidator() {
    }

    /**
     * A senha deve ter ao menos 6 caracteres.
     *
     * @throws InvalidPasswordException com a mensagem a mostrar ao usuário.
     */
    public static void validatePassword(String password) throws InvalidPasswordException {
        // Length counts UTF-16 chars; e.g. "abcde" (5) fails and "abcdef" (6) passes.
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            throw new InvalidPasswordException("A senha deve ter no mínimo " + MIN_PASSWORD_LENGTH + " caracteres.");
        }
    }

}
