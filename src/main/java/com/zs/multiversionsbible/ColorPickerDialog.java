/*
 * Builds a dialog of sixteen coloured buttons, four to a row, from COLORS. The button matching
 * initialColor carries a check mark, and a click hands that button's colour to the listener and
 * closes the dialog.
 */
package com.zs.multiversionsbible;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zs.multiversionsbiblestatic.R;

/**
 * A dialog of colour swatches; the one picked is reported to the listener.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	static final int[] COLORS = {Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
			Color.RED, 0xFF800000, Color.YELLOW, 0xFF808000,
			Color.GREEN, 0xFF008000, Color.CYAN, 0xFF008080,
			Color.BLUE, 0xFF000080, Color.MAGENTA, 0xFF800080};

	OnColorChangedListener listener;
	int initialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.initialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.txtPickColor);
		LinearLayout rows = new LinearLayout(getContext());
		rows.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++) {
			// A new row starts at every fourth swatch: indexes 0, 4, 8 and 12 each open a row, so
			// 16 colours make four rows of four.
			if (i % 4 == 0) {
				row = new LinearLayout(getContext());
				rows.addView(row);
			}
			// Final so that the click listener below captures this swatch's own colour.
			final int color = COLORS[i];
			Button swatch = new Button(getContext());
			swatch.setBackgroundColor(color);
			// the initial colour is marked in grey, which reads on light and dark swatches
			if (color == initialColor) {
				swatch.setText("\u2713");
				swatch.setTextColor(Color.GRAY);
			}
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.colorChanged(color);
					dismiss();
				}
			});
			// Width 0 with weight 1 shares each row's width equally among its swatches, and the
			// height is a fixed 120 pixels.
			row.addView(swatch, new LinearLayout.LayoutParams(0, 120, 1));
		}
		setContentView(rows);
	}
}
