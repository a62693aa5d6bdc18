/*
 * Gets a chosen menu item's tag; false has the menu undo it.
 */
package com.dorvenia.hxhy.VideoPlayback.ui.SampleAppMenu;

public interface MenuCallback {
	boolean onMenuItemSelected(int tag);
}
