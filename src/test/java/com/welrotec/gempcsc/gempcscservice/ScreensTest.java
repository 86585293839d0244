/*
 * Checks the three screens by walking their view trees. textViews collects every TextView under
 * the content view, and the tests pick entries by index, so reordering a layout changes what each
 * index points to.
 */
package com.welrotec.gempcsc.gempcscservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** The screen's TextViews (buttons included), in layout order. */
	static List<TextView> textViews(Activity activity) {
		List<TextView> views = new ArrayList<>();
		collect(activity.findViewById(android.R.id.content), views);
		return views;
	}

	private static void collect(View view, List<TextView> views) {
		// Button extends TextView, so buttons are collected too.
		if (view instanceof TextView)
			views.add((TextView) view);
		// Depth first, with each parent before its children, so the list follows the order the
		// views appear in the layout.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), views);
	}

	@Test
	public void launcherButtonOpensAboutScreen() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		List<TextView> views = textViews(launcher);
		assertTrue(views.get(0).getText().toString().contains("smart-card readers"));
		Button about = (Button) views.get(1);
		assertEquals("About / Legal", about.getText().toString());

		// performClick is true only if a click listener ran. Robolectric then records the started
		// intent instead of launching the activity, and getNextStartedActivity reads that intent
		// back.
		assertTrue(about.performClick());
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aboutScreenShowsNameAndLegalNotice() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		List<TextView> views = textViews(about);
		assertEquals("GemPCSC Service", views.get(0).getText().toString());
		assertTrue(views.get(1).getText().toString().contains("without warranty"));
	}

	@Test
	public void readerAttachedShowsNoticeAndFinishes() {
		USBBroadcastReceiver notice = Robolectric.buildActivity(USBBroadcastReceiver.class,
				new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED")).setup().get();
		assertEquals("GemPCSC Service ready to use...", ShadowToast.getTextOfLatestToast());
		assertTrue(notice.isFinishing());
	}

}
