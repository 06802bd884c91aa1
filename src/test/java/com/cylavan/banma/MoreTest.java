/*
 * Checks the static screens: the notification centre's list, the More screen's rows and its phone
 * call, and the coin and map screens built directly with minimal intents. The More rows, their
 * target classes and their "showtype" values are parallel arrays, so index i of each belongs
 * together.
 */
package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.ui.AgreementsAndAbouts;
import com.cylavan.banma.ui.MapActivity;
import com.cylavan.banma.ui.MoreActivity;
import com.cylavan.banma.ui.NotificationCentreActivity;
import com.cylavan.banma.ui.TextActivity;
import com.cylavan.banma.ui.ZebraCoinActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MoreTest extends AppTest {

	@Test
	public void theNotificationCentreListsItsNotices() {
		NotificationCentreActivity a = Robolectric.buildActivity(NotificationCentreActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lis_notification);
		// Five notices; the first row is built through the adapter directly, so no layout is
		// needed to read it.
		assertEquals(5, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("恭喜您成功注册电斑马，欢迎您骑行！", ((TextView) row.findViewById(R.id.tv_notification_content)).getText().toString());
	}

	@Test
	public void moreOpensHelpTermsAboutAndDialsAfterTheConfirm() {
		MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		int[] rows = { R.id.commonQuestion, R.id.userTerm, R.id.aboutUs };
		Class<?>[] screens = { TextActivity.class, TextActivity.class, AgreementsAndAbouts.class };
		String[] articles = { "常见问题帮助", "用户条款", "用车关于我们" };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(articles[i], next.getStringExtra("showtype"));
		}
		// The call starts only after the dialog's tv_complete confirm, and the More screen
		// finishes once it has started the call.
		a.findViewById(R.id.telephone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_complete).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000-000-000", call.getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void theZebraCoinAndMapScreensShow() {
		// The coin count arrives as the string extra "zebracoin" and is shown exactly as given.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ZebraCoinActivity.class).putExtra("zebracoin", "12");
		ZebraCoinActivity coins = Robolectric.buildActivity(ZebraCoinActivity.class, it).setup().get();
		assertEquals("12", ((TextView) coins.findViewById(R.id.tv_zebra_num)).getText().toString());
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		// The map screen needs no extras; its header bar being shown means its layout came up.
		assertTrue(map.findViewById(R.id.header_bar).isShown());
	}
}
