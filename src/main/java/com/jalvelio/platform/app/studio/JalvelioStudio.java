package com.jalvelio.platform.app.studio;

import com.jalvelio.platform.app.main.AppEnv;
import com.jalvelio.platform.app.main.AppSpecification;
import com.jalvelio.platform.app.main.EngineServiceManager;
import com.jalvelio.platform.app.main.JalvelioApp;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.util.EnvironmentUtil;
import com.jalvelio.platform.util.StringUtil;

import java.io.File;

import javax.swing.UIManager;

/**
 * Classe para inicialização do aplicativo <b>Jalvelio Studio</b>.
 * <p>
 * Esta classe <b>não</b> pode ser instanciada.
 */
public class JalvelioStudio {

    /**
     * Prefixo do parâmetro de string de conexão com o Jalvelio Engine.
     */
    private static final String PARAM_ENGINE = "-engine=";

    /**
     * Parâmetro que ativa a opção ignoreWebHost da especificação do aplicativo.
     */
    private static final String PARAM_IGNORE_WEB_HOST = "-ignoreWebHost";

    // default construtor privado
    private JalvelioStudio() {
    }

    /**
     * Inicialização do aplicativo.
     *
     * @param args <p>Possiveis parâmetros, em qualquer ordem:
     * <ul><li>{@code -engine=<string de conexão>} -
     * string de conexão necessária para acesso ao Jalvelio Engine;</li>
     * <li>{@code -ignoreWebHost} - ativa a opção ignoreWebHost.</li>
     * </ul>
     */
    public static void main(String[] args) {

        try {
            // If the system look and feel cannot be set, the error is shown and startup continues
            // with the default look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            GuiHelper.showError(null, "Erro na configuração do Layout.", ex);
        }

        try {

            // carrega os parâmetros
            String serviceConnectionString = null;
            boolean ignoreWebHost = false;
            // Arguments are read in any order and unknown ones are ignored. If -engine= appears
            // more than once, the last one wins.
            for (String arg : args) {
                if (arg.startsWith(PARAM_ENGINE)) {
                    // Everything after the prefix is taken as the connection string, so
                    // "-engine=abc" gives "abc".
                    serviceConnectionString = arg.replace(PARAM_ENGINE, "");
                } else if (arg.equals(PARAM_IGNORE_WEB_HOST)) {
                    ignoreWebHost = true;
                }
            }

            // verifica parâmetro obrigatório
            if (serviceConnectionString == null) {
                // The engine connection is the only required argument.
                throw new RuntimeException("Nenhuma conexão foi definida.");
            }

            EngineServiceConnection serviceConnection = null;
            try {
                serviceConnection = new EngineServiceConnection(serviceConnectionString);
            } catch (Exception ex) {
                throw new RuntimeException("Erro na string de conexão.", ex);
            }

            // verifica o diretório de trabalho
            File workDirectory;
            try {
                // Each engine host gets its own work folder under "Jalvelio Studio" in the user's
                // home, named by the host after StringUtil.toPlainLowerCase.
                String serviceDirName = StringUtil.toPlainLowerCase(serviceConnection.getHost());
                // Building the canonical path can fail with an I/O error, which is reported as a
                // work directory error.
                workDirectory = new File(EnvironmentUtil.USER_HOME_DIR, "Jalvelio Studio" + File.separator + serviceDirName)
                        .getCanonicalFile();
            } catch (Exception ex) {
                throw new RuntimeException("Erro na definição do diretório de trabalho.", ex);
            }

            AppSpecification appSpecification = new AppSpecification.Builder("Jalvelio Studio", workDirectory)
                    .persistenceFileName("jalvelio-studio")
                    .ignoreWebHost(ignoreWebHost)
                    .create();

            // Only host and port are passed on here. Login happens later, when the manager is
            // opened.
            EngineServiceManager engineServiceFactory = new StudioEngineServiceManager(
                    serviceConnection.getHost(),
                    serviceConnection.getPort());

            JalvelioApp.start(appSpecification, engineServiceFactory);

        } catch (Exception ex) {
            // Any startup failure is shown and ends the process with status 1.
            GuiHelper.showError(AppEnv.getAppFrame(), "Erro na inicialização do sistema.", ex);
            System.exit(1);
        }
    }
}
