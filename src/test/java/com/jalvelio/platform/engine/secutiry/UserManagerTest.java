/*
 * Checks how UserManager stores and verifies passwords: loading from a file that does not exist
 * yet writes it with an admin user whose password is changeme, stored in a form other than its
 * SHA-1 hex. A wrong password must fail, and a file whose hash is replaced by the plain SHA-1 hex
 * must still let admin log in.
 */
package com.jalvelio.platform.engine.secutiry;

import com.jalvelio.platform.core.security.auth.UserLogin;
import com.jalvelio.platform.engine.EnginePermissions;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

class UserManagerTest {

    @TempDir
    File work;

    private UserManager load(File file) throws Exception {
        // The proxy answers every EnginePermissions call with 10, so the manager can be built
        // without a real permissions object.
        UserManager manager = new UserManager((EnginePermissions) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {EnginePermissions.class}, (proxy, method, args) -> 10));
        manager.load(file);
        return manager;
    }

    @Test
    void passwordIsNotStoredAsSha1AndOldSha1FileStillLogsIn() throws Exception {
        File file = new File(work, "users.xml");
        UserManager manager = load(file);
        String xml = Files.readString(file.toPath());
        String sha1 = DigestUtils.sha1Hex("changeme");
        assertFalse(xml.contains(sha1));
        assertEquals("admin", manager.authenticateUser(new UserLogin("admin", "changeme")).getId());
        assertThrows(InvalidLoginException.class, () -> manager.authenticateUser(new UserLogin("admin", "errada")));

        // Rewrites only the first passwordHash attribute into the SHA-1 form before loading the
        // file again.
        Files.writeString(file.toPath(), xml.replaceFirst("passwordHash=\"[^\"]*\"", "passwordHash=\"" + sha1 + "\""));
        assertEquals("admin", load(file).authenticateUser(new UserLogin("admin", "changeme")).getId());
    }
}
