/*
 * Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's calls:
 * a real org.apache.http.HttpEntity writing a multipart/form-data body, so that WebApi can hand it to an
 * apache HttpPost, and RequestParams can send text fields and files with HttpUtils. Names and text values are
 * written in UTF-8, as a browser does; the length is known in advance (no chunking).
 */
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.FileBody;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class MultipartEntity implements HttpEntity {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final byte[] CRLF = { '\r', '\n' };
	private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	private final String boundary;
	private final List<Part> parts = new ArrayList<Part>();

	public MultipartEntity() {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append(BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)]);
		}
		boundary = sb.toString();
	}

	/** A file field. */
	public void addPart(String name, FileBody fileBody) {
		parts.add(new Part(name, null, fileBody));
	}

	/** A text field (used by RequestParams for its body parameters when a file is sent too). */
	public void addPart(String name, String value) {
		parts.add(new Part(name, value == null ? "" : value, null));
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public long getContentLength() {
		long length = 0;
		for (Part part : parts) {
			length += part.header().length + CRLF.length;
			if (part.file != null) {
				length += part.file.getFile().length();
			} else {
				length += part.value.getBytes(UTF_8).length;
			}
		}
		return length + closing().length;
	}

	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		if (out == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		byte[] buffer = new byte[8192];
		for (Part part : parts) {
			out.write(part.header());
			if (part.file != null) {
				InputStream in = new FileInputStream(part.file.getFile());
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
			} else {
				out.write(part.value.getBytes(UTF_8));
			}
			out.write(CRLF);
		}
		out.write(closing());
		out.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void consumeContent() throws IOException {
		// nothing is held open between writes
	}

	private byte[] closing() {
		return ("--" + boundary + "--\r\n").getBytes(UTF_8);
	}

	/** Quotes a name the way browsers do in Content-Disposition. */
	private static String quote(String s) {
		return s.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
	}

	private class Part {
		final String name;
		final String value;
		final FileBody file;

		Part(String name, String value, FileBody file) {
			this.name = name == null ? "" : name;
			this.value = value;
			this.file = file;
		}

		byte[] header() {
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(quote(name)).append('"');
			if (file != null) {
				sb.append("; filename=\"").append(quote(file.getFilename())).append('"');
				sb.append("\r\nContent-Type: ").append(file.getMimeType());
			}
			sb.append("\r\n\r\n");
			return sb.toString().getBytes(UTF_8);
		}
	}
}
