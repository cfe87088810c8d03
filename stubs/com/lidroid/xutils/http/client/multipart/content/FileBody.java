/*
 * Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's calls:
 * a file part of a MultipartEntity (WebApi uploads one as "file"; RequestParams' files become these too).
 * The part's file name is the file's own name; its type is the given MIME type, else application/octet-stream.
 */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody {
	private final File file;
	private final String mimeType;

	public FileBody(File file) {
		this(file, null);
	}

	public FileBody(File file, String mimeType) {
		if (file == null) {
			throw new IllegalArgumentException("File may not be null");
		}
		this.file = file;
		this.mimeType = mimeType != null && mimeType.length() > 0 ? mimeType : "application/octet-stream";
	}

	public File getFile() {
		return file;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getFilename() {
		return file.getName();
	}
}
