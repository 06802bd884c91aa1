package com.cylavan.banma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cylavan.banma.ui.AgreementsAndAbouts;
import com.cylavan.banma.ui.TextActivity;
import com.cylavan.banma.ui.XieYiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ArticleTest extends AppTest {

	private <T extends Activity> T open(Class<T> screen, String showtype) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("showtype", showtype);
		T a = Robolectric.buildActivity(screen, it).setup().get();
		settle();
		return a;
	}

	@Test
	public void agreementScreenLoadsTheArticlesPage() {
		AgreementsAndAbouts a = open(AgreementsAndAbouts.class, "注册协议");
		assertEquals("注册协议", text(a, R.id.tv_header));
		WebView web = (WebView) a.findViewById(R.id.common_webview);
		assertEquals(View.VISIBLE, web.getVisibility());
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(backend.find("articles", "mark", "注册协议").get("id"), url.substring(url.lastIndexOf('/') + 1));
	}

	@Test
	public void textScreensShowTheArticlesText() {
		String rules = (String) backend.find("articles", "mark", "预约叫车使用规定").get("text");
		assertEquals(rules, text(open(XieYiActivity.class, "预约叫车使用规定"), R.id.tv_content));
		String help = (String) backend.find("articles", "mark", "常见问题帮助").get("text");
		assertEquals(help, text(open(TextActivity.class, "常见问题帮助"), R.id.tv_content));
	}

	@Test
	public void anUnknownArticleShowsTheRetryPanelWithTheMessage() {
		for (Class<? extends Activity> screen : new Class[] { AgreementsAndAbouts.class, TextActivity.class, XieYiActivity.class }) {
			Activity a = open(screen, "没有的文章");
			assertEquals(View.VISIBLE, a.findViewById(R.id.process_page).getVisibility());
			assertEquals("没有找到该文章", text(a, R.id.tv_load_error));
		}
	}
}
