/*
 * Static file utilities: creating folders, writing empty files, normalising paths, zipping with
 * ZipUtil and extracting file names. saveZipPath and getZipPath share a synchronized map from
 * random ids to zip paths, so an id issued in one thread resolves in another for the life of the
 * process.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zeroturnaround.zip.ZipUtil;

public class IOHelper {
	private IOHelper() {
	}

	/**
	 * Nothing in this class removes entries, so every saved id stays resolvable.
	 */
	private static Map<String, String> zipFileMap = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * 创建空文件夹.
	 * 
	 * @param path
	 *            the path
	 * @param checkExist
	 *            whether an existing folder is an error
	 * @return true, if the folder exists afterwards
	 * @throws SysException
	 *             the sys exception
	 */
	public static boolean generateEmptyDic(String path, boolean checkExist)
			throws SysException {
		// Separators are normalised and a trailing separator is added before the File is built.
		String dicPath = checkPath(path);
		File myFilePath = new File(dicPath);
		// With checkExist, an existing folder raises DIR_EXIST using the caller's original path;
		// without it, an existing folder simply yields true.
		if (checkExist) {
			if (myFilePath.exists()){
				Map infoMap = new HashMap();
				infoMap.put("dicName",
						path);
				throw new BizException(
						MessageHelper
								.getMessage("DIR_EXIST", infoMap));
			}

		}
		try {			
			myFilePath.mkdirs();
			// Returns exists() instead of the mkdirs result, so a folder that was already there
			// still gives true.
			return myFilePath.exists();
		} catch (Exception e) {			
			Map infoMap = new HashMap();
			infoMap.put("dicName",
					dicPath);
			throw new SysException(
					MessageHelper
							.getMessage("CREATE_DIC_ERROR", infoMap),
					e);
		}
	}

	/**
	 * Write empty file.
	 * 
	 * @param path
	 * @throws SysException
	 */
	public static void writeEmptyFile(String path) throws SysException {
		File file = new File(path);
		// Opening the stream already creates the file or truncates it to zero length, so the file
		// is empty after the write below.
		try (FileOutputStream fop = new FileOutputStream(file)) {
			// if file doesnt exists, then create it
			if (!file.exists()) {
				file.createNewFile();
			}
			// get the content in bytes
			byte[] contentInBytes = new byte[0];
			fop.write(contentInBytes);
			fop.flush();
			fop.close();

		} catch (IOException e) {
			Map infoMap = new HashMap();
			infoMap.put("fileName",
					path);
			throw new SysException(
					MessageHelper.getMessage(
							"FILE_CREATE_ERROR", infoMap), e);
		}
	}

	/**
	 * 检查路径，若没有尾部带/，则加/.
	 * 
	 * @param path
	 *            the path
	 * @return the string
	 */
	public final static String checkPath(String path) {
		// Unifies both slash kinds to the platform separator and appends one, e.g. "a\\b" becomes
		// "a/b/" on Unix; an empty string stays empty.
		String pathOut = path.replace("/", File.separator).replace("\\",
				File.separator);
		return pathOut.length() == 0 ? pathOut
				: pathOut.substring(pathOut.length() - 1).equals(File.separator)
						? pathOut
						: pathOut + File.separator;
	}

	public static void zipSource(String inputFileName, String zipFileName)
			throws BizException, SysException {
		if (StringUtil.isEmpty(inputFileName))
			return;

		File dir = new File(inputFileName);
		// A missing source or an empty directory is rejected with SOURCE_EMPTY; a single existing
		// file is accepted.
		if (!dir.exists()
				|| (dir.isDirectory() && dir.listFiles().length == 0)) {
			throw new BizException(MessageHelper.getMessage("SOURCE_EMPTY"));
		}

		// A blank name becomes "ZipFile.zip"; ".zip" is appended only when absent, e.g. "out"
		// becomes "out.zip".
		if (StringUtil.isEmpty(zipFileName))
			zipFileName = "ZipFile";
		if (!zipFileName.endsWith(".zip"))
			zipFileName += ".zip";

		try {
			ZipUtil.pack(new File(inputFileName), new File(zipFileName));
		} catch (Exception e) {
			throw new SysException(e);
		}

	}

	public static String getFileName(String fullPath) {
		if (StringUtil.isEmpty(fullPath)) return "";
		String fullPathOut = fullPath.replace("/", File.separator).replace("\\",
				File.separator);
		// A trailing separator gives ""; with no separator lastIndexOf is -1, so the whole string
		// is returned, e.g. "dir/a.txt" gives "a.txt" and "a.txt" stays "a.txt".
		return fullPathOut.lastIndexOf(File.separator) == fullPathOut.length() - 1 ? "" : fullPathOut.substring(fullPathOut.lastIndexOf(File.separator) +1);
	}
	
	public static String saveZipPath(String fileName){
		String id = UUID.randomUUID().toString();
		zipFileMap.put(id, fileName);
		return id;
	}
	
	public static final String getZipPath(String id){
		// An unknown id gives "".
		return zipFileMap.containsKey(id) ? zipFileMap.get(id) : "";
	}
}
