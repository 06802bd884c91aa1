package com.cylavan.banma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.cylavan.banma.entity.Picture;
import com.cylavan.banma.net.AsyncHttpClient;
import com.cylavan.banma.slideview.fragment.RightMenuFragment;
import com.cylavan.banma.ui.BindBankCardActivity;
import com.cylavan.banma.ui.CarBuildHistoryActivity;
import com.cylavan.banma.ui.JoinUsActivity;
import com.cylavan.banma.ui.LoginActivity;
import com.cylavan.banma.ui.MessageActivity;
import com.cylavan.banma.ui.MyBanmabiActivity;
import com.cylavan.banma.ui.MyCarInfoActivity;
import com.cylavan.banma.ui.MyCarOderHistoryActivity;
import com.cylavan.banma.utils.SPF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Owners;

/** The right menu and joining the owner programme. */
public class JoinTest extends AppTest {

	/** Hosts the right menu alone, as MainActivity does beside its content. */
	public static class Host extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			// The fragment is added into this id, so the frame must carry it before the
			// transaction commits.
			frame.setId(R.id.id_right_menu_frame);
			setContentView(frame);
			getSupportFragmentManager().beginTransaction().add(R.id.id_right_menu_frame, new RightMenuFragment()).commit();
		}
	}

	static Host menu() {
		Host h = Robolectric.buildActivity(Host.class).setup().get();
		settle();
		return h;
	}

	/** A method called as the app calls it, by the user logged in. */
	static JSONObject post(String method, String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		// kv alternates key and value. An odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		// The lambda can only write captured locals through a holder, so a one-element array
		// carries the answer out.
		final JSONObject[] answer = new JSONObject[1];
		new AsyncHttpClient(method, json -> answer[0] = json).execute(p);
		// The answer arrives asynchronously, so the slot is read only after the callback has
		// filled it.
		until(() -> answer[0] != null);
		return answer[0];
	}

	/** A photo: a 1×1 PNG. */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	/** The user's application, after it was sent. */
	static Map<String, Object> application() {
		// Returns null when the user has no application; aDeletedPhotoIsNotSent relies on that.
		return backend.find("raiseapply", "userid", SPF.getUserId());
	}

	/** Logs in, applies and is approved as the owner of vehicle 10010. */
	static void owner(String phone) throws Exception {
		LoginTest.logIn(phone);
		post("UserRaiseApply", "Name", "王车主", "LinkPhone", phone, "CarDesc", "白色电动车", "CarImage", PNG);
		// The review goes straight to the backend with the application's id, vehicle 10010 and the
		// verdict "审核通过". The menu later shows that verdict as a toast.
		Owners.review(backend, (String) application().get("id"), "10010", "审核通过");
	}

	/** Picks a photo from the album into the form. */
	private static void pickPhoto(JoinUsActivity a) throws Exception {
		// The form reads the photo through a file Uri, so the bytes must be on disk.
		File file = File.createTempFile("car", ".png");
		Files.write(file.toPath(), Base64.getDecoder().decode(PNG));
		pick(a, Uri.fromFile(file));
	}

	private static void pick(JoinUsActivity a, Uri photo) {
		a.findViewById(R.id.iv_photo).performClick();
		// tv_album in the photo dialog starts the gallery for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// RESULT_OK with the Uri as data is the album's answer for a picked image.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
	}

	private static JoinUsActivity fill(Intent it) {
		// Only the text fields are filled. A photo has to be picked separately, or the submit is
		// refused.
		JoinUsActivity a = Robolectric.buildActivity(JoinUsActivity.class, it).setup().get();
		((EditText) a.findViewById(R.id.et_name)).setText("王车主");
		((EditText) a.findViewById(R.id.et_phonenum)).setText("13890000002");
		((EditText) a.findViewById(R.id.et_carinfo)).setText("白色电动车");
		return a;
	}

	@Test
	public void loggedOutTheMenusJoinButtonOpensLogin() {
		Host h = menu();
		h.findViewById(R.id.bt_join).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void applyingWithAPhotoThenTheMenuSaysItIsUnderReview() throws Exception {
		LoginTest.logIn("13890000002");
		Host h = menu();
		h.findViewById(R.id.bt_join).performClick();
		IntentForResult join = shadowOf(h).getNextStartedActivityForResult();
		// The default is true, so a missing extra fails the check as well as a true one. A
		// first-time applicant must get false.
		assertFalse(join.intent.getBooleanExtra("joinRaise", true));
		JoinUsActivity a = fill(join.intent);
		pickPhoto(a);
		a.findViewById(R.id.bt_submit_info).performClick();
		settle();
		// 837 is the result the form returns after a successful submit. Handing it to the menu
		// below makes the menu reload.
		assertEquals(837, shadowOf(a).getResultCode());
		Map<String, Object> apply = application();
		assertEquals("1", apply.get("state"));
		assertEquals("白色电动车", apply.get("vehicleremark"));
		// The uploaded photo is stored under the name recorded in vehiclepic1.
		assertTrue(backend.files.get(apply.get("vehiclepic1")).length > 0);

		shadowOf(h).receiveResult(join.intent, 837, null);
		settle();
		h.findViewById(R.id.bt_join).performClick();
		Intent again = shadowOf(h).getNextStartedActivityForResult().intent;
		// The default is false, so only an explicit true passes.
		assertTrue(again.getBooleanExtra("joinRaise", false));
		a = fill(again);
		pickPhoto(a);
		a.findViewById(R.id.bt_submit_info).performClick();
		assertEquals("您的众筹信息正在审核中，请勿重复提交！", ShadowToast.getTextOfLatestToast());
		// The second submit is refused on the client, so there is still exactly one application
		// row.
		assertEquals(1, backend.where("raiseapply", "userid", SPF.getUserId()).size());
	}

	@Test
	public void aDeletedPhotoIsNotSent() throws Exception {
		LoginTest.logIn("13890000003");
		JoinUsActivity a = fill(new Intent());
		pickPhoto(a);
		GridView grid = (GridView) a.findViewById(R.id.gv_photo);
		// getView builds a fresh row. Clicking its delete icon removes picture 0 from the
		// adapter's data.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_cs_gallay_delete).performClick();
		settle();
		assertEquals(0, grid.getAdapter().getCount());
		a.findViewById(R.id.bt_submit_info).performClick();
		assertEquals("请选择您的爱车图片", ShadowToast.getTextOfLatestToast());
		settle();
		// Nothing was sent: the user has no application row.
		assertEquals(null, application());
	}

	@Test
	public void aPhotoThatCannotBeHadIsToldAndItsCursorClosed() {
		JoinUsActivity a = fill(new Intent());
		// the camera's answer after the screen was made anew: no file and no data
		shadowOf(a).callOnActivityResult(JoinUsActivity.TAKE_PHOTO, Activity.RESULT_OK, null);
		assertEquals("提取图片失败", ShadowToast.getTextOfLatestToast());
		// The pick below resolves through this provider. Its cursor must be closed on the failure
		// path too.
		Robolectric.setupContentProvider(ProfileTest.MediaScanner.class, "gallery");
		pick(a, Uri.parse("content://gallery/1"));
		assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
		assertTrue(ProfileTest.MediaScanner.cursor.isClosed());
	}

	@Test
	public void aPictureWithAThumbnailSerializes() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// android.graphics.Bitmap is not Serializable, so this only passes if Picture handles its
		// thumbnail itself.
		new ObjectOutputStream(bytes).writeObject(new Picture("car.jpg", Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)));
		Picture p = (Picture) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("car.jpg", p.picurl_loacl_big);
	}

	@Test
	public void approvalTurnsTheMenuIntoTheOwnerMenu() throws Exception {
		owner("13890000004");
		Host h = menu();
		assertTrue(SPF.isJoin());
		assertTrue(ShadowToast.showedToast("审核通过"));
		int[] rows = { R.id.ll_raise_mycar, R.id.ll_raise_banlance, R.id.ll_raise_message, R.id.ll_raise_car_history,
				R.id.ll_raise_baoyang_history, R.id.ll_raise_zhanghushezhi };
		Class<?>[] screens = { MyCarInfoActivity.class, MyBanmabiActivity.class, MessageActivity.class,
				MyCarOderHistoryActivity.class, CarBuildHistoryActivity.class, BindBankCardActivity.class };
		// The names are collected first and compared at once, so a failure shows every row's
		// screen.
		String[] opened = new String[rows.length];
		String[] expected = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			h.findViewById(rows[i]).performClick();
			Intent it = shadowOf(h).getNextStartedActivity();
			opened[i] = it.getComponent().getClassName();
			expected[i] = screens[i].getName();
			// The owners' message list is module "2"; the left menu's list is module "1".
			if (screens[i] == MessageActivity.class) assertEquals("2", it.getStringExtra("ModuleType"));
		}
		assertArrayEquals(expected, opened);
		// the owners' unread messages (module 2)
		assertEquals(String.valueOf(backend.where("messages", "moduletype", "2").size()),
				((TextView) h.findViewById(R.id.tv_message_count)).getText().toString());
		// Once the user is an owner, the join button is no longer in the menu's layout.
		assertEquals(null, h.findViewById(R.id.bt_join));
	}
}
