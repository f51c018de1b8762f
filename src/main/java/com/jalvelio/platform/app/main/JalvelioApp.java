/*
 * Starts the desktop application and manages the life cycle of its main window and tray icon.
 * start runs a fixed sequence: environment, locale, logging, JavaFX, SSL mode, user settings,
 * single-instance lock, license and then the main frame, and finally opens the engine and
 * initializes the frame on the Swing thread. Closing the frame asks the open user panels, may
 * confirm enabled task schedules, closes the engine, releases the lock and exits. Moving to the
 * background disposes the frame and shows a tray icon whose menu builds it again; the engine
 * manager and the tray icon are static state shared by these steps.
 */
package com.jalvelio.platform.app.main;

import com.jalvelio.license.core.License;
import com.jalvelio.license.core.LicenseManager;
import com.jalvelio.platform.app.lock.AppLock;
import com.jalvelio.platform.app.ssl.AppSslSecurity;
import com.jalvelio.platform.app.ui.AppUiConfig;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.runtime.task.TaskScheduleInfo;
import com.jalvelio.platform.util.EnvironmentUtil;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.logging.LogFormatter;
import com.jalvelio.platform.util.logging.LogUtil;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class JalvelioApp {

  private static final Logger logger = Logger.getLogger(JalvelioApp.class.getName());
  /**
   * Set once in start and reused by the close handler and by each frame rebuilt from the tray.
   */
  private static EngineServiceManager engineServiceManager;
  /**
   * Non-null only while the application runs in the background; showTrayIcon and closeTrayIcon use
   * it as their flag.
   */
  private static TrayIcon trayIcon = null;

  private JalvelioApp() {
  }

  public static void start(AppSpecification appSpecification, EngineServiceManager engineServiceManager) {

    // Inicializando variáveis de ambiente.
    AppEnv.init(appSpecification);

    // Stored before any frame exists, because both initAppFrame and the close handler read this
    // field.
    JalvelioApp.engineServiceManager = engineServiceManager;

    // Defininfo localidades padrão.
    Locale.setDefault(new Locale("PT", "br"));

    // Configurando log de execução.
    LogUtil.initLogging(
            AppEnv.getConfigDirectory(), AppEnv.getLogConfigFileName(), AppEnv.getLogDirectory(), AppEnv.getAppSpecification().getShortName(), LogFormatter.class.getName());

    logger.log(Level.INFO, "Inicializando {0} {1}", new Object[]{AppEnv.getAppSpecification().getTitle(), AppConstants.VERSION});

    // Exibindo diretório de trabalho em uso.
    logger.log(Level.INFO, "O diretório de trabalho é ''{0}''.", AppEnv.getAppSpecification().getWorkDirectory().getAbsolutePath());

    try {
      // JavaFX must be running before any JFXPanel-based component, such as the help panel, is
      // created; a failure here stops startup.
      JavaFXInitializer.init();
    } catch (InvocationTargetException | InterruptedException ex) {
      throw new RuntimeException("Erro carregando ambiente JavaFX.", ex);
    }

    AppSslSecurity.initDevelopmentMode();

    // loading user configurations
    try {
      File configFile = new File(AppEnv.getConfigDirectory(), AppEnv.getConfigFileName());
      // A missing configuration file is skipped; any other read error stops startup.
      AppUiConfig.load(configFile);
    } catch (FileNotFoundException ex) {
      // nothing to do here
    } catch (IOException ex) {
      throw new RuntimeException("Erro na leitura do arquivo de configuração.", ex);
    }

    // JVM lock acquire
    if (!AppLock.acquireLock()) {
      // Another running instance holds the lock, so this one reports it and exits with status 1
      // before any frame is built.
      GuiHelper.showError(null, "O " + appSpecification.getTitle() + " já está em execução.");
      System.exit(1);
    }

    // loading license
    try {
      File licenseFile = new File(AppEnv.getConfigDirectory(), "jalvelio.lic");
      License license = LicenseManager.load(licenseFile);
      // checking product name
      if (!license.getFeature("productName").equals(appSpecification.getTitle())) {
        // A license for a different product title only raises a warning and is never stored in
        // AppEnv.
        GuiHelper.showWarning(
                null, "A licença ativada não corresponde à este produto e será ignorada.");
      } else {
        // A matching license is stored even when it has expired; expiry only adds a log entry and
        // a warning.
        AppEnv.setLicense(license);
        logger.log(Level.INFO, "Licença carregada para o {0} {1} com data de expiração {2}.",
                new Object[]{license.getFeature("productName"), license.getFeature("productEdition"),
                  license.getFeature("expirationDate")});
        if (license.isExpired()) {
          logger.log(Level.WARNING, "A licença está expirada.");
          GuiHelper.showWarning(
                  null, "A licença do " + license.getFeature("productName") + " " + license.getFeature("productEdition")
                  + " está expirada,\n"
                  + "ative uma nova licença para continuar utilizando os recursos adicionais.");
        }
      }
    } catch (FileNotFoundException ex) {
      // nothing to do here
    } catch (Exception ex) {
      // A missing license file means running without a license; any other problem while loading
      // stops startup.
      throw new RuntimeException("Erro no carregamento da licença.", ex);
    }

    // creating the application main frame
    createAppFrame();

    // Initialize the generic user interface.
    SwingUtilities.invokeLater(() -> {

      try {
        // opening the engine
        engineServiceManager.open();
        // The engine must be open before initAppFrame hands the manager to the frame; a failure in
        // either step shows an error and exits with status 1.
        initAppFrame();
      } catch (Exception ex) {
        GuiHelper.showError(AppEnv.getAppFrame(), "Erro na inicialização do sistema.", ex);
        System.exit(1);
      }

      // Installed only after startup succeeds, so from then on uncaught exceptions on any thread
      // appear in an error dialog.
      Thread.setDefaultUncaughtExceptionHandler((Thread t, Throwable e) -> {
        GuiHelper.showError((Window) null, e);
      });

    });

  }

  private static void closeListenerMethod(WindowEvent evt) {

    // The cast holds because this listener is attached only in createAppFrame, to an AppFrame.
    AppFrame appFrame = (AppFrame) evt.getWindow();

    // If any user panel refuses to close, the whole close is cancelled and the window stays open.
    if (appFrame.closeUserPanels()) {

      if (engineServiceManager.isOpen()) {

        // Check if there are enabled task schedules to confirm close.
        if (engineServiceManager.isEmbedded()) {

          try {

            // Only an embedded engine is checked; the first enabled schedule brings up a single
            // confirmation, and the loop stops once the user agrees.
            ListMap<TaskScheduleInfo> taskScheduleInfos = engineServiceManager.getEngineService().getTaskScheduleInfos();

            for (TaskScheduleInfo taskScheduleInfo : taskScheduleInfos) {
              if (taskScheduleInfo.isEnabled()) {
                if (! GuiHelper.showConfirmation(appFrame, "Existem tarefas agendadas, deseja realmente fechar?")) {
                  return;
                }
                break;
              }
            }

          } catch (Exception ex) {
            // An error while reading the schedules is reported but does not stop the close.
            GuiHelper.showError(appFrame, "Erro na verificação de tarefas agendadas.", ex);
          }

        }

        try {

          // The manager can cancel the close by returning false; an exception while closing is
          // shown and shutdown goes on.
          if (!engineServiceManager.close()) {
            return;
          }

        } catch (Exception ex) {
          GuiHelper.showError(appFrame, "Erro no fechamento do engine.", ex);
        }

      }

      // The frame is cleaned up first, then the lock is released so another instance can start,
      // then the process exits with status 0.
      appFrame.close();
      appFrame.dispose();
      AppLock.releaseLock();
      System.exit(0);
    }

  }

  private static void createAppFrame() {
    AppFrame appFrame = new AppFrame();
    appFrame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent evt) {
        closeListenerMethod(evt);
      }
    });

    // changing the default MAC quit strategy to close all windows
    if (EnvironmentUtil.isOSX()) {
      try {
        // Reflection reaches the macOS-only Apple classes without a compile-time dependency; with
        // the close-all-windows strategy, Quit sends windowClosing and follows the normal close
        // path.
        Class application = Class.forName("com.apple.eawt.Application");
        Method getApplication = application.getMethod("getApplication");
        Object instance = getApplication.invoke(application);
        Class strategy = Class.forName("com.apple.eawt.QuitStrategy");
        Enum closeAllWindows = Enum.valueOf(strategy, "CLOSE_ALL_WINDOWS");
        Method method = application.getMethod("setQuitStrategy", strategy);
        method.invoke(instance, closeAllWindows);
      } catch (ClassNotFoundException | NoSuchMethodException | SecurityException |
              IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
        throw new RuntimeException("Erro configurando ambiente mac osx.", ex);
      }
    }

    // Registered in AppEnv before it is shown, because initAppFrame and closeAppFrame find the
    // frame only through AppEnv.
    AppEnv.setAppFrame(appFrame);
    appFrame.setVisible(true);
    appFrame.revalidate();
    appFrame.repaint();
  }

  private static void initAppFrame() {

    // The frame gets this callback so it can send the application to the background.
    RunInBackgroundCallback runInBackgroundCallback = () -> runInBackground();

    AppFrame appFrame = (AppFrame) AppEnv.getAppFrame();
    appFrame.init(engineServiceManager, runInBackgroundCallback);
  }

  /**
   * Returns false and keeps the frame when a user panel refuses to close, and returns true when no
   * frame exists; unlike the window close handler, it leaves the engine open.
   */
  private static boolean closeAppFrame() {

    AppFrame appFrame = (AppFrame) AppEnv.getAppFrame();

    if (appFrame != null) {

      if (! appFrame.closeUserPanels()) {
        return false;
      }

      appFrame.close();
      appFrame.setVisible(false);
      appFrame.dispose();
      // Cleared so that a second call finds no frame and returns true without doing anything.
      AppEnv.setAppFrame(null);
    }

    return true;
    
  }

  private static void runInBackground() {
    if (closeAppFrame()) {
      // The tray icon appears only when the frame has really closed.
      showTrayIcon();
    }
  }

  private static void runInForeground() {
    // Builds a new frame and gives it the engine manager that is already open, without opening it
    // again, then removes the tray icon.
    createAppFrame();
    initAppFrame();
    closeTrayIcon();
  }

  private static void showTrayIcon() {

    // Does nothing if an icon is already shown or the platform has no system tray.
    if ((trayIcon == null) && (SystemTray.isSupported())) {

      // Create an icon for in system tray.
      trayIcon = new TrayIcon(AppUiIcons.SERVICE.getImage(), AppEnv.getAppSpecification().getTitle());
      
      // On macOS no action listener is added to the icon, so the frame is reopened through the
      // Open menu item.
      if (! EnvironmentUtil.isOSX()) {
        trayIcon.addActionListener((ActionEvent e) -> {
          runInForeground();
        });
      }
      
      PopupMenu popupMenu = new PopupMenu();
      MenuItem menuItem = new MenuItem("Abrir");
      menuItem.addActionListener((ActionEvent e) -> {
        runInForeground();
      });
      popupMenu.add(menuItem);
      popupMenu.addSeparator();
      
      menuItem = new MenuItem("Sobre...");
      menuItem.addActionListener((ActionEvent e) -> {
        AboutDialog aboutDialog = new AboutDialog(null);
        aboutDialog.setVisible(true);
        aboutDialog.dispose();
      });
      popupMenu.add(menuItem);
      
      trayIcon.setPopupMenu(popupMenu);

      try {
        // If adding to the tray fails, the error is only logged and the notice below is still
        // sent.
        SystemTray.getSystemTray().add(trayIcon);
      } catch (AWTException ex) {
        logger.log(Level.SEVERE, "Error configuring system tray.", ex);
      }

      trayIcon.displayMessage(AppEnv.getAppSpecification().getTitle(),
          "O sistema está executando em segundo plano."
          + " Clique no ícone correspondente na barra de tarefas para reabrir a interface gráfica.",
          TrayIcon.MessageType.INFO);
    }

  }

  private static void closeTrayIcon() {

    if (trayIcon != null) {
      // Clearing the field lets the next showTrayIcon create a fresh icon.
      SystemTray.getSystemTray().remove(trayIcon);
      trayIcon = null;
    }

  }

}
