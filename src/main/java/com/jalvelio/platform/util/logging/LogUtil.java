package com.jalvelio.platform.util.logging;

import com.jalvelio.platform.util.SortedProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Classe utilitária para facilitar a configuração do Java Logging API.
 */
public class LogUtil {

    private static final Logger logger = Logger.getLogger(LogUtil.class.getName());

    /**
     * Realiza a inicialização do sub-sistema de log java (JAVA Logging).
     *
     * @param configDirectory diretório onde deve estar o arquivo de configuração.
     * @param configFileName nome do arquivo de configuração do LOG. Se o
     * arquivo não estiver presente no diretório de configuração ele deve ser
     * criado um novo arquivo de configuração padrão
     * @param logDirectory diretório onde serão gravados os arquivos de log.
     * este diretório será criado se não existir.
     * @param baseLogFileName nome base para os arquivos de log (será concatenado
     * com um sequencial e recebera a extensão .log).
     * @param defaultFormatterClassName nome da classe que formata as mesagens
     * de log, caso o arquivo de configuração esteja sendo gerado, deve ser
     * definido o nome da classe formatadora a ser usadas, caso o arquivo
     * exista não tem efeito.
     */
    public static void initLogging(File configDirectory, String configFileName, File logDirectory, String baseLogFileName, String defaultFormatterClassName) {
        // The config directory must already exist. Unlike the log directory below, it is never
        // created here.
        if (!configDirectory.exists()) {
            throw new IllegalArgumentException("Cannot find the config directory '" + configDirectory + "'.");
        }

        if (!logDirectory.exists()) {
            logger.log(Level.FINE, "Creating logging directory ''{0}''...", logDirectory.getAbsolutePath());
            // mkdir creates only the last path element, so this fails if the log directory's
            // parent is missing.
            if (!logDirectory.mkdir()) {
                throw new RuntimeException("Error creating logging directory '" + logDirectory.getAbsolutePath() + "'.");
            }
            logger.log(Level.INFO, "Logging directory ''{0}'' created.", logDirectory.getAbsolutePath());
        }

        File logConfigFile = new File(configDirectory, configFileName);
        // An existing file is left untouched, so the formatter argument only takes effect when the
        // file is first generated.
        if (!logConfigFile.exists()) {
            logger.log(Level.FINE, "Creating default logging configuration file ''{0}''...", logConfigFile.getAbsoluteFile());
            Writer output = null;
            try {
                output = new BufferedWriter(new FileWriter(logConfigFile));

                SortedProperties logConf = new SortedProperties();
                logConf.setProperty("handlers", "java.util.logging.FileHandler,java.util.logging.ConsoleHandler");
                logConf.setProperty(".level", "INFO");

                logConf.setProperty("java.util.logging.ConsoleHandler.level", "INFO");
                logConf.setProperty("java.util.logging.ConsoleHandler.formatter", defaultFormatterClassName);

                logConf.setProperty("java.util.logging.FileHandler.level", "ALL");
                // %g is the FileHandler generation number. With count 5 the files run from
                // base0.log to base4.log, and each rotates at 512000 bytes.
                logConf.setProperty("java.util.logging.FileHandler.pattern", logDirectory.getPath() + File.separator + baseLogFileName + "%g.log");
                logConf.setProperty("java.util.logging.FileHandler.limit", "512000");
                logConf.setProperty("java.util.logging.FileHandler.count", "5");
                logConf.setProperty("java.util.logging.FileHandler.formatter", defaultFormatterClassName);

                logConf.setProperty("com.jalvelio.platform.level", "INFO");

                logConf.store(output, "Generated");
                logger.log(Level.INFO, "Default logging configuration file ''{0}'' created.", logConfigFile.getAbsoluteFile());
            } catch (IOException ex) {
                // A failed write is only logged. The code still goes on to point the LogManager at
                // this path.
                logger.log(Level.WARNING, "Unable do create default logging configuration file '" + logConfigFile.getAbsolutePath() + "'.", ex);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException ex) {
                        logger.log(Level.WARNING, "Problems to save the default logging configuration file '" + logConfigFile.getAbsolutePath() + "' in the disc.", ex);
                    }
                }
            }
        }

        Properties prop = System.getProperties();
        // readConfiguration() with no argument reads the file named by this system property, so
        // the property must be set before that call.
        prop.setProperty("java.util.logging.config.file", logConfigFile.getAbsolutePath());

        try {
            // This resets the existing logger and handler settings before applying the file.
            LogManager.getLogManager().readConfiguration();
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Problems to load the logging configuration file '" + logConfigFile.getAbsolutePath() + "'.", ex);
        }
    }

}
