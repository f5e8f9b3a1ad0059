/*
 * Appends timestamped, tagged lines to a file as one implementation of Logger. The constructor
 * opens a buffered writer in append mode. Each log call formats the message, then writes and
 * flushes it while holding a lock on the file object. When a write fails, the writer is reopened
 * and the line retried once; a second failure closes the logger and clears its file reference.
 */
package com.ixtania.vme.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger implements Logger {
	
	private File logFile;
	private BufferedWriter writer;
	/**
	 * The pattern uses kk, so hours run from 1 to 24 and midnight prints as 24.
	 */
	private String dateFormat = "yyyy_MM_dd_kk_mm_ss";
	private String tag;
	private String filePath = "SDCardFilePath";
	
	public FileLogger(String tag, String filePath) throws Exception {
		try {
			this.tag = new String(tag);
			this.filePath = new String(filePath);
			logFile = new File(this.filePath);
			openWriter();
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Any write failure is wrapped in a RuntimeException so that writeWithRetry sees it; a null
	 * writer or a null line writes nothing.
	 */
	private void writeLine(String line) {
		try {
			if (writer != null) {
				if (line != null) {
					writer.write(line, 0, line.length());
					writer.newLine();
					writer.flush();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
			
		}
	}
	
	private String formatMessage(String msg) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			msg = "[" + format.format(new Date()) + "] [" + this.tag + "]" + msg;
		} catch (Exception e) {
		}
		return msg;
	}

	private void openWriter() throws Exception {
		try {
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			// Passing true opens the file for appending, so lines from earlier instances are kept.
			FileWriter fileWriter = new FileWriter(logFile, true);
			writer = new BufferedWriter(fileWriter);
		} catch(Exception e) {
			throw e;
		}
	}
	
	private void closeWriter() {
		try {
			if (writer != null) {
					writer.close();
					writer = null;
			} 
		} catch (IOException e) {
			
		} finally {
			writer = null;
		}
	}	
	
	private void writeWithRetry(String line) throws Exception {
		boolean failed = false;
		try {
			synchronized (logFile) {
				writeLine(line);
			}
		} catch (Exception e) {
			failed = true;
		}
		
		if (failed) {
			// Reopen the writer and try once more; give up and close on a second failure.
			openWriter();
			try {
				writeLine(line);
			} catch (Exception e) {
				close();
			}
		}
	}
	
	public void close() {
		if (logFile != null && logFile.exists()) {
			closeWriter();
			logFile = null;
		}
	}

	@Override
	public void log(int level, String msg) {
		if (msg != null) {
			msg = formatMessage(msg);
			try {
				writeWithRetry(msg);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
