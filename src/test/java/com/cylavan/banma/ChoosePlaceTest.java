package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cylavan.banma.chooseplace.ChoosePlaceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChoosePlaceTest extends AppTest {

	@Test
	public void aPickedPlaceGoesBackWithItsCoordinatesAndName() {
		ChoosePlaceActivity a = Robolectric.buildActivity(ChoosePlaceActivity.class).setup().get();
		((EditText) a.findViewById(R.id.etMLCityPoi)).setText("广场");
		a.findViewById(R.id.ibtn_serch).performClick();
		settle();
		ListView lv = (ListView) a.findViewById(R.id.lvMLCityPoi);
		assertEquals(2, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent data = shadowOf(a).getResultIntent();
		assertEquals("武林广场", data.getStringExtra("Name"));
		assertEquals("30.2755", data.getStringExtra("Latitude"));
		assertEquals("120.1695", data.getStringExtra("Longitude"));
	}

	@Test
	public void backWithoutAPickReturnsNoData() {
		ChoosePlaceActivity a = Robolectric.buildActivity(ChoosePlaceActivity.class).setup().get();
		a.findViewById(R.id.ibtn_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
	}
}
