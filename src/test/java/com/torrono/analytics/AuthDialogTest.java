/*
 * Robolectric tests that drive AuthDialog inside a real Activity. Before each test the dialog gets
 * a "Buy" and a "Later" button, each with a listener that appends "positive" or "negative" to a
 * shared list. The test then shows the dialog and takes the shown Dialog from ShadowDialog. One
 * test checks the text, the clicks and a second show and dismiss. The other moves the mark and
 * fires the buttons with key events, as a remote control would send them. Views are looked up by
 * resource name through ResUtil, so the names must match ids in the host package.
 */
package com.torrono.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthDialogTest {

	private Activity activity;
	private AuthDialog authDialog;
	private Dialog dialog;
	/**
	 * Holds the listener calls in the order they fire. JUnit makes a new instance for each test,
	 * so the list starts empty every time.
	 */
	private final List<String> clicks = new ArrayList<String>();

	@Before
	public void showDialog() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		authDialog = new AuthDialog(activity, "Buy 100 coins?");
		authDialog.setPositiveButton("Buy", new AuthDialog.ButtonListener() {
			@Override
			public void onClick() {
				clicks.add("positive");
			}
		});
		authDialog.setNegativeButton("Later", new AuthDialog.ButtonListener() {
			@Override
			public void onClick() {
				clicks.add("negative");
			}
		});
		authDialog.show();
		// Keeping this Dialog lets the tests check that a later show() reopens it instead of
		// building a new one.
		dialog = ShadowDialog.getLatestDialog();
	}

	private Button button(String name) {
		return dialog.findViewById(ResUtil.getId(activity, name));
	}

	/**
	 * Sends each key as a down event and then an up event, in the order given, so one call can
	 * play a sequence such as BACK then DPAD_UP.
	 */
	private void press(int... keyCodes) {
		for (int keyCode : keyCodes) {
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}

	@Test
	public void showsContentAndButtonNamesAndClicksFireListeners() {
		assertTrue(dialog.isShowing());
		assertEquals("Buy 100 coins?",
				((TextView) dialog.findViewById(ResUtil.getId(activity, "xmly_dailog_content"))).getText().toString());
		assertEquals("Buy", button("mxly_dialog_id_ok").getText().toString());
		assertEquals("Later", button("mxly_dialog_id_cancel").getText().toString());

		button("mxly_dialog_id_ok").performClick();
		button("mxly_dialog_id_cancel").performClick();
		assertEquals(List.of("positive", "negative"), clicks);

		// After both clicks, showing again must reuse the same Dialog and make it visible again.
		authDialog.show();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
		authDialog.dismiss();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void remoteKeysMarkAndFireTheButtons() {
		// Cancel is marked first, and looks different from OK.
		assertTrue(button("mxly_dialog_id_cancel").isPressed());
		assertNotEquals(color(button("mxly_dialog_id_ok")), color(button("mxly_dialog_id_cancel")));

		// BACK neither closes the dialog nor fires a listener, and UP leaves the mark on cancel,
		// which the center press then proves.
		press(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(dialog.isShowing());
		assertTrue(clicks.isEmpty());
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(List.of("negative"), clicks);
		assertFalse(dialog.isShowing());

		authDialog.show();
		// LEFT moves the mark to OK and clears it from cancel; ENTER then fires the marked button
		// just as center does.
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(button("mxly_dialog_id_ok").isPressed());
		assertFalse(button("mxly_dialog_id_cancel").isPressed());
		press(KeyEvent.KEYCODE_ENTER);
		assertEquals(List.of("negative", "positive"), clicks);
		assertFalse(dialog.isShowing());

		authDialog.show();
		// RIGHT moves the mark back to cancel, so center fires the negative listener and closes
		// the dialog.
		press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(List.of("negative", "positive", "negative"), clicks);
		assertFalse(dialog.isShowing());
	}

	/**
	 * Reads the fill colour of the drawable the button is showing now. The background must resolve
	 * to a GradientDrawable; anything else throws ClassCastException.
	 */
	private static int color(Button button) {
		return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
	}
}
