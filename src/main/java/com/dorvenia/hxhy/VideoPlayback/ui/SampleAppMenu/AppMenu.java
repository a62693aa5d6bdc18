package com.dorvenia.hxhy.VideoPlayback.ui.SampleAppMenu;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvenia.hxhy.R;

/**
 * A vertical panel of sections over the camera view. A double tap on the camera view opens or
 * closes it; choosing an item closes it.
 */
public final class AppMenu extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	final MenuCallback callback;
	final Activity activity;
	final GestureDetector detector;
	final View menuView;
	final LinearLayout list;

	public AppMenu(MenuCallback menuCallback, Activity activity, String title, GLSurfaceView glView, View overlay) {
		callback = menuCallback;
		this.activity = activity;
		detector = new GestureDetector(activity, this);
		glView.setOnTouchListener(this);
		menuView = activity.getLayoutInflater().inflate(R.layout.app_menu, null);
		menuView.setVisibility(View.GONE);
		list = (LinearLayout) menuView.findViewById(R.id.menuList);
		((TextView) menuView.findViewById(R.id.menuTitle)).setText(title);
		activity.addContentView(menuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public final MenuSection addSection(String title, boolean hasTitle) {
		MenuSection section = new MenuSection(this, title, hasTitle);
		list.addView(section.groupLayout);
		return section;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent event) {
		menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		return true;
	}

	/** Closes the menu and hands the item's tag to the callback; true when the item took effect. */
	final boolean select(View item) {
		menuView.setVisibility(View.GONE);
		return callback.onMenuItemSelected(((Integer) item.getTag()).intValue());
	}
}
