package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.cylavan.banma.ui.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The run command (README: mvn -q test -Dtest=RunApp) and the start's test: with the backend up,
 * launches the app's launcher activity as Android would, lets the 3 s splash pass, prints the
 * screen then shown and writes its screenshot to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTest {

	@Test
	public void theSplashLeadsToTheMapOfTheNearestParking() throws Exception {
		// The map opens at street level around the device: stand by the Wulin Square parking.
		LocationClient.setDevicePosition(30.2758, 120.1700, "杭州市", "武林广场");
		// The launcher comes from the manifest, so the test follows whatever activity the app
		// declares.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// This advances 3 s of looper time, the splash delay, without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Activity shown = home(next).get();
		System.out.println("Shown: " + shown.getClass().getName());
		assertEquals(backend.find("places", "name", "武林广场").get("address"),
				((EditText) shown.findViewById(R.id.et_current_address)).getText().toString());
		assertEquals("2", MapTest.popupCount(shown));

		View screen = shown.getWindow().getDecorView();
		// Only the NATIVE graphics mode on the class draws real pixels into this bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which for mvn is the project root where
		// target/ exists.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}
}
