/*
 * Reports free and total space of the internal data partition and of external storage, as raw
 * bytes or as readable strings from formatSize. Each query builds a StatFs on the directory and
 * multiplies block size by a block count in long arithmetic. External queries first check that
 * storage is mounted, and otherwise return -1 or a fixed error message.
 */
package com.elveto.playanywhere.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageInfo {
	public StorageInfo()
	{
		super();
	}

	/**
	 * Divides by 1024 up to three times with integer truncation, then adds thousands separators
	 * and a suffix with no space. For example, 2,000,000 bytes becomes 1953 KB and then 1 MB,
	 * giving "1MB". 2,000,000,000,000 bytes becomes 1862 GB, giving "1,862GB". Values under 1024,
	 * including negatives, get no suffix, so 512 gives "512".
	 */
	public static String formatSize(long size) {

		String suffix = null;

		if (size >= 1024) {
			suffix = "KB";
			size /= 1024;
			if (size >= 1024) {
				suffix = "MB";
				size /= 1024;
				if (size >= 1024) {
					suffix = "GB";
					size /= 1024;
				}
			}
		}

		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		// Works from the right in steps of three: "1862" gets a comma at offset 1, and the next
		// offset (-2) ends the loop.
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}

		if (suffix != null)
			resultBuffer.append(suffix);

		return resultBuffer.toString();
	}

	public static boolean isExternalStorageMounted(){

		String state = android.os.Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts; read-only or absent storage gives false.
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		}
		else{
			return false;
		}

	}

	public static String getAvailableDataSpace() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Block count times block size is computed in long, so large partitions do not overflow
		// int.
		return StorageInfo.formatSize(availableBlocks* blockSize);
	}

	public static long getAvailableDataBytes() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return (availableBlocks* blockSize);
	}


	public static String getTotalDataSpace() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return StorageInfo.formatSize(totalBlocks* blockSize);
	}


	public static String getAvailableExternalSpace() {
		if(isExternalStorageMounted()){

			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return StorageInfo.formatSize(availableBlocks* blockSize);
		}else{
			return "Error on getting memory info";
		}
	}

	public static long getAvailableExternalBytes() {
		if (isExternalStorageMounted()) {

			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return (availableBlocks* blockSize);
		}
		else{
			// -1 marks unmounted storage, so callers must check for it before treating the result
			// as a size.
			return -1;
		}
	}

	public static String getTotalExternalSpace() {
		if(isExternalStorageMounted()){
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return StorageInfo.formatSize(totalBlocks* blockSize);
		}else{
			return "Error on getting memory info";
		}
	}

	public static long getTotalExternalBytes() {
		if (isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return (totalBlocks* blockSize);
		}
		else{
			return -1;
		}
	}
}
