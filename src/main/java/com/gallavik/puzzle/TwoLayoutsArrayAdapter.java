/*
 * Shows a fixed menu list where each position takes a title and description from two parallel
 * arrays, and positions 1 and 4 also carry a checkbox. getItemViewType picks the layout per
 * position; getView inflates a row and tags it with a view holder only when no recycled row is
 * passed in, then refills it. The checkbox at position 4 follows the download flag and the one at
 * position 1 the other flag, and each is checked only when its flag equals 1.
 */
package com.gallavik.puzzle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

public class TwoLayoutsArrayAdapter extends ArrayAdapter<String> {
	private final String[] values;
	/**
	 * Indexed by the same position as values, so it must be at least as long.
	 */
	private final String[] mDescription;
	/**
	 * Flag for the checkbox at position 1; only the value 1 checks it.
	 */
	private final int mIsChecked;
	private final int mIsCheckedDownload;
	private LayoutInflater inflator;

	/**
	 * Kept in a row's tag so its views are looked up once per inflated row.
	 */
	static class ViewText {
		public TextView text;
		public TextView description;
	}

	static class ViewCheckBox {
		public TextView text;
		public TextView description;
		public CheckBox checkBox;
	}

	public TwoLayoutsArrayAdapter(Context context, String[] values, String[] description, int isChecked,
			int isCheckedDownload) {
		super(context, R.id.TextView01, values);
		this.values = values;
		this.mDescription = description;
		this.mIsChecked = isChecked;
		this.mIsCheckedDownload = isCheckedDownload;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemViewType(int position) {
		// For example, position 4 returns 1 (checkbox row) and position 3 returns 0 (text row).
		if (position == 1 || position == 4) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// text rows and checkbox rows are recycled apart
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Rows are built only when no recycled view is passed in; every row is then filled for its
		// position.
		if (getItemViewType(position) == 0) {
			if (rowView == null) {
				rowView = inflator.inflate(R.layout.menu_text, null);
				ViewText t = new ViewText();
				t.text = rowView.findViewById(R.id.title);
				t.description = rowView.findViewById(R.id.description);
				rowView.setTag(t);
			}
			// The cast holds because, with two view types declared, a recycled row always comes
			// back for a position of the same type.
			ViewText holder = (ViewText) rowView.getTag();
			holder.text.setText(values[position]);
			holder.description.setText(mDescription[position]);
		} else {
			if (rowView == null) {
				rowView = inflator.inflate(R.layout.menu_checkbox, null);
				ViewCheckBox cb = new ViewCheckBox();
				cb.text = rowView.findViewById(R.id.title);
				cb.description = rowView.findViewById(R.id.description);
				cb.checkBox = rowView.findViewById(R.id.check);
				rowView.setTag(cb);
			}
			ViewCheckBox holder = (ViewCheckBox) rowView.getTag();
			holder.text.setText(values[position]);
			holder.description.setText(mDescription[position]);
			// Position 4 reads the download flag; position 1 reads mIsChecked.
			int isChecked = position == 4 ? mIsCheckedDownload : mIsChecked;
			// Both branches set the state, so a recycled row never keeps a stale check.
			if (isChecked == 1) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}
		return rowView;
	}
}
