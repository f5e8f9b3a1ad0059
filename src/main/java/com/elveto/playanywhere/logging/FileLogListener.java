/*
 * Appends log messages to a file, one line per message, each prefixed with the current time and
 * the listener's tag and flushed right away. The constructor opens the writer in append mode. A
 * failed write reopens it and tries once more, and a second failure closes the listener, after
 * which writes no longer reach the file.
 */
package com.elveto.playanywhere.logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogListener implements LogListener {

    private BufferedWriter writer;
    private String tag;
    /**
     * SimpleDateFormat pattern; kk is the hour from 1 to 24, so midnight shows as 24.
     */
    private String dateFormat = "yyyy_MM_dd_kk_mm_ss";
    private String filePath = "SDCardFilePath";
    private File logFile;

    public FileLogListener(final String tag, final String filePath) throws IOException {
        super();
        try {
            this.tag = new String(tag);
            this.filePath = new String(filePath);
            this.logFile = new File(this.filePath);
            this.openWriter();
        }
        catch (final Exception e) {
            throw e;
        }
    }

    private void writeLine(final String s) {
        try {
            if (this.writer != null && s != null) {
                this.writer.write(
                        s,
                        0,
                        s.length());
                this.writer.newLine();
                this.writer.flush();
            }
        }
        catch (final Exception e) {
            // Wrapping in a RuntimeException lets writeWithRetry catch the failure and retry.
            throw new RuntimeException(e);
        }
    }

    private String formatMessage(final String s) {
        String result = s;
        try {
            // E.g. tag "Net" and message " i: Sock:open" give "[<time>] [Net] i: Sock:open"; no
            // space is added after the closing bracket.
            result = "[" + new SimpleDateFormat(
                    dateFormat).format(new Date())
                    + "] [" + tag
                    + "]"
                    + s;
        }
        catch (final Exception e) {
        }
        return result;
    }

    private void openWriter() throws IOException {
        try {
            try {
                // A missing file is created first; FileWriter's true flag appends to existing
                // content instead of truncating it.
                if (!this.logFile.exists()) {
                    this.logFile.createNewFile();
                }
                final FileWriter fw = new FileWriter(
                        this.logFile,
                        true);
                this.writer = new BufferedWriter(
                        fw);
            }
            catch (final Exception e) {
                throw e;
            }
        }
        finally {

        }
    }

    private void closeWriter() {
        try {
            if (null != this.writer) {
                this.writer.close();
                this.writer = null;
            }
        }
        catch (final IOException e) {

        }
        finally {
            // writer is cleared even when close fails, so writeLine skips later lines instead of
            // using a closed stream.
            this.writer = null;
        }
    }

    private void writeWithRetry(final String line) throws IOException {
        boolean firstFail = false;

        try {
            synchronized (this.logFile) {
                this.writeLine(line);
            }
        }
        catch (final Exception e) {
            firstFail = true;
        }

        if (firstFail) {
            this.openWriter();

            try {
                this.writeLine(line);
            }
            catch (final Exception e) {
                // A second failure closes the writer and drops logFile, so this listener stops
                // writing.
                this.close();
            }
        }

    }

    public void close() {
        if (null != this.logFile
                && this.logFile.exists()) {
            // Only runs while the file still exists.
            this.closeWriter();
            this.logFile = null;
        }
    }

    @Override
    public void write(final int level, final String msg) {
        // Null messages are ignored; write errors are printed rather than thrown back to the
        // logger.
        if (msg != null) {
            final String message = this.formatMessage(msg);
            try {
                this.writeWithRetry(message);
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
