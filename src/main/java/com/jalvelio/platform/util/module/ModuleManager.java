package com.jalvelio.platform.util.module;

import com.jalvelio.platform.util.config.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gerencia a inicialiazação modulos.
 */
public class ModuleManager {

    private static final Logger logger = Logger.getLogger(ModuleManager.class.getName());

    /**
     * Insertion order is kept and exposed by getModules. Dependencies are put before the module
     * that requires them, so they appear earlier.
     */
    private static LinkedHashMap<String, Module> modulesByClassName = new LinkedHashMap<String, Module>();

    private ModuleManager() {
    }

    /**
     * Obtem uma lista com os modulos atualmente carregados.
     *
     * @return lista não modificável com os modulos atualmente carregados, na ordem em que foram registrados.
     */
    public static List<Module> getModules() {
        return Collections.unmodifiableList(new ArrayList<Module>(modulesByClassName.values()));
    }

    /**
     * Carrega um novo modulo. Faz o tratamento de dependencia ao realizar.
     */
    synchronized static public Module loadModule(String moduleClassName, Config config) {
        Module module = modulesByClassName.get(moduleClassName);
        if (module == null) {
            try {
                Object object = Class.forName(moduleClassName).newInstance();
                module = (Module) object;
                // Each required module is loaded and initialised before this one. Modules already
                // present are skipped.
                for (String requiredModuleClassName : module.getRequiredModuleClassNames()) {
                    loadModule(requiredModuleClassName, config);
                }
                modulesByClassName.put(moduleClassName, module);
                module.init(config);
            } catch (Exception ex) {
                // A failing dependency is wrapped again at each level, so the cause chain follows
                // the dependency path.
                throw new RuntimeException("Erro na inicialização do módulo '" + moduleClassName + "'.", ex);
            }
            logger.log(Level.INFO, "Module ''{0} {1}'' loaded.", new Object[]{module.getName(), module.getVersion()});
        }
        return module;
    }

}
