package com.gallavik.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
		TwoLayoutsArrayAdapter adapter = new TwoLayoutsArrayAdapter(context, values, description, 1, 0);
		ListView list = new ListView(context);

		assertEquals(6, adapter.getCount());
		for (int i = 0; i < values.length; i++) {
			View row = adapter.getView(i, null, list);
			assertEquals(values[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertEquals(description[i], ((TextView) row.findViewById(R.id.description)).getText().toString());
			CheckBox check = (CheckBox) row.findViewById(R.id.check);
			if (i == 1 || i == 4) {
				assertEquals("row " + i, i == 1, check.isChecked());
			} else {
				assertNull("row " + i, check);
			}
		}
	}
}
