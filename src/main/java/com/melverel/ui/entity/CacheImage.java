/*
 * Plain holder for a pair of image paths, one big and one small, plus an id. The two-argument
 * constructor sets only the paths, leaving id null until setId is called.
 */
package com.melverel.ui.entity;

public class CacheImage {
	private String bigimagespath;
	private String smallimagespath;
	private String id;

	/**
	 * Leaves all three fields null.
	 */
	public CacheImage() {

	}

	public CacheImage(String bigimagespath, String smallimagespath) {
		this.bigimagespath = bigimagespath;
		this.smallimagespath = smallimagespath;
	}

	public String getBigimagespath() {
		return bigimagespath;
	}

	public void setBigimagespath(String bigimagespath) {
		this.bigimagespath = bigimagespath;
	}

	public String getSmallimagespath() {
		return smallimagespath;
	}

	public void setSmallimagespath(String smallimagespath) {
		this.smallimagespath = smallimagespath;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
