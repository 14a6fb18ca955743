/*
 * Checks that TwoLayoutsArrayAdapter gives each of six rows its title and description, with a
 * checkbox only on rows 1 and 4. It checks this for freshly built views and for views a ListView
 * recycles while scrolling.
 */
package com.gallavik.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwoLayoutsArrayAdapterTest {

	@Test
	public void rowsShowTitleDescriptionAndCheckboxesOnRowsOneAndFour() {
		Context context = RuntimeEnvironment.getApplication();
		String[] values = {"Sound", "Hints", "Help", "Rate", "Download", "About"};
		String[] description = {"d0", "d1", "d2", "d3", "d4", "d5"};
		// With these arguments row 1 must be checked and row 4 unchecked.
		TwoLayoutsArrayAdapter adapter = new TwoLayoutsArrayAdapter(context, values, description, 1, 0);
		ListView list = new ListView(context);

		assertEquals(6, adapter.getCount());
		for (int i = 0; i < values.length; i++) {
			assertRow(values, description, i, adapter.getView(i, null, list));
		}

		// a list under a row high hands each row scrolled off to one coming in
		list.setAdapter(adapter);
		// A 60-pixel list holds few rows, so ten 40-pixel scrolls, 400 in all, move rows off and
		// bring others in on reused views.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 60);
		for (int step = 0; step < 10; step++) {
			list.scrollListBy(40);
		}
		assertTrue(list.getFirstVisiblePosition() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertRow(values, description, list.getFirstVisiblePosition() + i, list.getChildAt(i));
		}
	}

	private static void assertRow(String[] values, String[] description, int i, View row) {
		assertEquals(values[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(description[i], ((TextView) row.findViewById(R.id.description)).getText().toString());
		CheckBox check = row.findViewById(R.id.check);
		// Other rows must have no checkbox, so a recycled view of the wrong layout fails here.
		if (i == 1 || i == 4) {
			assertEquals("row " + i, i == 1, check.isChecked());
		} else {
			assertNull("row " + i, check);
		}
	}
}
