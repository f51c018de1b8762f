/*
 * Defines the checked exception that license loading and validation throw when a license is
 * unreadable, is missing required values or fails its serial check, so callers must handle these
 * cases apart from I/O errors.
 */
package com.jalvelio.license.core;

/**
 * Exceção disparada quando uma licença é inválida.
 */
public class InvalidLicenseException extends Exception {
        
    /**
     * Inicializar uma nova instância da classe.
     * 
     * @param   message A mensagem descrevendo a exceção.
     */
    public InvalidLicenseException(String message) {
        super(message);
    }
    
    /**
     * Inicializar uma nova instância da classe.
     * 
     * @param   message A mensagem descrevendo a exceção.
     * @param   ex Outra exceção relacionada a esta exceção.
     */
    public InvalidLicenseException(String message, Throwable ex) {
        super(message, ex);
    }
    
    /**
     * Inicializar uma nova instância da classe.
     * 
     * @param   ex Outra exceção relacionada a esta exceção.
     */
    public InvalidLicenseException(Throwable ex) {
        // The message is copied from the cause, so passing a null cause throws a
        // NullPointerException here instead of building the exception.
        super(ex.getMessage(), ex);
    }
}
