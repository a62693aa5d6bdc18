package com.dorvenia.hxhy.VideoPlayback.ui.SampleAppMenu;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.dorvenia.hxhy.R;

/**
 * One group of menu items. Its radio items form one radio group; a switch or radio item goes back
 * to its former state when the callback refuses the change.
 */
public final class MenuSection implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public Context context;
	public int itemBackgroundId;
	public Typeface typeface;
	public float textSize;
	public int horizontalPadding;
	public int verticalPadding;
	public View.OnClickListener clickListener;
	public LinearLayout groupLayout;
	public LinearLayout.LayoutParams layoutParams;
	public LayoutInflater inflater;
	public int separatorLayoutId;
	final AppMenu menu;
	int radioId = View.NO_ID;
	boolean reverting = false;

	MenuSection(AppMenu appMenu, String title, boolean hasTitle) {
		menu = appMenu;
		context = appMenu.activity;
		inflater = LayoutInflater.from(context);
		float density = context.getResources().getDisplayMetrics().density;
		horizontalPadding = (int) (16 * density);
		verticalPadding = (int) (12 * density);
		textSize = 18;
		typeface = Typeface.DEFAULT;
		itemBackgroundId = R.drawable.menu_item;
		separatorLayoutId = R.layout.menu_separator;
		clickListener = this;
		groupLayout = new RadioGroup(context);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (hasTitle) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
			groupLayout.addView(titleView, layoutParams);
			groupLayout.addView(inflater.inflate(separatorLayoutId, null), layoutParams);
		}
	}

	public final View addSwitchItem(String text, int tag, boolean on) {
		Switch item = new Switch(context);
		item.setChecked(on);
		item.setOnCheckedChangeListener(this);
		return addItem(item, text, tag);
	}

	public final View addRadioItem(String text, int tag, boolean selected) {
		RadioButton item = new RadioButton(context);
		item.setOnClickListener(this);
		addItem(item, text, tag);
		if (selected) {
			item.setChecked(true);
			radioId = item.getId();
		}
		return item;
	}

	private View addItem(TextView item, String text, int tag) {
		item.setText(text);
		item.setTag(Integer.valueOf(tag));
		item.setTypeface(typeface);
		item.setTextSize(textSize);
		item.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		item.setBackgroundResource(itemBackgroundId);
		groupLayout.addView(item, layoutParams);
		return item;
	}

	/** A plain item or a radio item was chosen; a refused radio goes back to the one chosen before. */
	@Override
	public final void onClick(View view) {
		boolean done = menu.select(view);
		if (view instanceof RadioButton) {
			if (done) {
				radioId = view.getId();
			}
			((RadioGroup) groupLayout).check(radioId);
		}
	}

	/** A switch changed, by a click or by the app (which turns the flash off this way). */
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		if (!reverting && !menu.select(button)) {
			reverting = true;
			button.setChecked(!checked);
			reverting = false;
		}
	}
}
