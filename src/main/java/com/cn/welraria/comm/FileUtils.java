package com.cn.welraria.comm;

public class FileUtils {

	/** The name after the path's last "/"; null for a null or empty path. */
	public static String getFileName(String path) {
		return path == null || path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
	}
}
