/*
 * Turns each FileItem of the crash-log browser into a list row showing a name and a second line.
 * That second line is the item's type label for folder and parent entries, or a formatted byte
 * count for files. The type string set by CrashLogListViewerActivity decides which of these is
 * shown.
 */
package com.bralavio.lemp.core.view.crash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralavio.lemp.core.util.res.RUtil;

import java.text.NumberFormat;
import java.util.List;

/**
 * List adapter for viewing crash files.
 */
public class CrashLogAdapter extends ArrayAdapter<CrashLogListViewerActivity.FileItem> {

	private Context context;
	private int layoutResId;
	private List<CrashLogListViewerActivity.FileItem> items;
	
	public CrashLogAdapter(Context context, int layoutResourceId, List<CrashLogListViewerActivity.FileItem> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResId = layoutResourceId;
		this.items = items;
	}
	
	@Override
	public CrashLogListViewerActivity.FileItem getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a new row only when there is no recycled view to reuse; rows that are
			// reused keep their views and only get new text.
			view = inflater.inflate(layoutResId, null);
		}
		CrashLogListViewerActivity.FileItem fileItem = items.get(position);
		if (fileItem != null) {
			// The row layout's views are looked up by their resource names "TextView01" and
			// "TextView02" through RUtil rather than by generated ids.
			TextView textViewName = (TextView) view.findViewById(RUtil.getIdR(context, "TextView01"));
			TextView textViewSize = (TextView) view.findViewById(RUtil.getIdR(context, "TextView02"));

			if (textViewName != null) {
				textViewName.setText(fileItem.getName());
			}
			if (textViewSize != null) {
				String type = fileItem.getType();
				// folder and parent directory entries carry a label instead of a size
				if (type.equalsIgnoreCase("folder") || type.equalsIgnoreCase("parent directory")) {
					textViewSize.setText(type);
				} else {
					// For plain files, the type field holds the byte length as a decimal string.
					// It is parsed and grouped by the locale's number format, so "1234" shows as
					// "File Size : 1,234 bytes" in an English locale.
					textViewSize.setText("File Size : " + NumberFormat.getNumberInstance().format(Integer.parseInt(type)) + " bytes");
				}
			}
		}
		return view;
	}
}
