/*
 * Saves the operation's user data as text to admin/users/<userId>/<key> under the work directory,
 * the same layout GetUserDataExecutor reads. The admin directory must already exist, and the users
 * and user directories are created one level at a time if missing. Each derived path must pass
 * isInside before it is created or written. Setup failures throw a RuntimeException, while a
 * failed write is logged and reported as a false result instead.
 */
package com.jalvelio.platform.runtime.user;

import com.jalvelio.platform.core.runtime.user.SaveUserDataOperation;
import com.jalvelio.platform.core.runtime.user.SaveUserDataResult;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

@CompanionClass(classId = "SaveUserDataOperation", type = "OperationExecutor")
public class SaveUserDataExecutor extends AbstractOperationExecutor<SaveUserDataOperation, SaveUserDataResult> implements OperationExecutor<SaveUserDataOperation, SaveUserDataResult> {

    private final static Logger logger = Logger.getLogger(SaveUserDataExecutor.class.getName());

    @Override
    public SaveUserDataResult execute() {
        File adminDir = new File(getContext().getWorkDirectory(), "admin");
        // Only admin is required up front; the users and user directories below it are created
        // with mkdir, which makes a single level.
        if (!adminDir.exists()) {
            throw new RuntimeException("O diretório 'admin' não foi encontrado.");
        }
        File usersDir = new File(adminDir, "users");
        if (!usersDir.exists()) {
            if (!usersDir.mkdir()) {
                throw new RuntimeException("Erro na criação do diretório " + usersDir.getAbsolutePath() + "'.");
            }
        }
        File userDir = new File(usersDir, getOperation().getUserId());
        // Checked before mkdir so that a userId resolving outside users never creates a directory
        // there.
        if (!isInside(usersDir, userDir)) {
            throw new RuntimeException("Caminho inválido para o diretório " + userDir.getAbsolutePath() + "'.");
        }
        if (!userDir.exists()) {
            if (!userDir.mkdir()) {
                throw new RuntimeException("Erro na criação do diretório " + userDir.getAbsolutePath() + "'.");
            }
        }
        File userFile = new File(userDir, getOperation().getKey());
        if (!isInside(userDir, userFile)) {
            throw new RuntimeException("Caminho inválido para o arquivo de dados '" + userFile.getAbsolutePath() + "'.");
        }
        try {
            // Creates or overwrites the file, encoding with the platform default charset since
            // none is given.
            FileUtils.writeStringToFile(userFile, getOperation().getUserData());
            return new SaveUserDataResult(true);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Erro na gravação do arquivo de dados '" + userFile.getAbsolutePath() + "'.", ex);
            return new SaveUserDataResult(false);
        }
    }

    /**
     * Same containment test as in GetUserDataExecutor: canonical paths, a separator appended to
     * the base, and an IOException treated as outside.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException ex) {
            return false;
        }
    }
}
