// FileUtil: makes sure a folder exists.
package hbsi.yfzx.smartvodapp.util.view;

import java.io.File;

public class FileUtil {
	/**
	 * Creates the folder when it is absent and returns its path.
	 */
	public static String checkDirPath(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dirPath;
	}
}
