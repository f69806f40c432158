/*
 * Opens the manual, the news-category, guide and test screens, and checks what they show and which
 * activity they start. The manual test follows tab and pager sync, list rows and search results
 * through to WebViewActivity, and opensPage confirms that each named page resolves to an existing
 * asset. The news-category test checks the tab labels, the moving cursor and the contents of each
 * page.
 */
package com.pellatec.qmcg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatec.qmcg.AppTest;
import com.pellatec.qmcg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

	/** Opens the manual page that the intent names and checks that its asset loads. */
	void opensPage(Intent intent, int page) throws Exception {
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(page, intent.getIntExtra("position", -1));
		WebViewActivity web = start(WebViewActivity.class, intent);
		String url = shadowOf((WebView) web.findViewById(R.id.service_webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/Phone/q" + page + ".html", url);
		InputStream in = app.getAssets().open("Phone/q" + page + ".html");
		// read() returns -1 at end of stream, so a result above 0 requires a non-empty asset whose
		// first byte is non-zero.
		assertTrue(in.read() > 0);
		in.close();
	}

	@Test
	public void manualTabsListsAndSearchOpenTheirPages() throws Exception {
		ManualActivity manual = start(ManualActivity.class);
		ViewPager pager = (ViewPager) manual.findViewById(R.id.viewpager);
		// Tabs and pager stay in step both ways: selecting tab 2 moves the pager, and setting
		// pager page 1 selects tab 1.
		assertEquals(3, manual.mActionBar.getTabCount());
		manual.mActionBar.selectTab(manual.mActionBar.getTabAt(2));
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, manual.mActionBar.getSelectedNavigationIndex());

		ListView complaints = (ListView) manual.mViews.get(0).findViewById(R.id.list_list);
		// Data row 8 of the first page's list opens page 10, so row positions and page numbers
		// differ.
		complaints.performItemClick(null, complaints.getHeaderViewsCount() + 8, 0);
		opensPage(nextStarted(), 10);
		ListView behaviour = (ListView) manual.mViews.get(2).findViewById(R.id.list_list);
		// Row 28 of the third page's list starts nothing, so nextStarted returns null.
		behaviour.performItemClick(null, behaviour.getHeaderViewsCount() + 28, 0);
		assertEquals(null, nextStarted());

		// A query fills the results list with 9 matches; the last one, position 8 with no header
		// offset, opens page 117, and an empty query empties the list.
		manual.onQueryTextChange("垃圾");
		ListView results = (ListView) manual.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(9, results.getAdapter().getCount());
		View first = results.getAdapter().getView(0, null, results);
		assertEquals("遇到暴露垃圾怎么办？", ((TextView) first.findViewById(R.id.manual_txt)).getText().toString());
		results.performItemClick(null, 8, 0);
		opensPage(nextStarted(), 117);
		manual.onQueryTextChange("");
		assertEquals(0, results.getAdapter().getCount());
	}

	@Test
	public void newsActivityTabsMoveCursorAndPagerAndItsListsFill() {
		NewsActivity news = start(NewsActivity.class);
		// Clicking the third label moves both the pager and mCurrentIndex to 2; paging back to 1
		// updates the index and sets an animation on the cursor.
		click(news, R.id.news_label_txt3);
		assertEquals(2, news.mPages.getCurrentItem());
		assertEquals(2, news.mCurrentIndex);
		news.mPages.setCurrentItem(1);
		assertEquals(1, news.mCurrentIndex);
		assertTrue(((View) news.findViewById(R.id.news_image_cursor)).getAnimation() != null);

		// Expected page contents: 9 grid cells, 2 items in each gallery, and 4 rows beyond the
		// headers in the industry list.
		assertEquals(9, ((GridView) news.mViews.get(0).findViewById(R.id.news1_gridview)).getAdapter().getCount());
		Gallery gallery = (Gallery) news.mViews.get(1).findViewById(R.id.hangye_gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(2, ((Gallery) news.mViews.get(2).findViewById(R.id.chengguan_gallery)).getAdapter().getCount());
		ListView industry = (ListView) news.mViews.get(1).findViewById(R.id.hangye_list);
		assertEquals(4, industry.getAdapter().getCount() - industry.getHeaderViewsCount());
		// Calling the gallery's selection listener at position 1 updates the industry text.
		gallery.getOnItemSelectedListener().onItemSelected(gallery, null, 1, 0);
		assertEquals("111111", ((TextView) news.mViews.get(1).findViewById(R.id.industry_txt)).getText().toString());
		click(news, R.id.news_layout_back);
		assertTrue(news.isFinishing());
	}

	@Test
	public void guideGoesToTheMainPageAndTestScreenOpens() {
		// The guide finishes at once and starts the main page.
		GuideActivity guide = start(GuideActivity.class);
		assertTrue(guide.isFinishing());
		assertEquals(NewMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		TestActivity test = start(TestActivity.class);
		assertTrue(test.findViewById(android.R.id.content) != null);
	}
}
