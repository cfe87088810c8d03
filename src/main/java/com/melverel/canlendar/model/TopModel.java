/*
 * Holds a top-bar entry as an int icon value plus a label string, with equality decided by the
 * label.
 */
package com.melverel.canlendar.model;

public class TopModel {
	private int icon;//顶部图标
	private String tv;//顶部textview

	public TopModel(int icon, String tv) {
		this.icon = icon;
		this.tv = tv;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getTv() {
		return tv;
	}

	public void setTv(String tv) {
		this.tv = tv;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof TopModel) {
			TopModel item = (TopModel) o;
			if (item.getTv().equals(this.getTv()))
				return true;
		}
		// Otherwise falls back to identity, so different labels give false unless o is this same
		// object.
		return super.equals(o);
	}
}
