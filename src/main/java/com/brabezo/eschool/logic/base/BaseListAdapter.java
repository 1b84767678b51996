/*
 * Generic ListView adapter that keeps its rows in the list passed to the constructor and leaves
 * row creation to the subclass's bindView. Every mutator edits that same list in place and then
 * calls notifyDataSetChanged, so the view redraws at once and callers holding the list see the
 * change. A checked-change listener can be stored for subclasses to call with a row position.
 */
package com.brabezo.eschool.logic.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.util.List;

/**
 * 列表适配器基类: 数据放在 list 中, 子类在 bindView 中生成每一行. 修改数据的方法都会刷新列表.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> list;
	protected LayoutInflater mInflater;
	protected MyOnCheckedChangeListener mMyOnCheckedChangeListener;

	public interface MyOnCheckedChangeListener {
		void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
	}

	public BaseListAdapter(Context context, List<T> list) {
		mContext = context;
		// The list is held by reference, so it must be mutable for the add and remove methods to
		// work.
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	public List<T> getListData() {
		return list;
	}

	public void setMyOnCheckedChangeListener(MyOnCheckedChangeListener listener) {
		mMyOnCheckedChangeListener = listener;
	}

	public void addItem(T item) {
		list.add(item);
		notifyDataSetChanged();
	}

	public void addAllItem(List<T> items) {
		// A null batch adds nothing but still refreshes the view.
		if (items != null) {
			list.addAll(items);
		}
		notifyDataSetChanged();
	}

	/** 加到最前面(较早的历史记录) */
	public void addAllItemToFirst(List<T> items) {
		// Inserts the batch at index 0 in its own order. For example, [c, d] plus [a, b] becomes
		// [a, b, c, d].
		list.addAll(0, items);
		notifyDataSetChanged();
	}

	public void setItem(int position, T item) {
		list.set(position, item);
		notifyDataSetChanged();
	}

	/** 替换全部数据（在原列表上替换, 与列表共用的数据跟着变）, null 视为空列表 */
	public void setAllItem(List<T> items) {
		// If the adapter's own list is passed in, clear is skipped; otherwise it would empty the
		// source before copying.
		if (items != list) {
			list.clear();
			if (items != null) {
				list.addAll(items);
			}
		}
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		// Removes by index, not by value.
		list.remove(position);
		notifyDataSetChanged();
	}

	public void removeAllItem() {
		list.clear();
		notifyDataSetChanged();
	}
}
