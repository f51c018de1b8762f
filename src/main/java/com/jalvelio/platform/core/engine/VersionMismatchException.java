/*
 * EngineException subtype whose constructor takes no arguments and supplies a fixed client-version
 * incompatibility message.
 */
package com.jalvelio.platform.core.engine;

public class VersionMismatchException extends EngineException {

    public VersionMismatchException() {
        super("A versão do serviço Jalvelio não é compatível com a versão do cliente.");
    }
}
