/*
 * Checks file helpers in a new temporary folder for each test: simple class names from plain,
 * class-prefixed and nested forms, setting aside unlisted XML files as .old, listing plain files
 * by exact extension, and copying a folder tree with its subfolder times while passing a broken
 * link.
 */
package sybetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void stripPackageTakesTheSimpleNameOfEveryForm() {
        assertEquals("Project", FileUtils.stripPackage("sybetro.project.Project"));
        assertEquals("Project", FileUtils.stripPackage("class sybetro.project.Project"));
        assertEquals("OpenedModules", FileUtils.stripPackage("sybetro.project.Project$OpenedModules"));
        assertEquals("Plain", FileUtils.stripPackage("Plain"));
    }

    @Test
    public void renameUnusedFilesSetsAsideOnlyUnwrittenXmlFiles() throws IOException {
        dir.newFile("written.xml");
        dir.newFile("old.xml");
        dir.newFile("main.c");
        // Only old.xml is both XML and unlisted, so it alone is renamed; main.c stays even though
        // it is not in the list.
        FileUtils.renameUnusedFiles(dir.getRoot().getPath(), Arrays.asList("written.xml"));
        assertTrue(new File(dir.getRoot(), "written.xml").exists());
        assertFalse(new File(dir.getRoot(), "old.xml").exists());
        assertTrue(new File(dir.getRoot(), "old.xml.old").exists());
        assertTrue(new File(dir.getRoot(), "main.c").exists());
    }

    @Test
    public void listFilesGivesNamesWithTheExtensionOnly() throws IOException {
        dir.newFile("A.jfb");
        dir.newFile("B.jfbx");
        dir.newFolder("C.jfb");
        // B.jfbx and the folder C.jfb are left out, and a missing folder gives an empty array.
        assertEquals(Arrays.asList("A.jfb"), Arrays.asList(FileUtils.listFiles(dir.getRoot().getPath(), "jfb")));
        assertEquals(0, FileUtils.listFiles(new File(dir.getRoot(), "missing").getPath(), "jfb").length);
    }

    @Test
    public void copyFolderCopiesSubfoldersWithTheirTimeAndPassesADanglingLink() throws IOException {
        File lib = dir.newFolder("lib");
        File sub = new File(lib, "src");
        sub.mkdir();
        Files.write(new File(sub, "a.c").toPath(), "int a;".getBytes());
        Files.createSymbolicLink(new File(lib, "gone").toPath(), new File(dir.getRoot(), "missing").toPath());
        // The time is set after a.c is written, since writing into the folder would update its
        // time.
        sub.setLastModified(1500000000000L);
        File build = dir.newFolder("build");
        // The copy lands under build/lib, so the source folder itself is placed inside the target.
        assertTrue(new FileUtils2().copyFolder(lib, build));
        assertTrue(new File(build, "lib/src/a.c").isFile());
        assertEquals(1500000000000L, new File(build, "lib/src").lastModified());
    }
}
