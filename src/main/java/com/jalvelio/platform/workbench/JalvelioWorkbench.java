/*
 * Starts the workbench desktop application once a usable work directory exists. main sets the
 * system look and feel, then repeats validateSelectedWorkDir until it returns true; each false
 * return follows a modal dialog where the user may pick another directory, and the next pass
 * re-reads that choice from user preferences. The static workDirectory field carries the validated
 * directory from that loop into the AppSpecification passed to JalvelioApp.start.
 */
package com.jalvelio.platform.workbench;

import com.jalvelio.platform.app.main.AppEnv;
import com.jalvelio.platform.app.main.AppSpecification;
import com.jalvelio.platform.app.main.JalvelioApp;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.util.EnvironmentUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.UIManager;

public class JalvelioWorkbench {

    public static final String APP_NAME = "Jalvelio Workbench";
    public static final String PREF_KEY_WORK_DIRECTORY = "workDirectory";

    /**
     * Set by validateSelectedWorkDir and read by main only after the loop has accepted it.
     */
    private static File workDirectory = null;

    public static void main(String[] args) {
        try {
            // A look-and-feel failure is only reported; startup continues with the default look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            GuiHelper.showError(null, "Erro na configuração do Layout.", ex);
        }

        try {
            while (!validateSelectedWorkDir()) { /*Repete enquanto o diretório não for válido; o usuário seleciona de novo.*/ }
            AppSpecification appSpecification = new AppSpecification.Builder(APP_NAME, workDirectory).persistenceFileName("jalvelio-workbench")
                    .ignoreWebHost(true)
                    .configurationDialogClass(WorkbenchConfigurationDialog.class).create();
            JalvelioApp.start(appSpecification, new WorkbenchEngineServiceManager());
        } catch (Exception ex) {
            // Any failure here, including the RuntimeException from validateSelectedWorkDir, shows
            // an error and ends the process with status 1.
            GuiHelper.showError(AppEnv.getAppFrame(), "Erro na inicialização do sistema.", ex);
            System.exit(1);
        }
    }

    /**
     * Valida se o diretório de trabalho selecionado é utilizável. Caso contrário,
     * solicita um novo diretório ao usuário.
     *
     * @return <em>true</em> se o diretório selecionado for válido, <em>false</em> caso
     * seja necessário selecionar um novo diretório.
     */
    private static boolean validateSelectedWorkDir() {
        // Each call re-reads the preference, so a directory chosen in the dialog during the
        // previous pass is picked up here.
        try {
            Preferences preferences = Preferences.userNodeForPackage(JalvelioWorkbench.class);
            String workPath = preferences.get(PREF_KEY_WORK_DIRECTORY, null);
            if (workPath != null) {
                workDirectory = new File(workPath).getCanonicalFile();
            } else {
                // With no stored path the default is a folder named after APP_NAME in the user's
                // home; it is saved and flushed at once so later runs and the configuration panel
                // see the same value.
                workDirectory = new File(EnvironmentUtil.USER_HOME_DIR, APP_NAME).getCanonicalFile();
                preferences.put(PREF_KEY_WORK_DIRECTORY, workDirectory.getCanonicalPath());
                preferences.flush();
            }

            if (workDirectory.exists()) {
                if (Files.isWritable(workDirectory.toPath())) {
                    return true;
                } else {
                    if (GuiHelper.showConfirmation(null, "O Jalvelio não possui permissão para configurar o diretório de trabalho no caminho selecionado.\n\nDeseja selecionar um novo diretório de trabalho?")) {
                        WorkbenchConfigurationDialog configDialog = new WorkbenchConfigurationDialog(null);
                        configDialog.selectWorkDirTab();
                        // Being modal, setVisible blocks until the dialog closes, so main
                        // re-validates only after the user is done.
                        configDialog.setModal(true);
                        configDialog.setVisible(true);
                        return false;
                    } else {
                        // Declining ends the process with status 0, so JalvelioApp.start is never
                        // reached.
                        System.exit(0);
                        return true;//Volta a true só para satisfazer o compilador.
                    }
                }
            } else {
                // mkdirs also creates missing parent folders and returns false if the directory
                // cannot be created.
                if (workDirectory.mkdirs()) {
                    return true;
                } else {
                    if (GuiHelper.showConfirmation(null, "Não é possível criar o diretório de trabalho no caminho selecionado.\n\nDeseja selecionar um novo diretório de trabalho?")) {
                        WorkbenchConfigurationDialog configDialog = new WorkbenchConfigurationDialog(null);
                        configDialog.selectWorkDirTab();
                        configDialog.setModal(true);
                        configDialog.setVisible(true);
                        return false;
                    } else {
                        System.exit(0);
                        return true;//Volta a true só para satisfazer o compilador.
                    }
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("Erro na configuração do diretório de trabalho.", ex);
        }

    }

}
