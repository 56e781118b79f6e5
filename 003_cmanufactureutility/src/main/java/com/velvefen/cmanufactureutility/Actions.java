/*
 * Shows Swing file dialogs that read a descriptor segment from a .bin file and write one back,
 * optionally padded to 8 KiB with 0xFF bytes. Both methods share the static selectedFile, which
 * preselects the last chosen file in the next dialog and is handed to the main frame after each
 * approved dialog. Load failures are printed to stderr, and a parse failure is also shown in an
 * error dialog; the caller only sees a null result.
 */
package com.velvefen.cmanufactureutility;

import com.velvefen.cmanufactureutility.devicedecriptor.DeviceDescriptorSegment;
import com.velvefen.cmanufactureutility.gui.MainFrame;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Akcije za ucitavanje i cuvanje deskriptorskog segmenta.
 *
 */
public class Actions
{

    /**
     * Path selektiranog fajla.
     */
    public static File selectedFile;

    /**
     * Prikazuje dijalog za ucitavanje deskriptorskog segmenta iz datoteke.<br>
     *
     * @return UCITANI SEGMENT ILI null AKO NIJE URADJEN LOAD
     */
    public static DeviceDescriptorSegment loadFile()
    {
        DeviceDescriptorSegment dd = null;
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setDialogTitle("Изаберите датотеку која садржи дескрипторски сегмент");
        fileChooser.setApproveButtonText("Учитај");
        // Accepts directories, so the user can navigate, and files whose lower-cased name ends in
        // .bin; since the accept-all filter is turned off below, this is the only filter offered.
        fileChooser.setFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                if (f.isDirectory()) return true;
                String name = f.getName().toLowerCase();
                return name.endsWith(".bin");
            }

            @Override
            public String getDescription()
            {
                return "BIN датотека (*.bin)";
            }
        });
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setSelectedFile(selectedFile);
        if (fileChooser.showOpenDialog(MainFrame.getMainFrame()) == JFileChooser.APPROVE_OPTION)
        {
            // Remembered before reading, so the choice persists even if the read or parse fails.
            selectedFile = fileChooser.getSelectedFile();
            byte[] data;
            try
            {
                data = Files.readAllBytes(selectedFile.toPath());
            }
            catch (IOException ex)
            {
                System.err.println(ex);
                // An unreadable file returns null with no dialog and without updating the main
                // frame.
                return null;
            }
            // An empty file skips parsing, so null is returned without an error dialog.
            if (data.length > 0)
            {
                try
                {
                    dd = new DeviceDescriptorSegment(data);
                }
                catch (Exception e)
                {
                    System.err.println(e);
                    JOptionPane.showMessageDialog(MainFrame.getMainFrame(), "Неисправна улазна датотека!",
                            "Грешка", JOptionPane.ERROR_MESSAGE);
                }
            }
            // Also reached after a parse failure or an empty file, so the frame is given the file
            // even when null is returned.
            MainFrame.getMainFrame().setFile(selectedFile);
        }
        return dd;
    }

    /**
     * Prikazuje dijalog za cuvanje deskriptorskog segmenta u datoteci.
     *
     * @param descriptor Deskriptorski segment
     * @param fill8KB    Da li fajl dopuniti bajtovima 0xFF do 8kB
     */
    public static void saveFile(DeviceDescriptorSegment descriptor, boolean fill8KB)
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setDialogTitle("Изаберите датотеку у коју желите да сачувате дескрипторски сегмент");
        fileChooser.setFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                if (f.isDirectory()) return true;
                String name = f.getName().toLowerCase();
                return name.endsWith(".bin");
            }

            @Override
            public String getDescription()
            {
                return "BIN датотека (*.bin)";
            }
        });
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setSelectedFile(selectedFile);
        if (fileChooser.showDialog(MainFrame.getMainFrame(), "Сачувај") == JFileChooser.APPROVE_OPTION)
        {
            selectedFile = fileChooser.getSelectedFile();
            // The filter does not force an extension on a typed name, so "segment" becomes
            // "segment.bin" in the same directory, while "A.BIN" is kept as is.
            if (!selectedFile.getName().toLowerCase().endsWith(".bin"))
            {
                selectedFile = new File(selectedFile.getParent(), selectedFile.getName() + ".bin");
            }
            BufferedOutputStream os = null;
            try
            {
                os = new BufferedOutputStream(new FileOutputStream(selectedFile));
                ByteBuffer buffer;
                // With padding, a 300-byte descriptor is followed by 7892 bytes of 0xFF, giving
                // exactly 8192 bytes. The loop counts from the descriptor buffer's capacity, which
                // matches the number of bytes put from its array.
                if (fill8KB)
                {
                    int fileSize = 8192;
                    buffer = ByteBuffer.allocate(fileSize);
                    ByteBuffer ddd = descriptor.toBytes();
                    int ddsSize = ddd.capacity();
                    buffer.put(ddd.array());
                    for (int i = ddsSize; i < fileSize; i++)
                    {
                        buffer.put((byte) 0xFF);
                    }
                }
                else
                {
                    buffer = descriptor.toBytes();
                }
                // The whole backing array is written, whatever the buffer's position is.
                byte[] data = buffer.array();
                os.write(data);
                os.flush();
                JOptionPane.showMessageDialog(MainFrame.getMainFrame(), "Датотека је успешно сачувана!", "Информација",
                        JOptionPane.INFORMATION_MESSAGE);
            }
            catch (IOException e)
            {
                JOptionPane.showMessageDialog(MainFrame.getMainFrame(),
                        "Грешка при сачувавању датотеке!\n" + e.getMessage(), "Грешка", JOptionPane.ERROR_MESSAGE);
                System.err.println(e);
            }
            finally
            {
                // os stays null if opening the file failed, and errors on close are ignored.
                if (os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
            // Runs after a failed write as well, so the frame records the chosen file either way.
            MainFrame.getMainFrame().setFile(selectedFile);
        }
    }
}
