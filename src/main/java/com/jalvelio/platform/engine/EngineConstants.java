package com.jalvelio.platform.engine;

import com.jalvelio.platform.util.VersionUtil;

/**
 * Holds constants only; the private constructor prevents instances. VERSION is read once, when the
 * class is initialized.
 */
public class EngineConstants {

    private EngineConstants() {

    }

    // Versão atual do Engine (lida a partir do arquivo version.properties)
    public static final String VERSION = VersionUtil.getVersion("/com/jalvelio/platform/engine/version.properties");
}
