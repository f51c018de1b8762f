/*
 * Plain enum with no fields; declaration order fixes each constant's ordinal.
 */
package com.jalvelio.platform.app.studio;

/**
 * Protocolos reconhecidos na string de conexão com o Jalvelio Engine.
 */
enum EngineServiceConnectionProtocol {

    HTTP,
    HTTPS,
    RMI

}
