/*
 * Adapter base in which getView forwards to the abstract bindView, so subclasses create or reuse a
 * row view for list.get(position). changeDatas replaces the list reference and refreshes. addDatas
 * appends a page, creating an ArrayList first when list is null, and ignores a null page without
 * refreshing.
 */
package com.renrelin.frame.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：数据保存在list中，子类在bindView中创建或复用行视图并绑定list.get(position)。
 * 
 * list在调用changeDatas之前为null，此时没有行。changeDatas保存传入列表的引用（不复制），
 * 所以调用方之后对该列表的修改在notifyDataSetChanged后会显示出来。
 */
public abstract class CommonListAdapter extends BaseAdapter {

	/**
	 * 适配器的数据，可能为null
	 */
	public List list = null;

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is passed through untouched; bindView alone decides whether to reuse it.
		return bindView(position, convertView, parent);
	}

	/**
	 * 创建或复用第position行的视图并绑定数据
	 */
	public abstract View bindView(int position, View convertView, ViewGroup parent);

	/**
	 * 替换数据并刷新
	 */
	public void changeDatas(List datas) {
		this.list = datas;
		notifyDataSetChanged();
	}

	/**
	 * 在末尾追加数据并刷新（分页加载下一页）
	 */
	public void addDatas(List datas) {
		if (datas == null) {
			return;
		}
		if (list == null) {
			list = new ArrayList();
		}
		list.addAll(datas);
		notifyDataSetChanged();
	}
}
