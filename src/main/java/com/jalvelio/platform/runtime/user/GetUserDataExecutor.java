/*
 * Reads the text stored in the work directory's admin/users/<userId>/<key> file and returns it in
 * a GetUserDataResult. The user directory and the key file are each checked with isInside before
 * any read. A missing file gives a result with null data, while a bad path or a read failure
 * throws a RuntimeException.
 */
package com.jalvelio.platform.runtime.user;

import com.jalvelio.platform.core.runtime.user.GetUserDataOperation;
import com.jalvelio.platform.core.runtime.user.GetUserDataResult;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

@CompanionClass(classId = "GetUserDataOperation", type = "OperationExecutor")
public class GetUserDataExecutor extends AbstractOperationExecutor<GetUserDataOperation, GetUserDataResult> implements OperationExecutor<GetUserDataOperation, GetUserDataResult> {

    private final static Logger logger = Logger.getLogger(GetUserDataExecutor.class.getName());

    @Override
    public GetUserDataResult execute() {
        File usersDir = new File(getContext().getWorkDirectory(), "admin" + File.separator + "users");
        File userDir = new File(usersDir, getOperation().getUserId());
        File userFile = new File(userDir, getOperation().getKey());
        // A userId or key that canonicalizes outside its parent, for example one holding "..",
        // fails here and nothing is read.
        if (!isInside(usersDir, userDir) || !isInside(userDir, userFile)) {
            throw new RuntimeException("Caminho inválido para o arquivo de dados de usuário '" + userFile.getAbsolutePath() + "'.");
        }
        if (userFile.exists()) {
            try {
                // readFileToString without a charset decodes with the platform default encoding.
                String userData = FileUtils.readFileToString(userFile);
                return new GetUserDataResult(userData);
            } catch (Exception ex) {
                throw new RuntimeException("Erro na leitura do arquivo de dados de usuário '" + userFile.getAbsolutePath() + "'.", ex);
            }
        }
        return new GetUserDataResult(null);
    }

    /**
     * Appending the separator keeps a sibling such as users2 from matching users; a file equal to
     * base is not inside, and an IOException while resolving counts as outside.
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
