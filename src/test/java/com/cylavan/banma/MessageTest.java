/*
 * Tests one user's message list: unread rows before read ones, marking read by a tap, deleting by
 * a swipe, replies that arrive after later clicks, and the retry panel after a failed request.
 * open() builds the list screen for a module and lays its ListView out so the rows exist; rows()
 * writes the laid-out rows as text, with "*" before each unread title. unreadCount() asks the
 * backend directly through the app's AsyncHttpClient, so counts are read from the backend, not the
 * screen.
 */
package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.ui.MessageActivity;
import com.cylavan.banma.ui.MessageWapActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessageTest extends AppTest {

	private static ListView open(String module) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("ModuleType", module);
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class, it).setup().get();
		settle();
		return laidOut((ListView) a.findViewById(R.id.lv_message));
	}

	private static ListView laidOut(ListView lv) {
		// Without an explicit measure and layout the ListView has no size and creates no child
		// rows, so getChildAt would find nothing.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv;
	}

	/** Each row: title, and "*" before it while unread. */
	private static String rows(ListView lv) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			// A visible tv_message_state marks the row as unread.
			s.append(row.findViewById(R.id.tv_message_state).getVisibility() == View.VISIBLE ? "*" : "")
					.append(((TextView) row.findViewById(R.id.tv_message_title)).getText()).append(' ');
		}
		// trim drops the trailing space; a list with no rows gives "".
		return s.toString().trim();
	}

	private static String unreadCount(String module) throws Exception {
		final JSONObject[] answer = new JSONObject[1];
		Map<String, String> params = new HashMap<String, String>();
		params.put("ModuleType", module);
		// The callback stores into an array because a lambda cannot assign a local; until() waits
		// for the reply.
		new AsyncHttpClient("GetNoReadMessageCount", json -> answer[0] = json).execute(params);
		until(() -> answer[0] != null);
		return answer[0].getJSONObject("content").getString("count");
	}

	/** Drags the row's front view to the left and lets it spring open. */
	private static void swipe(View row) {
		// The finger goes down at x 400, moves left in steps of 20 to 200 and lifts; idling the
		// main looper 500 ms lets the row spring open before its offset is read.
		long t = SystemClock.uptimeMillis();
		int y = row.getHeight() / 2;
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		for (int x = 380; x >= 200; x -= 20) {
			row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void unreadComeFirstTappingReadsAndSwipingDeletes() throws Exception {
		LoginTest.logIn("13880000101");
		ListView lv = open("1");
		// A new user sees all three module "1" messages unread, in this order.
		assertEquals("*还车提醒 *五一用车优惠 *电斑马上线啦", rows(lv));
		assertEquals("3", unreadCount("1"));
		// Tapping marks it read and opens its page.
		View row = lv.getChildAt(1);
		// Clicking the content area of row 1, the second message, marks it read and starts its
		// page.
		row.findViewById(R.id.ll_content).performClick();
		settle();
		Intent page = shadowOf((MessageActivity) lv.getContext()).getNextStartedActivity();
		assertEquals(MessageWapActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("2", unreadCount("1"));
		MessageWapActivity wap = Robolectric.buildActivity(MessageWapActivity.class, page).setup().get();
		String url = shadowOf((WebView) wap.findViewById(R.id.common_webview)).getLastLoadedUrl();
		// The URL is cut from "message/" onwards to get the key into backend.files.
		String html = new String(backend.files.get(url.substring(url.indexOf("message/"))), StandardCharsets.UTF_8);
		assertTrue(html.contains("五一期间每单立减5元"));
		lv = open("1");
		// Once read, the message moves behind the unread ones.
		assertEquals("*还车提醒 *电斑马上线啦 五一用车优惠", rows(lv));
		// Swiping shows 删除, which removes it for this user.
		row = lv.getChildAt(0);
		swipe(row);
		float open = row.findViewById(R.id.ll_content).getTranslationX();
		assertTrue(open < 0);
		// Open means the front view is moved left by exactly the delete view's width.
		assertEquals(-row.findViewById(R.id.tv_delete).getWidth(), (int) open);
		row.findViewById(R.id.tv_delete).performClick();
		settle();
		assertEquals("1", unreadCount("1"));
		assertEquals("*电斑马上线啦 五一用车优惠", rows(open("1")));
		// The owner's module keeps its own messages.
		assertEquals("2", unreadCount("2"));
	}

	@Test
	public void repliesComingAfterOtherChangesHitTheirOwnRowsAndARetryEmptiesTheList() {
		LoginTest.logIn("13880000102");
		ListView lv = open("1");
		assertEquals("*还车提醒 *五一用车优惠 *电斑马上线啦", rows(lv));
		// Delete the first, read the third and delete the second, each before the replies before it are handled.
		lv.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		// The row views stay as laid out at opening, so rows 2 and 1 are still the third and
		// second messages even after the first is deleted; only the third is left, and without a
		// star since it was read.
		answered();
		lv.getChildAt(2).findViewById(R.id.ll_content).performClick();
		answered();
		lv.getChildAt(1).findViewById(R.id.tv_delete).performClick();
		settle();
		assertEquals("电斑马上线啦", rows(laidOut(lv)));
		// A failed delete shows the retry panel; retrying empties the list while it asks again.
		MessageActivity a = (MessageActivity) lv.getContext();
		// With the backend stopped the delete fails and the row stays in the list.
		backend.stop();
		lv.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		settle();
		assertEquals("电斑马上线啦", rows(laidOut(lv)));
		// The retry asks again with the backend still stopped; while it waits, the progress page
		// is visible and the list has no rows.
		a.findViewById(R.id.btn_refresh).performClick();
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.process_page).getVisibility());
		assertEquals("", rows(laidOut(lv)));
	}
}
