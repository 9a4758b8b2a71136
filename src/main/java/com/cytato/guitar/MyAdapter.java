/*
 * Backs a list of drawable ids, one row per id, each row an image with a check box that is ticked
 * from the shared isSelected map each time the row is bound. The constructor resets that map to
 * false for every position, and getView reuses rows through a ViewHolder kept in the row's tag.
 */
package com.cytato.guitar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows each rhythm picture with a check box. The selection map is static and filled anew by each
 * adapter, so it always belongs to the list shown last.
 */
public class MyAdapter extends BaseAdapter {
	public static Map<Integer, Boolean> isSelected;
	private LayoutInflater inflater;
	private int[] pics;

	public MyAdapter(Context context, int[] pics) {
		this.pics = pics;
		inflater = LayoutInflater.from(context);
		// Replacing the map drops ticks made in an earlier adapter's list. Every key from 0 to
		// pics.length - 1 is present, so the unboxing in getView meets no null for a valid
		// position.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < pics.length; i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return pics.length;
	}

	@Override
	public Object getItem(int position) {
		return pics[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// without adding it; the list adds it itself.
			convertView = inflater.inflate(R.layout.beatitem, parent, false);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_beat);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.cb_beat);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.iv.setImageResource(pics[position]);
		// Set on every bind, recycled or not, so a reused row does not keep the tick of the row it
		// showed before.
		holder.cBox.setChecked(isSelected.get(position));
		return convertView;
	}

	public static class ViewHolder {
		ImageView iv;
		CheckBox cBox;
	}
}
