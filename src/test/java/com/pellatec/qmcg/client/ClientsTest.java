/*
 * Exercises the three service clients against the stub server field inherited from AppTest,
 * covering both the newer parameter-object calls and the older string-argument calls that return
 * the data package's result types. Each test builds fresh clients from server.getUrl(), and the
 * case tests first obtain a token for an existing account. The expected counts and texts are the
 * stub's seeded data as changed by the steps each test performs itself. The last test checks that
 * HTTP errors, a refused connection and unparsable or flagless replies come back as result
 * messages rather than as thrown exceptions.
 */
package com.pellatec.qmcg.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pellatec.http.BasicNameValuePair;
import com.pellatec.qmcg.AppTest;
import com.pellatec.qmcg.data.ComplainResult;
import com.pellatec.qmcg.data.NewsInfo;
import com.pellatec.qmcg.data.NewsResult;
import com.pellatec.qmcg.data.PasswordRSTResult;
import com.pellatec.qmcg.data.ServiceResult;
import com.pellatec.qmcg.data.StatCaseItem;
import com.pellatec.qmcg.data.StatMediaResult;
import com.pellatec.qmcg.data.StatResult;
import com.pellatec.qmcg.data.ValidationResult;
import com.pellatec.qmcg.data.VersionInfo;
import com.pellatec.qmcg.model.ChangePasswordParameters;
import com.pellatec.qmcg.model.IssueResult;
import com.pellatec.qmcg.model.LoginParameters;
import com.pellatec.qmcg.model.LoginResult;
import com.pellatec.qmcg.model.News;
import com.pellatec.qmcg.model.QueryIssueParameters;
import com.pellatec.qmcg.model.QueryNewsParameters;
import com.pellatec.qmcg.model.RegistParameters;
import com.pellatec.qmcg.model.ReportParameters;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest extends AppTest {

	/**
	 * Builds the parameter object for the newer login call; only user and password are set, so
	 * every other field keeps its default.
	 */
	static LoginParameters credentials(String user, String password) {
		LoginParameters p = new LoginParameters();
		p.user = user;
		p.password = password;
		return p;
	}

	@Test
	public void userServiceRegistersLogsInAndChangesPassword() {
		UserServiceClient client = new UserServiceClient(server.getUrl());
		// zhangsan already exists in the stub, so only the unused name is registrable; registering
		// that name twice then shows the server rejecting a duplicate.
		assertFalse(client.isUsernameRegistrable("zhangsan").ret);
		assertTrue(client.isUsernameRegistrable("wangwu01").ret);
		RegistParameters reg = new RegistParameters();
		reg.user = "wangwu01";
		reg.password = "abc123";
		reg.phone = "13900000000";
		assertTrue(client.regist(reg).ret);
		assertFalse(client.regist(reg).ret);

		LoginResult bad = client.login(credentials("wangwu01", "wrong"));
		assertFalse(bad.ret);
		assertEquals("用户名或密码错误", bad.retinfo);
		// A refused login is expected to carry an empty token, not null.
		assertEquals("", bad.accessToken);
		LoginResult ok = client.login(credentials("wangwu01", "abc123"));
		assertTrue(ok.ret);
		assertTrue(ok.accessToken.length() > 0);

		// One parameter object is reused below, so each later call inherits the token and
		// passwords set before it.
		ChangePasswordParameters change = new ChangePasswordParameters();
		change.accessToken = ok.accessToken;
		change.oldPassword = "wrong";
		change.newPassword = "xyz789";
		assertEquals("原密码错误", client.changePassword(change).retinfo);
		change.oldPassword = "abc123";
		assertTrue(client.changePassword(change).ret);
		change.accessToken = "unknown";
		assertFalse(client.changePassword(change).ret);
		// Logging in with the new password confirms the change was stored on the server, not just
		// reported.
		assertTrue(client.login(credentials("wangwu01", "xyz789")).ret);

		VersionInfo version = client.checkNewVersion();
		assertEquals(2, version.versionCode);
		assertEquals("1.1", version.versionName);
		// The download link is expected to be built on the server's own base address.
		assertEquals(server.getUrl() + "/files/qmcg.apk", version.url);
	}

	@Test
	public void oldUserCallsLogInRegisterAndResetPassword() {
		UserServiceClient client = new UserServiceClient(server.getUrl());
		// The older login takes three extra strings after the password; the test passes fixed
		// values and checks only the success flag, user, date and token.
		ValidationResult login = client.login("zhangsan", "123456", "1", "1.0", "imei");
		assertTrue(login.success);
		assertEquals("zhangsan", login.user);
		assertNotNull(login.loginDate);
		assertTrue(login.accessToken.length() > 0);
		ValidationResult wrong = client.login("zhangsan", "bad", "1", "1.0", "imei");
		assertFalse(wrong.success);
		assertEquals("用户名或密码错误", wrong.info);

		PasswordRSTResult reg = client.RegisterUser("zhaoliu", "pw1234", "赵六", "z@x.cn", "13700000000", "1", "1.0", "imei");
		assertTrue(reg.success);
		// Registering the same name again fails with the duplicate-name message even when the
		// other fields differ.
		assertEquals("用户名已存在", client.RegisterUser("zhaoliu", "pw", "", "", "", "1", "1.0", "imei").retinfo);
		assertEquals("原密码错误", client.ModifyPassword("zhaoliu", "bad", "new123").retinfo);
		PasswordRSTResult changed = client.ModifyPassword("zhaoliu", "pw1234", "new123");
		assertTrue(changed.success);
		// After a successful change the server text asks the user to log in again, and the login
		// that follows with the new password proves the change took effect.
		assertEquals("密码修改成功,请重新登录.", changed.retinfo);
		assertTrue(client.login("zhaoliu", "new123", "1", "1.0", "imei").success);
	}

	@Test
	public void caseServiceReportsAndQueriesComplaints() throws Exception {
		String token = token("zhangsan", "123456");
		CaseServiceClient client = new CaseServiceClient(server.getUrl(), token);
		// The photo is copied to a temporary file so the bytes served back later can be compared
		// with exactly what was uploaded.
		File photo = File.createTempFile("photo", ".png");
		// REPLACE_EXISTING is required because createTempFile has already created the target;
		// without it Files.copy throws FileAlreadyExistsException.
		Files.copy(new File("stubs/server/images/case1.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		ReportParameters report = new ReportParameters();
		report.typeId = 3;
		report.longitude = 114.270344;
		report.latitude = 30.601424;
		report.address = "测试路1号";
		report.description = "违章搭建";
		report.imagePath = photo.getPath();
		assertTrue(client.report(report).ret);

		QueryIssueParameters page = new QueryIssueParameters();
		// With the report added there are five issues; pages of three give three on page one and
		// the remaining two on page two.
		page.pageSize = 3;
		IssueResult first = client.queryIssue(page);
		assertEquals(5, first.total);
		assertEquals(3, first.items.size());
		// The new report is expected first, with state 0 and a creation time filled in by the
		// server, since the report parameters carry none.
		assertEquals("违章搭建", first.items.get(0).description);
		assertEquals(3, first.items.get(0).typeId);
		assertEquals(0, first.items.get(0).state);
		assertNotNull(first.items.get(0).createTime);
		page.page = 2;
		assertEquals(2, client.queryIssue(page).items.size());
		byte[] uploaded = Files.readAllBytes(photo.toPath());
		// imageUrl is relative, so it is joined to the base URL with a slash; the bytes served
		// must equal the uploaded file exactly.
		java.io.InputStream in = new java.net.URL(server.getUrl() + "/" + first.items.get(0).imageUrl).openStream();
		assertArrayEquals(uploaded, readAll(in));

		QueryIssueParameters near = new QueryIssueParameters();
		near.longitude = 114.270344;
		near.latitude = 30.601424;
		near.distance = 500;
		// The same query is widened step by step: distance 500 finds three cases, 1000 one more
		// and 2000 all five.
		assertEquals(3, client.queryIssueNearby(near).total);
		near.distance = 1000;
		assertEquals(4, client.queryIssueNearby(near).total);
		near.distance = 2000;
		assertEquals(5, client.queryIssueNearby(near).total);
		// A client built with an unknown token gets a failed result instead of data.
		assertFalse(new CaseServiceClient(server.getUrl(), "unknown").queryIssue(page).ret);
	}

	/**
	 * Reads the stream to its end in 4096-byte chunks, writing only the n bytes each read
	 * returned, then closes it, so the caller must not use the stream afterwards.
	 */
	static byte[] readAll(java.io.InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	@Test
	public void oldCaseCallsReportListAndFetchMedia() throws Exception {
		String token = token("zhangsan", "123456");
		CaseServiceClient client = new CaseServiceClient(server.getUrl(), token);
		ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
		paras.add(new BasicNameValuePair("user", "zhangsan"));
		paras.add(new BasicNameValuePair("type", "1"));
		paras.add(new BasicNameValuePair("description", "广告乱贴"));
		ArrayList<File> files = new ArrayList<File>();
		files.add(new File("stubs/server/images/case2.png"));
		// The older report call takes the base URL again plus form pairs and files; arg1 is
		// expected to be 6, the id used below to fetch this case's media.
		StatResult reported = client.leaderReport(server.getUrl(), paras, files);
		assertTrue(reported.success);
		assertEquals(6, reported.arg1);

		StatCaseItem info = client.getCaseInfo("zhangsan", 3);
		assertTrue(info.success);
		assertEquals("井盖缺失", info.description);
		assertEquals("市政公用设施", info.classfyName);
		assertEquals("处理完成", info.tacheName);
		assertEquals(114.270344, info.longitude, 1e-9);
		// Case 5 and an unknown token both yield failure, so success must be checked before the
		// other fields are read.
		assertFalse(client.getCaseInfo("zhangsan", 5).success);
		assertFalse(new CaseServiceClient(server.getUrl(), "unknown").getCaseInfo("zhangsan", 3).success);

		StatMediaResult media = client.getMediaInfo("zhangsan", 6);
		assertTrue(media.success);
		assertEquals(1, media.items.size());
		assertEquals("upload/6.png", media.items.get(0).url);
		// getMedia writes to this fixed path, so the directories are created if needed and removed
		// afterwards.
		File saved = new File("/mnt/sdcard/mypic/6.png");
		// mkdirs returns false when the directory already exists, so made records whether this
		// test created /mnt/sdcard, and the cleanup removes it only in that case.
		boolean made = new File("/mnt/sdcard").mkdirs();
		try {
			client.getMedia("zhangsan", 6, server.getUrl());
			assertArrayEquals(Files.readAllBytes(new File("stubs/server/images/case2.png").toPath()), Files.readAllBytes(saved.toPath()));
		} finally {
			saved.delete();
			new File("/mnt/sdcard/mypic").delete();
			if (made)
				new File("/mnt/sdcard").delete();
		}

		// The older nearby list takes float coordinates; the first row is expected within 250 of
		// the point, with DISTANCE given as a numeric string.
		ComplainResult near = client.getDistanceList(114.270344f, 30.601424f);
		assertTrue(near.success);
		assertEquals(4, near.total);
		assertEquals("汉口公园东门", near.items.get(0).CASEADDRESS);
		assertTrue(Integer.parseInt(near.items.get(0).DISTANCE) < 250);

		// The second argument selects the list: 3 returns the one finished case, 1 the two
		// awaiting review (a page size of 1 returns just one of them), and 4 a case whose
		// ISAUDITED is 2.
		ComplainResult done = client.getComplainList("zhangsan", 3, 1, 10);
		assertEquals(1, done.total);
		assertEquals("已补装井盖", done.items.get(0).CASERESULT);
		assertEquals(5, done.items.get(0).TYPEID);
		ComplainResult pending = client.getComplainList("zhangsan", 1, 1, 1);
		assertEquals(2, pending.total);
		assertEquals(1, pending.items.size());
		assertEquals(0, pending.items.get(0).ISAUDITED);
		assertEquals(2, client.getComplainList("zhangsan", 4, 1, 10).items.get(0).ISAUDITED);
	}

	@Test
	public void newsServiceListsAndFetchesNews() throws Exception {
		NewsServiceClient client = new NewsServiceClient(server.getUrl());
		// The model package's NewsResult is written out in full because the data package's
		// NewsResult is the one imported for the older calls below.
		com.pellatec.qmcg.model.NewsResult images = client.queryImageNews(2);
		assertEquals(2, images.items.size());
		assertEquals("images/news1.png", images.items.get(0).imageUrl);
		QueryNewsParameters q = new QueryNewsParameters();
		q.typeId = 0;
		q.page = 2;
		q.pageSize = 3;
		// Page 2 of size 3 over four items of type 0 starts with the fourth item.
		com.pellatec.qmcg.model.NewsResult list = client.queryNews(q);
		assertEquals(4, list.total);
		assertEquals("文明养犬倡议书", list.items.get(0).title);
		News news = client.getNews(3);
		assertTrue(news.content.contains("除雪"));
		// getNews signals an unknown id with null, while the older getNewsContent below signals it
		// with ret false.
		assertNull(client.getNews(99));

		NewsResult photos = client.getMediaCase(2);
		assertTrue(photos.ret);
		assertEquals(3, photos.total);
		assertEquals(2, photos.items.size());
		// The older call returns absolute image URLs built on the server address, unlike the
		// relative imageUrl from queryImageNews.
		assertEquals(server.getUrl() + "/images/news1.png", photos.items.get(0).IMAGEURL);
		NewsResult page = client.getMediaList(1, 3);
		assertEquals(4, page.total);
		assertEquals(3, page.items.size());
		NewsResult detail = client.getNewsContent(2);
		assertEquals("督查科", detail.items.get(0).AUTHOR);
		assertFalse(client.getNewsContent(99).ret);

		// getMedia downloads each listed image into mypic under external storage; the check reads
		// back the copy of news2.png.
		client.getMedia(new ArrayList<NewsInfo>(photos.items));
		File saved = new File(Environment.getExternalStorageDirectory() + "/mypic/news2.png");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/images/news2.png").toPath()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void failuresComeBackAsMessages() throws Exception {
		// Requests to a path the stub does not serve return 404, which each client turns into an
		// HTTP error message.
		String missing = server.getUrl() + "/missing";
		assertEquals("HTTP错误:404", new UserServiceClient(missing).login(credentials("a", "b")).retinfo);
		assertEquals("HTTP错误:404", new UserServiceClient(missing).login("a", "b", "1", "1", "i").info);
		assertEquals("HTTP错误:404", new CaseServiceClient(missing, "t").getCaseInfo("a", 1).retinfo);
		assertEquals("HTPP错误:404", new NewsServiceClient(missing).getMediaList(1, 1).retinfo);

		// The address is captured before the server stops, so the clients below target a closed
		// port and the connection is refused.
		String down = "http://127.0.0.1:" + server.getPort();
		server.stop();
		// Each client method has its own wording for a failed connection, so each is asserted with
		// its exact text.
		assertEquals("请求登录错误, 请检查网络", new UserServiceClient(down).isUsernameRegistrable("a").retinfo);
		assertEquals("请求错误, 请检查网络", new UserServiceClient(down).ModifyPassword("a", "b", "c").retinfo);
		assertEquals("统计请求错误, 请检查网络", new CaseServiceClient(down, "t").getComplainList("a", 1, 1, 1).retinfo);
		assertEquals("请求错误,请检查网络", new CaseServiceClient(down, "t").getMediaInfo("a", 1).retinfo);

		// A second server on an ephemeral port returns bad bodies: paths starting with /noflag get
		// well-formed XML without the expected result element, and every other path gets text that
		// is not XML.
		HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		odd.createContext("/", ex -> {
			byte[] body = (ex.getRequestURI().getPath().startsWith("/noflag") ? "<xml><other>1</other></xml>" : "not xml").getBytes();
			// The body length is sent up front and the stream is closed, which completes each
			// exchange.
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		});
		odd.start();
		try {
			String garbage = "http://127.0.0.1:" + odd.getAddress().getPort();
			// Unparsable text gives the stream-error message on these calls, while RegisterUser
			// reports the returned-data message for the same reply.
			assertEquals("数据流异常,请重试", new UserServiceClient(garbage).regist(new RegistParameters()).retinfo);
			assertEquals("返回的数据异常", new UserServiceClient(garbage).RegisterUser("a", "b", "", "", "", "1", "1", "i").retinfo);
			assertEquals("数据流异常,请重试", new CaseServiceClient(garbage, "t").leaderReport("", new ArrayList<BasicNameValuePair>(), null).retinfo);
			assertEquals("数据流异常,请重试", new NewsServiceClient(garbage).getNewsContent(1).retinfo);
			ServiceResult noFlag = new ServiceResult();
			// sendRequest fills the result object it is given, so its retinfo is read afterwards.
			new ServiceClient().sendRequest(garbage + "/noflag", null, null, false, noFlag);
			assertEquals("返回的数据异常", noFlag.retinfo);
			assertEquals("返回的数据异常", new CaseServiceClient(garbage + "/noflag", "t").getDistanceList(1f, 1f).retinfo);
			UserServiceClient noRet = new UserServiceClient(garbage + "/noflag");
			assertEquals("返回的数据异常", noRet.login("a", "b", "1", "1", "i").info);
			assertEquals("返回的数据异常", noRet.ModifyPassword("a", "b", "c").retinfo);
			// A reply without the flag must leave success false as well as set the message.
			PasswordRSTResult notRegistered = noRet.RegisterUser("a", "b", "", "", "", "1", "1", "i");
			assertFalse(notRegistered.success);
			assertEquals("返回的数据异常", notRegistered.retinfo);
		} finally {
			// Stopping in finally frees the port even when an assertion above fails.
			odd.stop(0);
		}
	}
}
