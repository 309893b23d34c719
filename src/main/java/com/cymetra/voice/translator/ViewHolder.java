package com.cymetra.voice.translator;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a row's views so adapters can reuse them through the row's tag instead of searching again.
 */
public class ViewHolder {
	public class BodyViewHolder extends ViewHolder {
		public TextView tvSource;
		public TextView tvDist;
		public TextView tvTime;
		public TextView tvLang;
		public ImageView imgIcon;
	}
}
