/*
 * Checks that FileUtil.deleteDirectory removes a folder that contains a symbolic link to a folder
 * outside it, without touching the file in the linked folder.
 */
package com.jalvelio.platform.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

    @TempDir
    File work;

    /** A link to a folder outside the tree is removed as a link; the linked folder keeps its files. */
    @Test
    void deleteDirectoryKeepsTheFilesOfLinkedFolders() throws Exception {
        File kept = new File(work, "kept");
        kept.mkdir();
        Files.writeString(new File(kept, "a.txt").toPath(), "a");
        File tree = new File(work, "tree");
        tree.mkdir();
        // Where creating symbolic links is not permitted, this call throws and the test ends in an
        // error rather than passing.
        Files.createSymbolicLink(new File(tree, "link").toPath(), kept.toPath());

        FileUtil.deleteDirectory(tree);

        assertFalse(tree.exists());
        // This file survives only if the link was removed as a link and not followed into kept.
        assertTrue(new File(kept, "a.txt").exists());
    }
}
