/*
 * Runs file tasks through TestEngine on folders inside the temp dir: copy, move and compact in one
 * test, decompact in the other. Each task is added to a model, the model is saved once, and then
 * each task is run on its own, asserting SUCCESS and the resulting files. In the first test the
 * order of runs matters, because the compactor's pattern must find the files the copier and the
 * mover put in the output folder.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.FileCompactor;
import com.jalvelio.platform.core.node.task.FileCopier;
import com.jalvelio.platform.core.node.task.FileDecompactor;
import com.jalvelio.platform.core.node.task.FileMover;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.engine.TestEngine;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class FileTasksTest {

    @TempDir
    File work;

    @Test
    void copyMoveAndCompactFiles() throws Exception {
        try (TestEngine engine = new TestEngine(work)) {
            File in = engine.mkdir("in");
            File out = engine.mkdir("out");
            Files.writeString(new File(in, "a.txt").toPath(), "a");
            Files.writeString(new File(in, "b.txt").toPath(), "b");
            Model model = engine.newModel("arquivos");
            FileCopier copier = engine.addTask(model, FileCopier.class, "Copiar");
            copier.setPathPattern(new File(in, "a.txt").getPath());
            copier.setDestinationPath(out.getPath());
            FileMover mover = engine.addTask(model, FileMover.class, "Mover");
            mover.setPathPattern(new File(in, "b.txt").getPath());
            mover.setDestinationPath(out.getPath());
            FileCompactor compactor = engine.addTask(model, FileCompactor.class, "Compactar");
            // The wildcard pattern is resolved when the task runs, not here; by then out holds
            // a.txt from the copy and b.txt from the move, so both are compacted.
            compactor.setPathPattern(new File(out, "*.txt").getPath());
            engine.save(model);

            assertEquals(EventStatus.SUCCESS, engine.run(model, copier).getStatus());
            assertEquals(EventStatus.SUCCESS, engine.run(model, mover).getStatus());
            // The copier leaves its source in place, while the mover removes it from the source
            // folder and puts it in the destination.
            assertTrue(new File(in, "a.txt").exists());
            assertFalse(new File(in, "b.txt").exists());
            assertTrue(new File(out, "b.txt").exists());

            assertEquals(EventStatus.SUCCESS, engine.run(model, compactor).getStatus());
            // The compactor replaces each matched file with a zip named after it plus .zip, so the
            // plain a.txt is gone from out.
            assertFalse(new File(out, "a.txt").exists());
            try (ZipFile zip = new ZipFile(new File(out, "a.txt.zip"))) {
                // Only the first entry of a.txt.zip is read; it must hold the single byte a
                // written at the start.
                assertEquals("a", new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes()));
            }
            assertTrue(new File(out, "b.txt.zip").exists());
        }
    }

    /** A ZIP that lists only its files, not their folders, is extracted with the folders made. */
    @Test
    void decompactZipWithoutFolderEntries() throws Exception {
        try (TestEngine engine = new TestEngine(work)) {
            File in = engine.mkdir("in");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(in, "d.zip")))) {
                // No separate entry for dir/ is written, so the folder exists only as part of the
                // file entry's path.
                zip.putNextEntry(new ZipEntry("dir/c.txt"));
                zip.write('c');
                zip.closeEntry();
            }
            Model model = engine.newModel("descompactar");
            FileDecompactor decompactor = engine.addTask(model, FileDecompactor.class, "Descompactar");
            // No destination is set, and the assertion below expects the content extracted next to
            // the zip in the in folder, keeping the entry's relative path.
            decompactor.setPathPattern(new File(in, "d.zip").getPath());
            engine.save(model);

            assertEquals(EventStatus.SUCCESS, engine.run(model, decompactor).getStatus());
            assertEquals("c", Files.readString(new File(in, "dir/c.txt").toPath()));
        }
    }
}
