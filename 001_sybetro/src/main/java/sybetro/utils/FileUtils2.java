/*
 * Copies, moves, deletes, counts and sizes files and directory trees, optionally driving two Swing
 * progress bars and a label. Directory walks are breadth-first: add appends a directory and its
 * listing to a doubly linked list held in first and last, the walk follows next while appending
 * the subdirectories it meets, and deleteFolder then goes back along prev. Every walking method
 * resets that shared list, so one instance can run only one walk at a time. The aborted flag, set
 * by abort, stops a running copy or delete, and dialogResult decides whether existing destination
 * files are overwritten or skipped.
 */
package sybetro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class FileUtils2 {

    /**
     * One queued directory with the names list() returned when it was added; children is null when
     * the path is not a directory or cannot be listed.
     */
    private class Elem {

        private File file;

        private String[] children;

        private Elem next, prev;

        public Elem(File file, String[] children) {
            this.file = file;
            this.children = children;
            this.next = null;
        }
    }

    private Elem first, last;

    private boolean aborted;

    /**
     * The new node goes at the tail, which keeps the walk breadth-first and places each directory
     * after its parent.
     */
    private void add(File file) {
        String[] s = file.list();

        Elem novi = new Elem(file, s);
        if (first == null) {
            first = novi;
            last = novi;
            first.prev = null;
        } else {
            last.next = novi;
            novi.prev = last;
            last = novi;
        }
    }

    /**
     * 0 overwrites an existing destination file; any other value makes copyFile and moveFile skip
     * it and return false.
     */
    private int dialogResult = 0;

    public void reset() {
        dialogResult = 0;
        aborted = false;
    }

    public boolean copyFolder(File src, File dstFolder) {
        return copyFolder(src, dstFolder, null, null, null);
    }

    /**
     * Copies ulaz into izlaz as izlaz/<name of ulaz>; returns false only on abort, as single
     * failed copies do not change the result.
     */
    public boolean copyFolder(File ulaz, File izlaz, JProgressBar progres, JProgressBar progresUk, JLabel lab) {
        aborted = false;
        last = null;
        first = null;
        add(ulaz);
        Elem tek = first;
        boolean prvo = true;
        while (tek != null) {
            File srcFolder;
            File dest;
            if (prvo) {
                srcFolder = new File(ulaz.getPath());
                dest = new File(izlaz.getPath() + File.separator + tek.file.getName());
                prvo = false;
            } else {
                // Path relative to ulaz's parent: with ulaz /a/src and izlaz /b, directory
                // /a/src/x gives s "/src/x" and dest /b//src/x, which File normalises to /b/src/x.
                String s1 = tek.file.getPath();
                String s2 = ulaz.getParent();
                String s = s1.substring(s2.length());
                srcFolder = tek.file;
                dest = new File(izlaz.getPath() + File.separator + s);
            }
            dest.mkdirs();
            for (String s : tek.children != null ? tek.children : new String[0]) {
                File src = new File(tek.file.getPath() + File.separator + s);
                if (src.isFile()) {
                    copyFile(src, new File(dest.getPath() + File.separator + s), progres, progresUk, lab);
                    // copyFile clears aborted on entry, so the flag is checked right after each
                    // copy returns, by which time the partial file is deleted.
                    if (aborted) {
                        return false;
                    }
                } else {
                    add(src);
                }
            }
            dest.setLastModified(srcFolder.lastModified());
            tek = tek.next;
        }
        return true;
    }

    /**
     * Sums regular file lengths over the tree and clears the shared list before returning; a
     * missing fol gives 0.
     */
    public long getFolderSize(File fol) {
        last = null;
        first = null;
        add(fol);
        long vel = 0;
        Elem tek = first;
        while (tek != null) {
            if (tek.children != null) {
                for (String s : tek.children) {
                    File src = new File(tek.file.getPath() + File.separator + s);
                    if (src.exists()) {
                        if (src.isFile()) {
                            vel += src.length();
                        } else {
                            add(src);
                        }
                    }
                }
            }
            tek = tek.next;
        }
        first = null;
        last = null;
        return vel;
    }

    public boolean copyFile(File src, File dst) {
        return copyFile(src, dst, null, null, null);
    }

    /**
     * Returns true only when the whole file was written; false covers an I/O error, an abort and a
     * skipped existing destination.
     */
    public boolean copyFile(File src, File dst, JProgressBar pr, JProgressBar prUk, JLabel lab) {
        aborted = false;
        try {
            if ((dialogResult == 0 || !dst.exists())) {
                dst.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(src);
                        OutputStream out = new FileOutputStream(dst)) {
                    long vel = src.length();
                    if (pr != null) {
                        // JProgressBar holds ints, so files under 2,000,000,000 bytes count bytes
                        // while larger ones count reads of up to 1024 bytes; a 3,000,000,000-byte
                        // file gets a maximum of 2,929,687.
                        if (vel < 2000000000L) {
                            pr.setMaximum((int) vel);
                        } else {
                            pr.setMaximum((int) (vel / 1024));
                        }
                        pr.setValue(0);
                    }
                    if (lab != null) {
                        lab.setText(src.getName());
                    }
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                        if (pr != null) {
                            if (vel < 2000000000L) {
                                pr.setValue(pr.getValue() + len);
                            } else {
                                pr.setValue(pr.getValue() + 1);
                            }
                        }
                        if (prUk != null) {
                            // One unit per read, roughly one per KiB, matching the
                            // src.length()/1024 added when a file is skipped.
                            prUk.setValue(prUk.getValue() + 1);
                        }
                        if (aborted) {
                            break;
                        }
                    }
                }
                // Runs after try-with-resources has closed both streams, so the partial
                // destination can be deleted.
                if (aborted) {
                    dst.delete();
                    return false;
                }
                if (src.isHidden()) {
                    setHidden(dst);
                }
                dst.setLastModified(src.lastModified());
            } else {
                if (pr != null) {
                    pr.setValue(pr.getMaximum());
                }
                if (prUk != null) {
                    prUk.setValue(prUk.getValue() + (int) (src.length() / 1024));
                }
                return false;
            }
        } catch (IOException io) {
            return false;
        }
        return true;
    }

    public boolean moveFolder(File ulaz, File izlaz, JProgressBar progres, JProgressBar progresUk, JLabel lab) {
        // Same partition: rename the folder into izlaz, or, when a folder of that name exists
        // there, merge into it file by file and subfolder by subfolder, then delete the emptied
        // source; the result is whether ulaz was deleted.
        if (isSamePartition(ulaz, izlaz)) {
            izlaz = new File(izlaz, ulaz.getName());
            if (izlaz.exists()) {
                File[] files = ulaz.listFiles();
                for (File f : files) {
                    if (f.isFile()) {
                        moveFile(f, new File(izlaz, f.getName()), progres, progresUk, lab);
                    } else {
                        moveFolder(f, izlaz, progres, progresUk, lab);
                    }
                }
                return ulaz.delete();
            } else {
                return ulaz.renameTo(izlaz);
            }
        } else {
            // Different partitions: a copy-then-delete walk using the same list and relative-path
            // rule as copyFolder.
            last = null;
            first = null;
            // Across partitions, each file is copied and then its source deleted if the copy
            // succeeded. If all copies succeeded, deleteFolder removes the remaining directory tree
            // afterwards.
            if (ulaz.exists()) {
                add(ulaz);
            }
            Elem tek = first;
            boolean prvo = true;
            boolean moved = true;
            File dest;
            while (tek != null) {
                if (prvo) {
                    dest = new File(izlaz.getPath() + File.separator + tek.file.getName());
                    prvo = false;
                } else {
                    String s1 = tek.file.getPath();
                    String s2 = ulaz.getParent();
                    char[] c = s2.toCharArray();
                    String s = s1.substring(c.length);
                    dest = new File(izlaz.getPath() + File.separator + s);
                }
                dest.mkdirs();
                for (String s : tek.children != null ? tek.children : new String[0]) {
                    File src = new File(tek.file.getPath() + File.separator + s);
                    if (src.isFile()) {
                        if (copyFile(src, new File(dest.getPath() + File.separator + s), progres, progresUk, lab)) {
                            src.delete();
                        } else {
                            moved = false;
                        }
                    } else {
                        add(src);
                    }
                }
                tek = tek.next;
            }
            new File(izlaz.getPath() + File.separator + ulaz.getName()).setLastModified(ulaz.lastModified());
            // && skips deleteFolder when any copy failed, so uncopied files stay in the source. A
            // missing ulaz walks nothing and returns true, since deleteFolder then finds no
            // folder.
            return moved && deleteFolder(ulaz, null);
        }
    }

    /**
     * True after a same-partition rename or a finished copy followed by deleting src; false when
     * an existing dst is skipped or on an I/O error. This copy loop never checks aborted.
     */
    public boolean moveFile(File src, File dst, JProgressBar pr, JProgressBar prUk, JLabel lab) {
        try {
            if (dialogResult == 0 || !dst.exists()) {
                // Clears the target first, since renameTo's behaviour with an existing destination
                // depends on the platform.
                if (dst.exists()) {
                    dst.delete();
                }
                dst.getParentFile().mkdirs();
                if (isSamePartition(src, dst)) {
                    // A rename already carries the timestamp and removes the source, so the steps
                    // at the end are skipped.
                    return src.renameTo(dst);
                }
                long vel = src.length();
                try (InputStream in = new FileInputStream(src);
                        OutputStream out = new FileOutputStream(dst)) {
                    if (pr != null) {
                        if (vel < 2000000000L) {
                            pr.setMaximum((int) vel);
                        } else {
                            pr.setMaximum((int) (vel / 1024));
                        }
                        pr.setValue(0);
                    }
                    if (lab != null) {
                        lab.setText(src.getName());
                    }
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                        if (pr != null) {
                            if (vel < 2000000000L) {
                                pr.setValue(pr.getValue() + len);
                            } else {
                                pr.setValue(pr.getValue() + 1);
                            }
                        }
                        if (prUk != null) {
                            prUk.setValue(prUk.getValue() + 1);
                        }
                    }
                }
                if (src.isHidden()) {
                    setHidden(dst);
                }
            } else {
                if (pr != null) {
                    pr.setValue(pr.getMaximum());
                }
                if (prUk != null) {
                    prUk.setValue(prUk.getValue() + (int) (src.length() / 1024));
                }
                return false;
            }
        } catch (IOException io) {
            return false;
        }
        dst.setLastModified(src.lastModified());
        src.delete();
        return true;
    }

    /**
     * Deletes files during a breadth-first pass while queueing every directory, then removes
     * directories in reverse list order; each directory sits after its parent, so children go
     * first, as File.delete only removes empty directories.
     */
    public boolean deleteFolder(File folder, JProgressBar progress) {
        first = null;
        last = null;
        if (folder.exists()) {
            add(folder);
        }
        Elem tek = first;
        while (tek != null) {
            if (tek.children != null) {
                for (String s : tek.children) {
                    File src = new File(tek.file.getPath() + File.separator + s);
                    if (src.isFile()) {
                        src.delete();
                        if (progress != null) {
                            // Capped at the maximum so an undersized maximum cannot be exceeded.
                            progress.setValue(Math.min(progress.getValue() + 1, progress.getMaximum()));
                        }
                    } else {
                        add(src);
                    }
                }
            }
            // Checked once per directory; on abort the files already deleted stay gone and no
            // directory is removed.
            if (aborted) {
                return false;
            }
            tek = tek.next;
        }
        tek = last;
        while (tek != null) {
            if (tek.file.exists()) {
                tek.file.delete();
            }
            tek = tek.prev;
        }
        return !folder.exists();
    }

    /**
     * Counts regular files across the whole tree, not directories; a missing folder gives 0.
     */
    public int getNumOfFilesInFolder(File folder) {
        first = null;
        last = null;
        if (folder.exists()) {
            add(folder);
            Elem tek = first;
            int br = 0;
            while (tek != null) {
                if (tek.children != null) {
                    for (String s : tek.children) {
                        File src = new File(tek.file.getPath() + File.separator + s);
                        if (src.isFile()) {
                            br++;
                        } else {
                            add(src);
                        }
                    }
                }
                tek = tek.next;
            }
            return br;
        }
        return 0;
    }

    /**
     * Non-file entries, including missing paths, go through getNumOfFilesInFolder, which counts 0
     * for a missing one.
     */
    public int getNumOfFiles(File[] files) {
        int br = 0;
        for (File file : files) {
            if (file.isFile()) {
                br++;
            } else {
                br += getNumOfFilesInFolder(file);
            }
        }
        return br;
    }

    public long getSize(File[] files) {
        long vel = 0;
        for (File f : files) {
            if (f.isFile()) {
                vel += f.length();
            } else {
                vel += getFolderSize(f);
            }
        }
        return vel;
    }

    public void deleteFiles(File[] files) {
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null && files[i].exists()) {
                if (files[i].isFile()) {
                    files[i].delete();
                } else {
                    deleteFolder(files[i], null);
                }
            }
        }
    }

    public void deleteFiles(List<File> files) {
        File file;
        for (int i = 0; i < files.size(); i++) {
            file = files.get(i);
            if (file != null && file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else {
                    deleteFolder(file, null);
                }
            }
        }
    }

    /**
     * copyFile checks the flag after each chunk and deleteFolder after each directory; the next
     * copyFile clears it again.
     */
    public void abort() {
        aborted = true;
    }

    /**
     * Waits for the attrib command to finish; failure to start it or an interruption is only
     * logged.
     */
    public void setHidden(File file) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"attrib", "+h", file.getPath()});
            process.waitFor();
        } catch (InterruptedException ex) {
            Logger.getLogger(FileUtils2.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(FileUtils2.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Decides by path text only. On Windows, paths match when they share the first character and
     * both have ':' second, so C:\a and C:\b match but C:\a and D:\b do not. Elsewhere, two /media
     * paths match when their second segment agrees, e.g. /media/usb/x splits to "", "media",
     * "usb", "x" and compares "usb"; two paths outside /media always match and a mixed pair never
     * does.
     */
    public synchronized static boolean isSamePartition(File src, File dst) {
        boolean samePartition = false;
        if (System.getProperty("os.name").contains("Windows")) {
            samePartition = (src.getPath().charAt(0) == dst.getPath().charAt(0)) && src.getPath().charAt(1) == ':' && dst.getPath().charAt(1) == ':';
        } else {
            if (src.getPath().startsWith("/media") && dst.getPath().startsWith("/media")) {
                String par = src.getPath().split("/")[2];
                String par1 = dst.getPath().split("/")[2];
                samePartition = par.equals(par1);
            } else if (!src.getPath().startsWith("/media") && !dst.getPath().startsWith("/media")) {
                samePartition = true;
            } else {
                samePartition = false;
            }
        }

        return samePartition;
    }

    /**
     * Divides by 1024 each time the value exceeds 900, up to GB: 1,500,000 becomes 1464.84 KB,
     * still over 900, then 1.43 MB. %.2f uses the default locale's decimal separator.
     */
    public synchronized static String getSizeString(double size) {
        String jed = " B";
        if (size > 900) {
            size /= 1024;
            jed = " KB";
        }
        if (size > 900) {
            size /= 1024;
            jed = " MB";
        }
        if (size > 900) {
            size /= 1024;
            jed = " GB";
        }
        String v = String.format("%.2f", size);
        return v + jed;
    }

}
