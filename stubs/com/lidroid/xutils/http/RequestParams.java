/*
 * Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's calls:
 * the body of a POST/PUT sent by HttpUtils. Text parameters alone go as application/x-www-form-urlencoded
 * (UTF-8); once a file is added, everything goes as multipart/form-data, each file as a part with its own name.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private static final String CHARSET = "UTF-8";

	private final List<BasicNameValuePair> bodyParams = new ArrayList<BasicNameValuePair>();
	/** Files in the order they were added (a name may repeat, as in a browser form). */
	private final List<Object[]> fileParams = new ArrayList<Object[]>();

	public RequestParams() {
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		for (NameValuePair pair : nameValuePairs) {
			addBodyParameter(pair.getName(), pair.getValue());
		}
	}

	public void addBodyParameter(String key, File file) {
		addBodyParameter(key, file, null);
	}

	public void addBodyParameter(String key, File file, String mimeType) {
		fileParams.add(new Object[] { key, new FileBody(file, mimeType) });
	}

	/**
	 * The body to send (used by HttpUtils), or null when nothing was added: a MultipartEntity when a file was
	 * added, else a UTF-8 form.
	 */
	public HttpEntity getEntity() {
		if (!fileParams.isEmpty()) {
			MultipartEntity multipart = new MultipartEntity();
			for (BasicNameValuePair pair : bodyParams) {
				multipart.addPart(pair.getName(), pair.getValue());
			}
			for (Object[] file : fileParams) {
				multipart.addPart((String) file[0], (FileBody) file[1]);
			}
			return multipart;
		}
		if (!bodyParams.isEmpty()) {
			try {
				return new UrlEncodedFormEntity(bodyParams, CHARSET);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}
}
