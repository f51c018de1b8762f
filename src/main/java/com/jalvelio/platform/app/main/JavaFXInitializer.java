package com.jalvelio.platform.app.main;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.embed.swing.JFXPanel;

import javax.swing.SwingUtilities;

/**
 * This class is used to initialize JAVAFX system once per JVM.
 */
class JavaFXInitializer {

  private static final Logger logger = Logger.getLogger(JavaFXInitializer.class.getName());
  private static boolean jfxIsInitialized = false;
  
  /**
   * Synchronized with the flag so concurrent callers initialize once. Must not run on the Swing
   * event thread, where invokeAndWait throws.
   */
  public static synchronized void init() throws InterruptedException, InvocationTargetException {
    
    if (! jfxIsInitialized) {
      
      logger.log(Level.FINE, "Inicializando JavaFX...");
      
      long ms = System.currentTimeMillis();
      
      SwingUtilities.invokeAndWait(() -> {
        // Just creating a JFXPanel initializes the JavaFX runtime environment.
        @SuppressWarnings("unused")
        JFXPanel dummyPanel = new JFXPanel();
      });
      
      logger.log(Level.FINE, "Java FX inicializado em {0}ms.", System.currentTimeMillis() - ms);
      
      // Set only after success; if invokeAndWait throws, a later call retries.
      jfxIsInitialized = true;
    }
  }
}
