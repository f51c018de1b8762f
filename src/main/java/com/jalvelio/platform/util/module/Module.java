package com.jalvelio.platform.util.module;

import com.jalvelio.platform.util.classfactory.ClassFactory;
import com.jalvelio.platform.util.classfactory.ClassFactoryManager;
import com.jalvelio.platform.util.classfactory.ClassId;
import com.jalvelio.platform.util.classfactory.CompanionClass;
import com.jalvelio.platform.util.config.Config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for modules loaded by ModuleManager. Subclasses supply a name and version and may
 * list required modules. When annotated with ClassFactoryManager, a module also gets its
 * class-list file registered.
 */
public abstract class Module {

    private static final Logger logger = Logger.getLogger(Module.class.getName());

    private Config config;

    private String version;

    /**
     * Deve ser chamado toda vez que um módulo for inicializado. Guarda a configuração do módulo e
     * registra as classes do módulo com seus ids correspondentes.
     */
    protected void init(Config config) {
        logger.fine("init()");
        // The config is stored before class registration, so an overriding registerClass can
        // already call getConfig().
        this.config = config;

        // registra as classes do módulo listadas no arquivo class_list.txt do seu pacote
        if (getClass().getAnnotation(ClassFactoryManager.class) != null) {

            BufferedReader bufferedReader = null;
            String classListFileName = getClassListFileName();
            logger.log(Level.FINE, "Reading class list file ''{0}''...", classListFileName);
            try {
                // The resource path starts with "/", so it resolves from the classpath root. For a
                // module in package a.b, the file read is /a/b/class_list.txt.
                InputStream inputStream = getClass().getResourceAsStream(classListFileName);
                if (inputStream == null) {
                    throw new RuntimeException("Cannot find class list file '" + classListFileName + "'.");
                }
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String className;
                // The file holds one fully qualified class name per line, and each line goes to
                // Class.forName as read. The first line that fails aborts the whole init.
                for (className = bufferedReader.readLine(); className != null; className = bufferedReader.readLine()) {
                    logger.log(Level.FINE, "Registering class ''{0}''...", className);
                    try {
                        Class clazz = Class.forName(className);
                        registerClass(clazz);
                    } catch (Exception ex) {
                        throw new RuntimeException("Unable to register class '" + className + "'.", ex);
                    }

                }

            } catch (Exception ex) {
                // Errors from a single class arrive here already wrapped and are wrapped once
                // more.
                throw new RuntimeException("Error registering classes.", ex);
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, "Error closing bufferedReader.", ex);
                    }
                }
            }
        }

        logger.fine("init() end");
        
    }

    /**
     * Realiza o registro de uma nova classe com id, permite que o modulo sobrescreva este comportamento para realizar modificações.
     */
    public void registerClass(Class clazz) {
        // Classes with neither annotation are loaded but not registered.
        if (clazz.getAnnotation(ClassId.class) != null || clazz.getAnnotation(CompanionClass.class) != null) {
            ClassFactory.registerClass(clazz);
        }
    }

    /**
     * Array de strings de nomes dos módulos, de descritores de outros módulos, utilizado para que o modulo possa informar dependências.
     */
    public String[] getRequiredModuleClassNames() {
        return new String[]{};
    }

    /**
     * Caminho do recurso com a lista de classes do módulo.
     */
    private String getClassListFileName() {
        // getClass() is the concrete subclass, so the lookup uses the subclass's package, not this
        // one.
        return "/" + getClass().getPackage().getName().replaceAll("\\.", "/") + "/class_list.txt";
    }

    public Config getConfig() {
        return config;
    }

    public abstract String getName();

    public abstract String getVersion();

}
