/*
 * Downloads one URL to a local file on its own thread, reporting state and percentage to a
 * ProgressMonitor and leaving a Result for the caller to read. run has the nested helper open the
 * connection and send the request before the output file is opened, then streams 1024-byte chunks
 * to disk while computing progress from the reported content length. Exceptions map to Result
 * values by where they are thrown, and a finally block moves the monitor to DOWNLOAD_FINISHED,
 * after which getDownloadResult holds the outcome.
 */
package sybetro.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import sybetro.utils.observers.ProgressMonitor;

public class Download extends Thread {

    /**
     * Until run has finished, result stays NOT_STARTED.
     */
    public enum Result {

        NOT_STARTED, DISK_ERROR, NETWORK_ERROR, FILE_ERROR, SUCCESSFUL_DOWNLOAD
    }

    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2";
    String link;
    File out;

    Result result;

    ProgressMonitor progressMonitor;

    private Download() {
        result = Result.NOT_STARTED;
    }

    public Download(String link, File out, ProgressMonitor pm) {
        this();
        this.link = link;
        this.out = out;
        this.progressMonitor = pm;
    }

    public Download(String link, String path, ProgressMonitor pm) {
        this();
        this.link = link;
        this.out = new File(path);
        this.progressMonitor = pm;
    }

    @Override
    public void run() {
        try {
            progressMonitor.setState(ProgressMonitor.State.DOWNLOAD_STARTED);

            URL url = new URL(link);

            DownloadHelper dh = new DownloadHelper(url);
            // Fetching the stream here sends the request before the output file exists, so
            // connection failures reach the outer catches: NETWORK_ERROR, or FILE_ERROR for the
            // FileNotFoundException that HttpURLConnection raises on a not-found response.
            dh.testConnection();

            // Any IOException from these resources or the loop, including a failed network read or
            // an output file that cannot be opened, is caught below as DISK_ERROR.
            try (BufferedInputStream in = new BufferedInputStream(dh.getDownloadStream()); FileOutputStream fos = new FileOutputStream(out); BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);) {
                // getContentLength returns -1 when the server sends no length, which keeps the
                // percentage at 0.
                double fileSize = dh.getFileSize();
                byte[] buffer = new byte[1024];
                double downloaded = 0;
                int read = 0;
                int reportCnt = 0;
                double percentDownloaded;

                progressMonitor.setState(ProgressMonitor.State.DOWNLOADING);
                while ((read = in.read(buffer, 0, 1024)) >= 0) {
                    bout.write(buffer, 0, read);
                    downloaded += read;
                    // Example: with fileSize 4096, after two full chunks downloaded is 2048 and
                    // the percentage is 50.
                    percentDownloaded = fileSize > 0 ? (downloaded * 100) / fileSize : 0;
                    // settings files report progress on every chunk, others only every 1024 chunks
                    if (out.getName().startsWith("plcSettings")) {
                        if (progressMonitor != null) {
                            progressMonitor.setProgressValue((int) percentDownloaded);
                        }
                    } else {
                        // Counts reads, not bytes; each read returns at most 1024 bytes, so
                        // reports come at most every 1 MiB.
                        reportCnt++;
                        if (reportCnt == 1024) {
                            reportCnt = 0;
                            if (progressMonitor != null) {
                                progressMonitor.setProgressValue((int) percentDownloaded);
                            }
                        }
                    }
                }
                result = Result.SUCCESSFUL_DOWNLOAD;
            } catch (IOException diskException) {
                Logger.getLogger(Download.class.getName()).log(Level.SEVERE, null, diskException);
                result = Result.DISK_ERROR;
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Download.class.getName()).log(Level.SEVERE, null, ex);
            result = Result.FILE_ERROR;
        } catch (IOException ex) {
            Logger.getLogger(Download.class.getName()).log(Level.SEVERE, null, ex);
            result = Result.NETWORK_ERROR;
        } finally {
            // Runs after result is assigned, so a listener reacting to DOWNLOAD_FINISHED reads the
            // final value.
            progressMonitor.setState(ProgressMonitor.State.DOWNLOAD_FINISHED);
        }
    }

    public Result getDownloadResult() {
        return result;
    }

    /**
     * After successful construction exactly one of https and http is set, and each getter prefers
     * https.
     */
    private static class DownloadHelper {

        private HttpsURLConnection https;
        private HttpURLConnection http;

        private final URL url;

        public DownloadHelper(URL url) throws IOException {
            this.url = url;
            openConnection();
        }

        private void openConnection() throws IOException {
            // Only URLs starting with https, in any case, get the User-Agent header. If the
            // returned connection is not an HttpsURLConnection, a second connection is opened and
            // used as plain HTTP.
            if (url.toString().toLowerCase().startsWith("https")) {
                try {
                    https = (HttpsURLConnection) url.openConnection();
                    https.setRequestProperty("User-Agent", DEFAULT_USER_AGENT);
                } catch (ClassCastException e) {
                    http = (HttpURLConnection) url.openConnection();
                    http.setRequestProperty("User-Agent", DEFAULT_USER_AGENT);
                }
            } else {
                http = (HttpURLConnection) url.openConnection();
            }
            if (https == null && http == null) {
                throw new IOException();
            }
        }

        public int getFileSize() {
            if (https != null) {
                return https.getContentLength();
            }
            return http.getContentLength();
        }

        public InputStream getDownloadStream() throws IOException {
            if (https != null) {
                return https.getInputStream();
            }
            return http.getInputStream();
        }

        /**
         * The stream is discarded; the call only sends the request and raises any HTTP or network
         * error.
         */
        public void testConnection() throws IOException {
            getDownloadStream();
        }
    }

}
