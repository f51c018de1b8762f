/*
 * Uses local server sockets as a cross-process lock: acquireLock binds two ports, read from the UI
 * configuration or from built-in defaults, and keeps the open sockets in static fields so the
 * ports stay taken until releaseLock closes whichever of the two were bound.
 */
package com.jalvelio.platform.app.lock;

import com.jalvelio.platform.app.ui.AppUiConfig;
import com.jalvelio.platform.util.config.Config;

import java.io.IOException;
import java.net.ServerSocket;

public class AppLock {
    /**
     * Fallback ports used when the configuration lacks the keys below; index 0 goes with the first
     * key, index 1 with the second.
     */
    private static final int[] ports = {33567, 45631};
    private static final String PORT_1 = "app.lockport.1";
    private static final String PORT_2 = "app.lockport.2";
    private static ServerSocket socket1 = null;
    private static ServerSocket socket2 = null;

    public static boolean acquireLock() {
        Config uiConfig = AppUiConfig.getInstance();

        if (uiConfig == null) {
            throw new RuntimeException("Erro ao carregar arquivo de propriedades.");
        } else {
            int port1 = uiConfig.getInt(PORT_1, ports[0]);
            int port2 = uiConfig.getInt(PORT_2, ports[1]);

            try {
                socket1 = new ServerSocket(port1);
            } catch (IOException ex) {
                socket1 = null;
            }

            try {
                socket2 = new ServerSocket(port2);
            } catch (IOException ex) {
                socket2 = null;
            }

            // True when at least one port was bound; a failed bind leaves its field null.
            return (socket1 != null) || (socket2 != null);
        }
    }

    public static void releaseLock() {
        if (socket1 != null) {
            try {
                socket1.close();
            } catch (IOException ex) {
                throw new RuntimeException("Erro ao liberar recursos.");
            }
        }

        if (socket2 != null) {
            try {
                socket2.close();
            } catch (IOException ex) {
                throw new RuntimeException("Erro ao liberar recursos.");
            }
        }
    }
}
