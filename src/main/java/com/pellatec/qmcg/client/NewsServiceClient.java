/*
 * Fetches news lists, single articles and images from a web service whose base URL is given to the
 * constructor. queryImageNews, queryNews and getNews go through the inherited sendRequest, which
 * fills a result object and hands back the parsed Xml. They then turn each entry under "items"
 * into a News, skipping entries News.get rejects. getMediaCase, getMediaList and getNewsContent
 * post to the service themselves and read a reply shaped differently, with "ret", "retinfo" and a
 * "news" list, into NewsInfo records. getMedia downloads the images of such records to external
 * storage and names each file with getFilename.
 */
package com.pellatec.qmcg.client;

import android.content.ContentValues;
import android.os.Environment;

import com.pellatec.content.SafeContentValues;
import com.pellatec.http.BasicNameValuePair;
import com.pellatec.http.HttpRequest;
import com.pellatec.http.KeyValueCollection;
import com.pellatec.qmcg.data.NewsInfo;
import com.pellatec.qmcg.data.ServiceResult;
import com.pellatec.qmcg.model.News;
import com.pellatec.qmcg.model.NewsResult;
import com.pellatec.qmcg.model.QueryNewsParameters;
import com.pellatec.utils.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NewsServiceClient extends ServiceClient
{
	/**
	 * Base address that each request path is appended to; since every path begins with "/", a base
	 * ending in "/" yields a double slash.
	 */
	String mServiceUrl;
	public NewsServiceClient(String url)
	{
		mServiceUrl=url;
	}
	
	public NewsResult queryImageNews(int count)
	{
		String url=mServiceUrl+"/Article/ImgList";
		
		KeyValueCollection paras=new KeyValueCollection();
		// COUNT and format go out as request parameters; sendRequest is called with isPost false,
		// so they are sent with GET.
		paras.add("COUNT", count);
		paras.add("format", "xml");
		
		NewsResult ret=new NewsResult();
		Xml xml=null;
		try
		{
			xml=this.sendRequest(url, paras, null, false,ret);
		}
		catch (Exception e) {}
		
		// Both checks are needed because sendRequest can return parsed Xml while marking ret
		// false, for example when the reply's result flag is false or missing.
		if(xml!=null && ret.ret==true)
		{
			ContentValues data=xml.getAsContentValues("xml");
			SafeContentValues sdata=new SafeContentValues(data);
			// The total comes from the "count" field of the root, or 0 if it is missing; it is
			// read separately from the items actually returned.
			ret.total=sdata.getAsInteger("count",0);
			
			List<ContentValues> items=xml.getAsList("items");
			for(ContentValues cv :items)
			{
				News news=News.get(cv);
				if(news!=null)
				{
					ret.items.add(news);
				}
			}
		}
		
		return ret;
	}
	/**
	 * Requests one page of articles of category typeId, sending page and pageSize as given. Status
	 * and parsing rules are the same as in queryImageNews.
	 */
	public NewsResult queryNews(QueryNewsParameters paras)
	{
		String url=mServiceUrl+"/Article/List";
		KeyValueCollection kvc=new KeyValueCollection();
		kvc.add("cateid", paras.typeId);
		kvc.add("page", paras.page);
		kvc.add("pagesize", paras.pageSize);
		kvc.add("format", "xml");

		NewsResult ret = new NewsResult();
		Xml xml = null;
		try
		{
			xml = this.sendRequest(url, kvc, null, false, ret);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (xml != null && ret.ret == true)
		{
			ContentValues data = xml.getAsContentValues("xml");
			SafeContentValues sdata = new SafeContentValues(data);
			ret.total = sdata.getAsInteger("count", 0);

			List<ContentValues> items = xml.getAsList("items");
			for (ContentValues cv : items)
			{
				News news = News.get(cv);
				if (news != null)
				{
					ret.items.add(news);
				}
			}
		}

		return ret;
	}
	/**
	 * Returns the first entry under "items" as a News. It returns null when the request fails, the
	 * list is empty or News.get rejects the entry. The id is part of the path, so no parameters
	 * are sent.
	 */
	public News getNews(int newsId)
	{
		News news=null;
		String url=mServiceUrl+"/Article/Detail/"+newsId;
		ServiceResult ret=new ServiceResult();
		Xml xml=null;
		try
		{
			xml = this.sendRequest(url, null, null, false, ret);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if(ret.ret==true && xml!=null)
		{
			List<ContentValues> data=xml.getAsList("items");
			if(data.size()!=0)
			{
				ContentValues cv=data.get(0);
				news=News.get(cv);
			}
		}
		return news;
	}
	
	//获取图片新闻列表
	public com.pellatec.qmcg.data.NewsResult getMediaCase(int max_count)
	{
		// This method does not use sendRequest: it always posts and checks the status itself. It
		// expects a root holding "ret", "retinfo" and "total" instead of "result" and "errmsg".
		com.pellatec.qmcg.data.NewsResult ret = new com.pellatec.qmcg.data.NewsResult();

		String strurl = mServiceUrl + "/get_photo_news";
		KeyValueCollection keys = new KeyValueCollection ();
		keys.add("max_count", String.valueOf(max_count));
		keys.add("format", "xml");
		HttpRequest httpRequest = new HttpRequest();
		InputStream is = null;
		int responsecode = -1;

		// 与服务端同步
		try
		{
			is = httpRequest.httpRequest(strurl, keys, null, true,"POST");
			// The status code is read only after a successful call; if httpRequest throws, the
			// catch returns before the -1 default is ever compared.
			responsecode = httpRequest.response;
		}
		catch (Exception e)
		{
			ret.ret = false;
			ret.retinfo = "统计错误，请重新检查网络";
			return ret;
		}

		// 测试HTTP返回状态是否正常
		if (responsecode != HttpURLConnection.HTTP_OK)
		{
			ret.ret = false;
			ret.retinfo = "HTPP错误:" + responsecode;
			return ret;
		}
		if (is == null)
		{
			ret.ret = false;
			ret.retinfo = "服务器没有返回数据";
			return ret;
		}

		// 解析返回的数据
		Xml xml = null;
		try
		{
			xml = new Xml(is);
			is.close();
		}
		catch (Exception e)
		{
			ret.ret = false;
			ret.retinfo = "数据流异常,请重试";
			return ret;
		}

		// 返回的错误
		ContentValues result;
		try
		{
			result = xml.getAsContentValues();
		}
		catch (Exception e)
		{
			ret.ret = false;
			ret.retinfo = "返回的数据异常";
			return ret;
		}
		if (result == null)
		{
			ret.ret = false;
			ret.retinfo = "返回的数据异常";
			return ret;
		}

		// ret.ret is a Boolean here; getAsBoolean gives null when the key is missing, and the next
		// check turns that into a failure.
		ret.ret = result.getAsBoolean("ret");
		if (ret.ret == null)
		{
			ret.ret = false;
			ret.retinfo = "返回的数据异常";
			return ret;
		}
		ret.retinfo = result.getAsString("retinfo");
		if (ret.ret)
		{
			// total is read only on success, but the news rows below are parsed whatever the flag
			// says, so a failed reply that has rows still fills items.
			ret.total = result.getAsInteger("total");
		}

		// 解析数据
		List<ContentValues> rows = xml.getAsList("news");
		for (ContentValues dic : rows)
		{
			NewsInfo newsitem = new NewsInfo();

			// Each row becomes a NewsInfo; here the image address comes from IMAGEURL, whereas
			// getMediaList reads it from PreViewImg.
			newsitem.NEWSID = dic.getAsInteger("ID");
			newsitem.TITLE = dic.getAsString("TITLE");
			newsitem.IMAGEURL = dic.getAsString("IMAGEURL");
			newsitem.ADDDATE = dic.getAsString("ADDDATE");
			ret.items.add(newsitem);
		}
		return ret;
	}

	public String getFilename(String url)
	{
		// 返回URL中的文件名（不含扩展名）
		// 取最后一个“/”
		int startIndex = url.lastIndexOf("/");
		// 取最后一个“.”
		int endIndex = url.lastIndexOf(".");
		if (startIndex != -1 && endIndex != -1)
		{
			return url.substring(startIndex + 1, endIndex);
		}
		else
			return null;
	}

	/**
	 * Downloads each item's IMAGEURL into the mypic folder of external storage, one connection per
	 * item in list order. The try encloses the whole loop, so the first failing item stops the
	 * remaining downloads, and the finally block closes the streams of the item in progress.
	 */
	public void getMedia(ArrayList<NewsInfo> newslist)
	{
		InputStream is = null;
		FileOutputStream out = null;
		try
		{
			for (int i = 0; i < newslist.size(); i++)
			{

				// http地址
				URL url = new URL(newslist.get(i).IMAGEURL);
				// 获得连接
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 得到输入流
				is = conn.getInputStream();

				String picpath = Environment.getExternalStorageDirectory()
						+ "/mypic/";

				File file = new File(picpath, getFilename(newslist.get(i).IMAGEURL + ".jpg"));
				File dirfile = new File(picpath);
				// mkdir creates only the last folder level. createNewFile leaves an existing file
				// alone, and the FileOutputStream below then truncates it.
				if (dirfile.exists())
				{
					file.createNewFile();

				}
				else
				{
					dirfile.mkdir();
					file.createNewFile();
				}
				// 获取到文件流
				out = new FileOutputStream(file);
				// 得到图片的二进制数据，以二进制封装得到数据，具有通用性
				byte[] buffer = new byte[1024];
				int len = 0;
				// 将二进制文件输出到文件outputstream中
				while ((len = is.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
				// Closing per item keeps at most one pair of streams open; finally only sees the
				// pair assigned last.
				is.close();
				out.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
				if (out != null)
					out.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Follows the same flow as getMediaCase, with three differences: it sends the parameters as a
	 * BasicNameValuePair list, records page_size on success, and takes each image address from
	 * PreViewImg.
	 */
	public com.pellatec.qmcg.data.NewsResult getMediaList(int page, int page_size)
	{
		com.pellatec.qmcg.data.NewsResult ret = new com.pellatec.qmcg.data.NewsResult();

		String strurl = mServiceUrl + "/get_news";
		ArrayList<BasicNameValuePair> keys = new ArrayList<BasicNameValuePair>();
		keys.add(new BasicNameValuePair("page", String.valueOf(page)));
		keys.add(new BasicNameValuePair("page_size", String.valueOf(page_size)));
		keys.add(new BasicNameValuePair("format", "xml"));
		HttpRequest httpRequest = new HttpRequest();
		InputStream is = null;
		int responsecode = -1;

		// 与服务端同步
		try
		{
			is = httpRequest.httpRequest(strurl, keys, null, true,"POST");
			responsecode = httpRequest.response;
		}
		catch (Exception e)
		{
			ret.ret = false;
			ret.retinfo = "统计错误，请重新检查网络";
			return ret;
		}

		// 测试HTTP返回状态是否正常
		if (responsecode != HttpURLConnection.HTTP_OK)
		{
			ret.ret = false;
			ret.retinfo = "HTPP错误:" + responsecode;
			return ret;
		}
		if (is == null)
		{
			ret.ret = false;
			ret.retinfo = "服务器没有返回数据";
			return ret;
		}

		// 解析返回的数据
		Xml xml = null;
		try
		{
			xml = new Xml(is);
			is.close();
		}
		catch (Exception e)
		{
			ret.ret = false;
			ret.retinfo = "数据流异常,请重试";
			return ret;
		}

		// 返回的错误
		ContentValues result;
		try
		{
			result = xml.getAsContentValues();
		}
		catch (Exception e)
		{
			ret.ret = false;
			ret.retinfo = "返回的数据异常";
			return ret;
		}
		if (result == null)
		{
			ret.ret = false;
			ret.retinfo = "返回的数据异常";
			return ret;
		}

		ret.ret = result.getAsBoolean("ret");
		if (ret.ret == null)
		{
			ret.ret = false;
			ret.retinfo = "返回的数据异常";
			return ret;
		}
		ret.retinfo = result.getAsString("retinfo");
		if (ret.ret)
		{
			ret.total = result.getAsInteger("total");
			ret.pageSize=result.getAsInteger("page_size");
		}

		// 解析数据
		List<ContentValues> rows = xml.getAsList("news");
		for (ContentValues dic : rows)
		{
			NewsInfo newsitem = new NewsInfo();

			newsitem.NEWSID = dic.getAsInteger("ID");
			newsitem.TITLE = dic.getAsString("TITLE");
			newsitem.IMAGEURL = dic.getAsString("PreViewImg");
			newsitem.ADDDATE = dic.getAsString("ADDDATE");
			ret.items.add(newsitem);
		}
		return ret;
	}

	/**
	 * Fetches one article by id through the same inline flow, without reading retinfo or total.
	 * Besides the list fields, it fills CONTENT, AUTHOR and SOURCENAME for each row under "news".
	 */
	public com.pellatec.qmcg.data.NewsResult getNewsContent(int ID)
	{

		com.pellatec.qmcg.data.NewsResult ret = new com.pellatec.qmcg.data.NewsResult();

		String strurl = mServiceUrl + "/get_news_detail";

		ArrayList<BasicNameValuePair> keys = new ArrayList<BasicNameValuePair>();
		keys.add(new BasicNameValuePair("id", String.valueOf(ID)));
		keys.add(new BasicNameValuePair("format", "xml"));

		HttpRequest httpRequest = new HttpRequest();
		InputStream is = null;
		int responsecode = -1;

		// 与服务端同步
		try
		{
			is = httpRequest.httpRequest(strurl, keys, null, true,"POST");
			responsecode = httpRequest.response;
		}
		catch (Exception e)
		{
			ret.ret = false;
			ret.retinfo = "统计错误，请重新检查网络";
			return ret;
		}

		// 测试HTTP返回状态是否正常
		if (responsecode != HttpURLConnection.HTTP_OK)
		{
			ret.ret = false;
			ret.retinfo = "HTPP错误:" + responsecode;
			return ret;
		}
		if (is == null)
		{
			ret.ret = false;
			ret.retinfo = "服务器没有返回数据";
			return ret;
		}

		// 解析返回的数据
		Xml xml = null;
		try
		{
			xml = new Xml(is);
			is.close();
		}
		catch (Exception e)
		{
			ret.ret = false;
			ret.retinfo = "数据流异常,请重试";
			return ret;
		}

		// 返回的错误
		ContentValues result;
		try
		{
			result = xml.getAsContentValues();
		}
		catch (Exception e)
		{
			ret.ret = false;
			ret.retinfo = "返回的数据异常";
			return ret;
		}
		if (result == null)
		{
			ret.ret = false;
			ret.retinfo = "返回的数据异常";
			return ret;
		}

		ret.ret = result.getAsBoolean("ret");
		if (ret.ret == null)
		{
			ret.ret = false;
			ret.retinfo = "返回的数据异常";
			return ret;
		}

		// 解析数据
		List<ContentValues> rows = xml.getAsList("news");
		for (ContentValues dic : rows)
		{
			NewsInfo newsitem = new NewsInfo();

			newsitem.NEWSID = dic.getAsInteger("ID");
			newsitem.TITLE = dic.getAsString("TITLE");
			newsitem.IMAGEURL = dic.getAsString("IMAGEURL");
			newsitem.ADDDATE = dic.getAsString("ADDDATE");
			newsitem.CONTENT = dic.getAsString("CONTENT");
			newsitem.AUTHOR = dic.getAsString("AUTHOR");
			newsitem.SOURCENAME=dic.getAsString("SOURCENAME");
			ret.items.add(newsitem);
		}
		return ret;
	}
}
