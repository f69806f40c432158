/*
 * Exercises the news main page and the news detail screen against the stub server and the external
 * cache folders. The main-page test seeds both caches, starts with the server down so only cached
 * items show, then starts a fresh stub, repoints the app at it through preferences and pulls to
 * refresh. It then checks the list rows, the gallery pages and their shared title, and the ids
 * passed to the detail screen. The detail test loads once from the server, then again from the
 * cache with the server stopped, and covers the news-extra and missing-argument paths.
 */
package com.pellatec.qmcg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatec.qmcg.AppTest;
import com.pellatec.qmcg.R;
import com.pellatec.qmcg.model.News;
import com.pellatec.qmcg.model.NewsResult;
import com.pellatec.qmcg.serializer.ObjectSerializer;
import com.pellatec.widget.MyPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.Date;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {

	static String title(ListView list, int row) {
		// Passing a null convert view makes the adapter build a fresh row; the header count is
		// added so that row 0 means the first data row.
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
		return ((TextView) v.findViewById(R.id.textview_title)).getText().toString();
	}

	/** Writes one old news item to both cache files, as an earlier run would have left them. */
	void cacheOldNews() {
		NewsResult old = new NewsResult();
		News n = new News();
		n.id = 9;
		n.title = "旧新闻";
		n.imageUrl = "images/news3.png";
		n.sendTime = new Date();
		old.items.add(n);
		// Both folders get a file of the same name, News.xml; the first test expects this item in
		// the list and a single page in the gallery before any reply arrives.
		for (String folder : new String[] { "News", "ImageNews" }) {
			File dir = new File(app.getExternalCacheDir(), folder);
			dir.mkdirs();
			ObjectSerializer.toFile(old, new File(dir, "News.xml"));
		}
	}

	@Test
	public void mainPageShowsCachedNewsRefreshesFromTheServerAndOpensThem() throws Exception {
		cacheOldNews();
		// With the server stopped before start, both loads fail and show their toasts, so the
		// screen can only show cached data.
		server.stop();
		NewMainActivity main = start(NewMainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.listview);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		TextView galleryTitle = (TextView) main.findViewById(R.id.textview_title);
		waitFor(() -> ShadowToast.showedToast("新闻加载失败") && ShadowToast.showedToast("图片新闻加载失败"));
		assertEquals("旧新闻", title(list, 0));
		assertEquals(1, pager.getAdapter().getCount());
		// The cached page view is kept so the test can later check that the refresh replaced it
		// rather than adding pages beside it.
		View cachedPage = pager.getChildAt(0);

		// Port 0 lets the stub bind any free port; storing its URL under url_service_base points
		// the app at it before the pull.
		server = new StubServer(0, new File("stubs/server/seed.xml"));
		server.start();
		pref.edit().putString("url_service_base", server.getUrl()).commit();
		ComplaintTest.pull(list);
		// The refresh must yield four list rows beyond the headers and three gallery pages.
		waitFor(() -> list.getAdapter().getCount() == 4 + list.getHeaderViewsCount() && pager.getAdapter().getCount() == 3);
		assertEquals("城区开展市容环境集中整治", title(list, 0));
		View firstRow = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(View.VISIBLE, firstRow.findViewById(R.id.imageview).getVisibility());
		assertEquals("城区开展市容环境集中整治", galleryTitle.getText().toString());
		// The old cached page must no longer be a child of the pager.
		assertTrue(pager.indexOfChild(cachedPage) < 0);
		// Moving the pager to page 1 must update the gallery title view to that page's title.
		pager.setCurrentItem(1);
		waitFor(() -> true);
		assertEquals("市民投诉处理情况通报", galleryTitle.getText().toString());

		// Data row 2 opens the detail with id 3, and clicking the gallery's second page view opens
		// id 2.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		Intent row = nextStarted();
		assertEquals(NewsDetailActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(3, row.getIntExtra("id", -1));
		((MyPagerAdapter) pager.getAdapter()).mListViews.get(1).performClick();
		assertEquals(2, nextStarted().getIntExtra("id", -1));

		// The refresh overwrote the list cache, which now holds the four server items instead of
		// the one old item.
		NewsResult cached = ObjectSerializer.fromFile(new File(app.getExternalCacheDir(), "News/News.xml"), NewsResult.class);
		assertEquals(4, cached.items.size());
	}

	@Test
	public void leavingTheMainPageWhileNewsLoadEndsQuietly() throws Exception {
		// While the socket from holdRequests is open, the activity runs from setup to destroy;
		// closing it afterwards lets the pending loads end, and the following 1.5-second idle must
		// raise nothing from callbacks that arrive after destroy.
		ServerSocket held = holdRequests();
		Robolectric.buildActivity(NewMainActivity.class).setup().pause().stop().destroy();
		held.close();
		idleFor(1500);
	}

	@Test
	public void newsDetailLoadsOnceThenFromTheCache() {
		NewsDetailActivity detail = start(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class).putExtra("id", 1));
		WebView content = (WebView) detail.findViewById(R.id.news_detail_content);
		// The content is loaded with the server URL as its base, and the send time appears in the
		// title view.
		waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
		assertEquals("城区开展市容环境集中整治", detail.getSupportActionBar().getTitle());
		assertEquals("发布时间:2026-12-10 08:00", ComplaintTest.text(detail, R.id.news_detail_title));
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("集中整治"));
		assertEquals(server.getUrl(), shadowOf(content).getLastLoadDataWithBaseURL().baseUrl);

		// With the server stopped, a second start for id 1 still gets its HTML, so the first load
		// must have cached it.
		server.stop();
		NewsDetailActivity again = start(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class).putExtra("id", 1));
		WebView cached = (WebView) again.findViewById(R.id.news_detail_content);
		waitFor(() -> shadowOf(cached).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(cached).getLastLoadDataWithBaseURL().data.contains("集中整治"));

		// Id 2 was never loaded, so with no server it can only fail with the toast.
		NewsDetailActivity failed = start(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class).putExtra("id", 2));
		waitFor(() -> ShadowToast.showedToast("加载失败"));
		News given = new News();
		given.title = "转来的新闻";
		given.sendTime = new Date();
		given.content = "<p>正文</p>";
		// A News object passed under "news" is shown without any request; its title reaches the
		// action bar.
		NewsDetailActivity passed = start(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class).putExtra("news", given));
		waitFor(() -> "转来的新闻".equals(passed.getSupportActionBar().getTitle()));
		// With neither an id nor a news extra, the screen shows the argument-error toast and
		// finishes.
		NewsDetailActivity noId = start(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class).putExtra("other", 1));
		assertTrue(ShadowToast.showedToast("参数错误"));
		assertTrue(noId.isFinishing());
	}
}
