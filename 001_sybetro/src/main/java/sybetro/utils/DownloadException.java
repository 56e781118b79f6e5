/*
 * Exception carrying a download Result and an optional file name, whose getMessage turns that
 * result into user-facing text.
 */
package sybetro.utils;

public class DownloadException extends Exception {

    private final Download.Result result;
    private String fileName;

    public DownloadException(Download.Result result) {
        this.result = result;
    }

    public DownloadException(Download.Result result, String fileName) {
        this.result = result;
        this.fileName = fileName;
    }

    @Override
    public String getMessage() {
        // The FILE_ERROR text is HTML markup, which Swing components render, and shows "null" when
        // the one-argument constructor was used; NOT_STARTED and SUCCESSFUL_DOWNLOAD yield null.
        if (result.equals(Download.Result.NETWORK_ERROR)) {
            return "Check your internet connection";
        } else if (result.equals(Download.Result.DISK_ERROR)) {
            return "No space on disk, or administrator access required.";
        } else if (result.equals(Download.Result.FILE_ERROR)) {
            return "<html>File <b>" + fileName + "</b> does not exist online.<html>";
        }

        return null;
    }
}
