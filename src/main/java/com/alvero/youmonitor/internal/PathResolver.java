/*
 * Builds a file path from a directory and a file name, preferring a caller-given directory over
 * the default and returning null when the file name or the chosen directory is empty.
 */
package com.alvero.youmonitor.internal;

import com.alvero.util.StringUtils;

public interface PathResolver {
	default String resolvePath(String userPath) {
		String fileName = getFileName();
		if (StringUtils.isEmpty(fileName)) {
			return null;
		}
		String directory;
		if (StringUtils.isEmpty(userPath)) {
			directory = getDefaultDirectory();
		} else {
			directory = userPath;
		}
		if (StringUtils.isEmpty(directory)) {
			return null;
		}

		return StringUtils.trimTrailing(directory, "/") + '/' + StringUtils.trimLeading(fileName, "/");
	}

	String getDefaultDirectory();

	String getFileName();

	String getDirectory();
}
