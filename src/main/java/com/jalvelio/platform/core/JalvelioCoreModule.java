/*
 * Core module that loads the bundled custom icon definitions into CustomIconRegistry during init
 * and, for each class it registers, also registers node specifications where the annotations call
 * for them. Its version is CoreConstants.VERSION.
 */
package com.jalvelio.platform.core;

import com.jalvelio.platform.core.icon.CustomIconRegistry;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.util.classfactory.ClassFactoryManager;
import com.jalvelio.platform.util.classfactory.ClassId;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.Module;

import java.io.InputStream;

/**
 * Módulo do núcleo: registra as classes do pacote core, as especificações dos nós e os ícones
 * customizados.
 */
@ClassFactoryManager
public class JalvelioCoreModule extends Module {

    private final static String CUSTOM_ICONS_FILE_NAME = "/com/jalvelio/platform/core/custom_icons.xml";

    @Override
    public String getName() {
        return "Jalvelio Core";
    }

    @Override
    protected void init(Config config) {
        super.init(config);

        try {
            InputStream inputStream = this.getClass().getResourceAsStream(CUSTOM_ICONS_FILE_NAME);
            // getResourceAsStream returns null for a missing resource instead of throwing, so this
            // raises an exception, which the catch below wraps again with the icon registration
            // message.
            if (inputStream == null) {
                throw new RuntimeException("Could not find resource '" + CUSTOM_ICONS_FILE_NAME + "'.");
            }
            CustomIconRegistry.registerFile(inputStream);
        } catch (Exception e) {
            throw new RuntimeException("Erro ao registrar ícones customizados.", e);
        }
    }

    /**
     * Classes with both @ClassId and @NodeSpecification also get their node spec registered.
     */
    @Override
    public void registerClass(Class clazz) {
        super.registerClass(clazz);
        if (clazz.getAnnotation(ClassId.class) != null && clazz.getAnnotation(NodeSpecification.class) != null) {
            // The specification is registered by class name, after the base Module registration.
            SpecRegistry.register(clazz.getName());
        }
    }

    @Override
    public String getVersion() {
        return CoreConstants.VERSION;
    }

}
