/*
 * Describes one file to upload. The constructor takes an absolute path and a form field name, then
 * derives the bare file name, a MIME type from the extension, and the file length at that moment.
 * sendByte is a public counter of bytes already sent, and getSendScale turns it into a percentage
 * of the recorded length.
 */
package com.zenvarex.carbox.utils;

import java.io.File;
import java.io.Serializable;

public class FormFile implements Serializable {

	/**
	 * 上传文件的实体类
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Matched by index with contentTypes, so index i here maps to contentTypes[i], for example
	 * "png" to "image/png"; both arrays must keep the same length and order, and any addition goes
	 * at the same position in each.
	 */
	private String extensionNames[] = { "ai", "aif", "aifc", "aiff", "asc",
			"au", "avi", "bcpio", "bin", "bmp", "cdf", "class", "cpio", "cpt",
			"csh", "css", "dcr", "dir", "djv", "djvu", "dll", "dms", "doc",
			"dvi", "dxr", "eps", "etx", "exe", "ez", "gif", "gtar", "hdf",
			"hqx", "htm", "html", "ice", "ief", "iges", "igs", "jpe", "jpeg",
			"jpg", "js", "kar", "latex", "lha", "lzh", "m3u", "man", "me",
			"mesh", "mid", "midi", "mif", "mov", "movie", "mp2", "mp3", "mpe",
			"mpeg", "mpg", "mpga", "ms", "msh", "mxu", "nc", "oda", "pbm",
			"pdb", "pdf", "pgm", "pgn", "png", "pnm", "ppm", "ppt", "ps", "qt",
			"ra", "ram", "ras", "rgb", "rm", "roff", "rpm", "rtf", "rtx", "sgm",
			"sgml", "sh", "shar", "silo", "sit", "skd", "skm", "skp", "skt",
			"smi", "smil", "snd", "so", "spl", "src", "sv4cpio", "sv4crc",
			"swf", "t", "tar", "tcl", "tex", "texi", "texinfo", "tif", "tiff",
			"tr", "tsv", "txt", "ustar", "vcd", "vrml", "wav", "wbmp", "wbxml",
			"wml", "wmlc", "wmls", "wmlsc", "wrl", "xbm", "xht", "xhtml",
			"xls", "xml", "xpm", "xsl", "xwd", "xyz", "zip", "amr" };
	private String contentTypes[] = { "application/postscript", "audio/x-aiff",
			"audio/x-aiff", "audio/x-aiff", "text/plain", "audio/basic",
			"video/x-msvideo", "application/x-bcpio", "application/octet-stream",
			"image/bmp", "application/x-netcdf", "application/octet-stream",
			"application/x-cpio", "application/mac-compactpro",
			"application/x-csh", "text/css", "application/x-director",
			"application/x-director", "image/vnd.djvu", "image/vnd.djvu",
			"application/octet-stream", "application/octet-stream",
			"application/msword", "application/x-dvi",
			"application/x-director", "application/postscript",
			"text/x-setext", "application/octet-stream",
			"application/andrew-inset", "image/gif", "application/x-gtar",
			"application/x-hdf", "application/mac-binhex40", "text/html",
			"text/html", "x-conference/x-cooltalk", "image/ief",
			"model/iges", "model/iges", "image/jpeg", "image/jpeg",
			"image/jpeg", "application/x-javascript", "audio/midi",
			"application/x-latex", "application/octet-stream",
			"application/octet-stream", "audio/x-mpegurl",
			"application/x-troff-man", "application/x-troff-me",
			"model/mesh", "audio/midi", "audio/midi", "application/vnd.mif",
			"video/quicktime", "video/x-sgi-movie", "audio/mpeg", "audio/mpeg",
			"video/mpeg", "video/mpeg", "video/mpeg", "audio/mpeg",
			"application/x-troff-ms", "model/mesh", "video/vnd.mpegurl",
			"application/x-netcdf", "application/oda",
			"image/x-portable-bitmap", "chemical/x-pdb", "application/pdf",
			"image/x-portable-graymap", "application/x-chess-pgn",
			"image/png", "image/x-portable-anymap", "image/x-portable-pixmap",
			"application/vnd.ms-powerpoint", "application/postscript",
			"video/quicktime", "audio/x-realaudio", "audio/x-pn-realaudio",
			"image/x-cmu-raster", "image/x-rgb", "audio/x-pn-realaudio",
			"application/x-troff", "audio/x-pn-realaudio-plugin",
			"text/rtf", "text/richtext", "text/sgml", "text/sgml",
			"application/x-sh", "application/x-shar", "model/mesh",
			"application/x-stuffit", "application/x-koan", "application/x-koan",
			"application/x-koan", "application/x-koan", "application/smil",
			"application/smil", "audio/basic", "application/octet-stream",
			"application/x-futuresplash", "application/x-wais-source",
			"application/x-sv4cpio", "application/x-sv4crc",
			"application/x-shockwave-flash", "application/x-troff",
			"application/x-tar", "application/x-tcl", "application/x-tex",
			"application/x-texinfo", "application/x-texinfo", "image/tiff",
			"image/tiff", "application/x-troff",
			"text/tab-separated-values", "text/plain", "application/x-ustar",
			"application/x-cdlink", "model/vrml", "audio/x-wav",
			"image/vnd.wap.wbmp", "application/vnd.wap.wbxml", "text/vnd.wap.wml",
			"application/vnd.wap.wmlc", "text/vnd.wap.wmlscript",
			"application/vnd.wap.wmlscriptc", "model/vrml", "image/x-xbitmap",
			"application/xhtml+xml", "application/xhtml+xml",
			"application/vnd.ms-excel", "text/xml", "image/x-xpixmap",
			"text/xml", "image/x-xwindowdump", "chemical/x-xyz",
			"application/zip", "audio/amr" };

	/**
	 * Text after the last '/'; with no '/' the whole path is used.
	 */
	public String fileName;// 原始文件名
	public int sendByte;// 已发送完成的byte数
	public File file; // 要上传的文件
	public String formName; // 表单名称
	public String fileFullName; // 要上传的文件的绝对路径
	public String contentType;

	/**
	 * Captured once in the constructor; File.length() gives 0 for a missing file, and later
	 * changes to the file on disk are not seen.
	 */
	private long fileLength = 0;

	public FormFile(String fileFullName, String formname) {
		this.fileFullName = fileFullName;

		// lastIndexOf returns -1 when there is no '/', so +1 yields index 0 and the full path.
		fileName = fileFullName.substring(fileFullName.lastIndexOf("/") + 1);
		formName = formname;
		// 文件类型
		file = new File(fileFullName);
		// getContentType reads fileFullName, so that field must be assigned before this call.
		this.contentType = getContentType();
		this.fileLength = file.length();
	}

	public long getFileLength() {
		return fileLength;
	}

	public int getSendScale() {
		// The 100L factor makes the multiply long, so large files do not overflow int. For
		// example, 50,000,000 sent of 200,000,000 gives 25. A zero fileLength (an empty or
		// missing file) gives 0.
		return fileLength == 0 ? 0 : (int) (sendByte * 100L / fileLength);
	}

	private String getContentType() {
		// The extension is the text after the last '.'; with no dot the whole path is compared,
		// which matches nothing and falls through to the zip type.
		String extensionName = fileFullName.substring(fileFullName
				.lastIndexOf(".") + 1);
		int i;
		// Linear search, case-sensitive through equals, so "PNG" does not match "png"; the first
		// match wins.
		for (i = 0; i < extensionNames.length; i++)
			if (extensionNames[i].equals(extensionName))
				return (contentTypes[i]);
		// 未知扩展名按zip处理
		return "application/zip";

	}
}
