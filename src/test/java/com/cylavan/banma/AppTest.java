package com.cylavan.banma;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.cylavan.banma.net.NetConst;
import com.cylavan.banma.ui.InputActivity;
import com.cylavan.banma.ui.LoginActivity;
import com.cylavan.banma.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;

/**
 * Base of the app's tests: a fresh backend for each test, the app pointed at it, the device at
 * its default position.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static Backend backend;
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	/** AsyncTasks handed on and not yet done. */
	private static final AtomicInteger pending = new AtomicInteger();

	@Before
	public void pointAtBackend() throws Exception {
		backend = new Backend();
		NetConst.SERVER = "http://127.0.0.1:" + backend.start(0) + "/";
		LocationClient.setDevicePosition(30.2745, 120.1660, "杭州市", "体育场路");
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			pending.incrementAndGet();
			pool.execute(() -> {
				try {
					task.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		});
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/**
	 * Ends the app's own threads (countdowns, pollers), which would otherwise post into the next
	 * test: the two countdowns that outlive an interrupt are told they are done.
	 */
	@After
	public void endAppThreads() throws InterruptedException {
		settle();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t == Thread.currentThread() || !Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("com.cylavan.banma."))) continue;
			Object owner = t.getClass().getName().startsWith("com.cylavan.banma.") ? ReflectionHelpers.getField(t, "this$0") : null;
			if (owner instanceof LoginActivity) ReflectionHelpers.setField(owner, "seconds", 61);
			if (owner instanceof InputActivity) ReflectionHelpers.setField(owner, "stopcount", true);
			t.interrupt();
			t.join(3000);
		}
	}

	/** Main screens started by home(), destroyed after the test (which ends their refresh threads). */
	private static final List<ActivityController<MainActivity>> homes = new ArrayList<ActivityController<MainActivity>>();

	/** Starts the main screen with the intent the splash gives, its map loaded around the device. */
	public static ActivityController<MainActivity> home(Intent intent) {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
		homes.add(home);
		settle();
		return home;
	}

	@After
	public void closeHomes() {
		for (ActivityController<MainActivity> home : homes) {
			home.pause().stop().destroy();
		}
		homes.clear();
	}

	/** The text of the TextView with this id in the screen, view or dialog. */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until every request under way has answered and been handled. */
	public static void settle() {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
			sleep();
		}
		fail("requests still running");
	}

	/** Waits until every request under way has answered, its answer left unhandled on the main looper. */
	public static void answered() {
		long end = System.currentTimeMillis() + 20000;
		while (pending.get() > 0) {
			if (System.currentTimeMillis() > end) fail("requests still running");
			sleep();
		}
	}

	/** Runs the main looper until the condition holds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("condition not reached");
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
