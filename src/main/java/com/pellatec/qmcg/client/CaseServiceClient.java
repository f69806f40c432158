/*
 * Wraps the case-reporting web service: each public method builds a request from the base URL and
 * access token given to the constructor, posts it, and turns the XML reply into a result object.
 * report, queryIssue and queryIssueNearby go through the inherited sendRequest with a
 * KeyValueCollection. The other fetchers drive HttpRequest directly with BasicNameValuePair lists
 * and repeat one check ladder: transport error, non-200 status, empty stream, unparsable XML, then
 * a missing ret flag. That ladder stops at the first failure and puts a message in retinfo.
 * getMedia chains getMediaInfo and getFilename to save each listed media file to local storage.
 */
package com.pellatec.qmcg.client;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pellatec.content.SafeContentValues;
import com.pellatec.http.BasicNameValuePair;
import com.pellatec.http.HttpRequest;
import com.pellatec.http.KeyValueCollection;
import com.pellatec.qmcg.data.ComplainItem;
import com.pellatec.qmcg.data.ComplainResult;
import com.pellatec.qmcg.data.ServiceResult;
import com.pellatec.qmcg.data.StatCaseItem;
import com.pellatec.qmcg.data.StatMediaItem;
import com.pellatec.qmcg.data.StatMediaResult;
import com.pellatec.qmcg.data.StatResult;
import com.pellatec.qmcg.model.Issue;
import com.pellatec.qmcg.model.IssueResult;
import com.pellatec.qmcg.model.QueryIssueParameters;
import com.pellatec.qmcg.model.ReportParameters;
import com.pellatec.utils.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-call state beyond the two constructor values, so one instance can serve several
 * requests in sequence.
 */
public class CaseServiceClient extends ServiceClient {

    /**
     * Base address that every endpoint path is appended to by plain string concatenation. Each
     * path already starts with a slash, so a trailing slash here would produce a double slash.
     */
    private String mServiceUrl;
    /**
     * Sent as token by the sendRequest-based calls and as access_token by getCaseInfo and
     * getMediaInfo. leaderReport, getDistanceList and getComplainList never add it themselves.
     */
    private String mAccessToken;
    private SharedPreferences mSettings;

    public CaseServiceClient(String baseUrl, String accessToken) {
        mServiceUrl = baseUrl;
        mAccessToken = accessToken;
    }

    /**
     * Submits one new case; location, address and remark are sent as plain fields.
     */
    public ServiceResult report(ReportParameters params) {
        String url = mServiceUrl + "/Report/Index";
        KeyValueCollection paras = new KeyValueCollection();
        paras.add("token", mAccessToken);
        paras.add("type", params.typeId);
        paras.add("x", params.longitude);
        paras.add("y", params.latitude);
        paras.add("address", params.address);
        paras.add("remark", params.description);
        ArrayList<File> files = null;
        // Attaches the image only when a path is given and the file currently exists. Otherwise
        // files stays null and the request carries fields only.
        if ((!TextUtils.isEmpty(params.imagePath)) && (new File(params.imagePath)).exists()) {
            files = new ArrayList<File>();
            files.add(new File(params.imagePath));
        }
        ServiceResult ret = new ServiceResult();
        // The inherited sendRequest receives ret to fill in, so the caller gets whatever that call
        // recorded. Any returned XML is ignored here.
        sendRequest(url, paras, files, true, ret);
        return ret;
    }

    /**
     * Fetches one page of the caller's issues, with page and pagesize passed through unchanged.
     */
    public IssueResult queryIssue(QueryIssueParameters params) {
        String url = mServiceUrl + "/Report/List";
        KeyValueCollection paras = new KeyValueCollection();
        paras.add("token", mAccessToken);
        paras.add("page", params.page);
        paras.add("pagesize", params.pageSize);
        IssueResult ret = new IssueResult();

        Xml xml = null;
        // Any exception from the request leaves xml null, so the method falls through and returns
        // ret with an empty item list rather than throwing.
        try {
            xml = sendRequest(url, paras, null, true, ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Items are read only when a reply exists and the ret flag left on the result object is
        // true.
        if (xml != null && ret.ret) {
            ContentValues data = xml.getAsContentValues("xml");
            SafeContentValues v = new SafeContentValues(data);
            // count falls back to 0 when the reply omits it or holds a non-number.
            ret.total = v.getAsInteger("count", 0);
            List<ContentValues> items = xml.getAsList("items");
            for (ContentValues item : items) {
                // Issue.get may yield null for an entry it cannot build, and such entries are
                // skipped, so items can be shorter than the page size even when total is larger.
                Issue issue = Issue.get(item);
                if (issue != null) {
                    ret.items.add(issue);
                }
            }
        }
        return ret;
    }

    /**
     * Same flow as queryIssue, but the server selects issues within distance meters of the given
     * point instead of by page.
     */
    public IssueResult queryIssueNearby(QueryIssueParameters params) {
        String url = mServiceUrl + "/Report/nearcases";
        KeyValueCollection paras = new KeyValueCollection();
        paras.add("token", mAccessToken);
        paras.add("x", params.longitude);
        paras.add("y", params.latitude);
        paras.add("meter", params.distance);
        IssueResult ret = new IssueResult();

        Xml xml = null;
        try {
            xml = sendRequest(url, paras, null, true, ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (xml != null && ret.ret) {
            ContentValues data = xml.getAsContentValues("xml");
            SafeContentValues v = new SafeContentValues(data);
            ret.total = v.getAsInteger("count", 0);
            List<ContentValues> items = xml.getAsList("items");
            for (ContentValues item : items) {
                Issue issue = Issue.get(item);
                if (issue != null) {
                    ret.items.add(issue);
                }
            }
        }
        return ret;
    }

    /**
     * Posts caller-built fields and files to case_report. The serviceUrl argument is not used; the
     * address always comes from mServiceUrl.
     */
    public StatResult leaderReport(String serviceUrl, ArrayList<BasicNameValuePair> paras,
            ArrayList<File> files) {
        StatResult ret = new StatResult();
        InputStream is;
        int responseCode;
        String baseUrl = mServiceUrl + "/case_report";
        HttpRequest request = new HttpRequest();

        try {
            is = request.httpRequest(baseUrl, paras, files, true, "POST");
            // The status code is read from the request object after the call, so it is only
            // meaningful when httpRequest returned normally.
            responseCode = request.response;
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "统计请求错误, 请检查网络";
            return ret;
        }

        if (responseCode != HttpURLConnection.HTTP_OK) {
            ret.success = false;
            ret.retinfo = "HTPP错误:" + responseCode;
            return ret;
        }

        if (is == null) {
            ret.success = false;
            ret.retinfo = "服务器没有返回数据";
            return ret;
        }

        Xml xml;
        try {
            // The whole reply is parsed before the stream is closed. If parsing throws, the close
            // is skipped and the catch reports a stream error.
            xml = new Xml(is);
            is.close();
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "数据流异常,请重试";
            return ret;
        }

        ContentValues result;

        try {
            result = xml.getAsContentValues();
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "返回的数据异常";
            return ret;
        }

        if (result == null) {
            ret.success = false;
            ret.retinfo = "返回的数据异常";
            return ret;
        }

        // success is a Boolean object, so a reply with no ret element leaves it null. The next
        // check turns that into an explicit failure.
        ret.success = result.getAsBoolean("ret");

        if (ret.success == null) {
            ret.success = false;
            ret.retinfo = "返回的数据异常";
            return ret;
        }

        ret.retinfo = result.getAsString("retinfo");

        // sid is read only on success, and arg1 otherwise keeps its default.
        if (ret.success)

        {
            ret.arg1 = result.getAsInteger("sid");
        }

        return ret;
    }

    // 查询案件进度
    public StatCaseItem getCaseInfo(String userCode, int caseId) {
        StatCaseItem ret = new StatCaseItem();
        InputStream is;
        int responseCode;
        String baseUrl = mServiceUrl + "/get_case_info";
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();

        paras.add(new BasicNameValuePair("user", userCode));
        paras.add(new BasicNameValuePair("caseid", String.valueOf(caseId)));
        paras.add(new BasicNameValuePair("access_token", mAccessToken));
        paras.add(new BasicNameValuePair("format", "xml"));

        HttpRequest request = new HttpRequest();

        try {
            is = request.httpRequest(baseUrl, paras, null, true, "POST");
            responseCode = request.response;
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "请求错误,请检查网络";
            return ret;
        }

        if (HttpURLConnection.HTTP_OK != responseCode) {
            ret.success = false;
            ret.retinfo = "HTTP错误:" + responseCode;
            return ret;
        }

        if (is == null) {
            ret.success = false;
            ret.retinfo = "服务器没有返回数据,请检查网络";
            return ret;
        }

        Xml xml;
        try {
            xml = new Xml(is);
            is.close();
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "数据流异常,请重试";
            return ret;
        }

        ContentValues result;

        try {
            result = xml.getAsContentValues();
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "返回的数据异常";
            return ret;
        }

        if (result == null) {
            ret.success = false;
            ret.retinfo = "返回的数据异常";
            return ret;
        }

        ret.success = result.getAsBoolean("ret");
        // retinfo is taken before the success test, so a server-side refusal still passes the
        // server's own message back to the caller.
        ret.retinfo = result.getAsString("retinfo");

        // The null check must come first. The short-circuit keeps the comparison with false from
        // unboxing a null Boolean.
        if (ret.success == null || ret.success == false) {
            ret.success = false;
            return ret;
        }

        // Wrapping the values lets each field fall back to a default: a reply without caseid gives
        // caseId -1, and missing coordinates give 0.0, 0.0.
        SafeContentValues cv = new SafeContentValues(result);

        ret.caseId = cv.getAsInteger("caseid", -1);
        ret.caseNum = cv.getAsString("casenum", "");
        ret.personName = cv.getAsString("person_name", "");
        ret.personTelephone = cv.getAsString("person_telephone", "");
        ret.description = cv.getAsString("description", "");
        ret.classfyName = cv.getAsString("classify_name", "");
        ret.sourceName = cv.getAsString("source_name", "");
        ret.longitude = cv.getAsDouble("longitude", 0.0);
        ret.latitude = cv.getAsDouble("latitude", 0.0);
        ret.tacheId = cv.getAsInteger("tache_id", -1);
        ret.tacheName = cv.getAsString("tache_name", "");
        ret.result_description = cv.getAsString("result_description", "");
        // 日期
        String createDateStr = cv.getAsString("create_date", "");
        if (!TextUtils.isEmpty(createDateStr)) {
            try {
                ret.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createDateStr);
            } catch (ParseException e) {
            }
        }

        String deadlineStr = cv.getAsString("deadline", "");
        if (!TextUtils.isEmpty(deadlineStr)) {
            try {
                ret.deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(deadlineStr);
            } catch (ParseException e) {
            }
        }
        return ret;
    }

    // 获取多媒体文件
    public StatMediaResult getMediaInfo(String userCode, int caseId) {
        StatMediaResult ret = new StatMediaResult();
        InputStream is;
        int responseCode;
        String baseUrl = mServiceUrl + "/get_media_info";
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        paras.add(new BasicNameValuePair("user", userCode));
        paras.add(new BasicNameValuePair("caseid", String.valueOf(caseId)));
        paras.add(new BasicNameValuePair("access_token", mAccessToken));
        paras.add(new BasicNameValuePair("format", "xml"));
        HttpRequest request = new HttpRequest();

        try {
            is = request.httpRequest(baseUrl, paras, null, true, "POST");
            responseCode = request.response;
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "请求错误,请检查网络";
            return ret;
        }

        if (HttpURLConnection.HTTP_OK != responseCode) {
            ret.success = false;
            ret.retinfo = "HTTP错误:" + responseCode;
            return ret;
        }

        if (is == null) {
            ret.success = false;
            ret.retinfo = "服务器没有返回数据,请检查网络";
            return ret;
        }

        Xml xml;
        try {
            xml = new Xml(is);
            is.close();
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "数据流异常,请重试";
            return ret;
        }

        ContentValues result;

        try {
            result = xml.getAsContentValues();
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "返回的数据异常";
            return ret;
        }

        if (result == null) {
            ret.success = false;
            ret.retinfo = "返回的数据异常";
            return ret;
        }

        ret.success = result.getAsBoolean("ret");
        ret.retinfo = result.getAsString("retinfo");

        if (ret.success == null || ret.success == false) {
            ret.success = false;
            return ret;
        }

        List<ContentValues> items = xml.getAsList("medias");

        for (ContentValues item : items) {
            StatMediaItem mediaItem = new StatMediaItem();
            // Read from the raw ContentValues, not SafeContentValues, so absent fields come back
            // as null instead of a default.
            mediaItem.url = item.getAsString("media_path");
            mediaItem.checkType = item.getAsInteger("check_type");
            ret.items.add(mediaItem);
        }

        return ret;
    }

    /**
     * Returns the text between the last slash and the last dot. For example, media/case/x.png.jpg
     * gives x.png. It returns null when either character is missing, and throws if the last dot
     * comes before the last slash, as in a.b/c.
     */
    public String getFilename(String url) {
        int start = url.lastIndexOf("/");
        int end = url.lastIndexOf(".");
        if (start != -1 && end != -1) {
            return url.substring(start + 1, end);
        } else {
            return null;
        }
    }

    /**
     * Downloads every media file listed for the case into a fixed folder. Nothing is returned, and
     * errors are only printed.
     */
    public void getMedia(String userCode, int caseId, String url_service) {
        InputStream is;
        // The success flag of this result is not checked; the loop simply runs over whatever items
        // it holds.
        StatMediaResult result = getMediaInfo(userCode, caseId);
        for (StatMediaItem mitem : result.items) {

            // The stored media path is encoded into the query string.
            String tempurl = url_service + "/caseservice.asmx/get_media_file?path="
                    + Uri.encode(mitem.url);
            Log.d("test", tempurl);
            // Each file has its own try block, so one failed download is printed and the loop
            // moves on to the next item.
            try {
                URL url = new URL(tempurl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                is = conn.getInputStream();
                String picpath = "/mnt/sdcard/mypic/";
                // The appended .jpg ensures getFilename finds a dot, and the stored extension
                // stays in the name. For example, a path ending x.png becomes the file x.png.
                File file = new File(picpath, getFilename((mitem.url + ".jpg")));
                File dirfile = new File(picpath);
                // mkdir creates only the last folder level. createNewFile does nothing when the
                // file already exists, and the FileOutputStream then truncates it, so an earlier
                // copy is overwritten.
                if (dirfile.exists()) {
                    file.createNewFile();
                } else {
                    dirfile.mkdir();
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length = -1;
                // Copies the response in 1024-byte chunks until read reports end of stream with
                // -1.
                while ((length = is.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                is.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 获取列表
    public ComplainResult getDistanceList(float GridX, float GridY) {
        ComplainResult ret = new ComplainResult();
        InputStream is;
        int responseCode;
        String strUrl = mServiceUrl + "/nearby";

        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();

        paras.add(new BasicNameValuePair("longitude", String.valueOf(GridX)));
        paras.add(new BasicNameValuePair("latitude", String.valueOf(GridY)));

        paras.add(new BasicNameValuePair("format", "xml"));

        HttpRequest request = new HttpRequest();

        try {
            is = request.httpRequest(strUrl, paras, null, true, "POST");
            responseCode = request.response;
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "统计请求错误, 请检查网络";
            return ret;
        }

        if (responseCode != HttpURLConnection.HTTP_OK) {
            ret.success = false;
            ret.retinfo = "HTPP错误:" + responseCode;
            return ret;
        }

        if (is == null) {
            ret.success = false;
            ret.retinfo = "服务器没有返回数据";
            return ret;
        }

        Xml xml;

        try {
            xml = new Xml(is);
            is.close();
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "数据流异常,请重试";
            return ret;
        }

        ContentValues result;

        try {
            result = xml.getAsContentValues();
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "返回的数据异常";
            return ret;
        }

        if (result == null) {
            ret.success = false;
            ret.retinfo = "返回的数据异常";
            return ret;
        }

        ret.success = result.getAsBoolean("ret");

        if (ret.success == null) {
            ret.success = false;
            ret.retinfo = "返回的数据异常";
            return ret;
        }

        ret.retinfo = result.getAsString("retinfo");

        // total is set only on success, but the case entries below are parsed either way.
        if (ret.success) {
            ret.total = result.getAsInteger("total");
        }

        List<ContentValues> items = xml.getAsList("case");

        for (ContentValues item : items) {
            SafeContentValues cv = new SafeContentValues(item);
            ComplainItem comitem = new ComplainItem();
            comitem.SID = cv.getAsInteger("SID", -1);
            comitem.PERSONNAME = cv.getAsString("PERSONNAME", "");
            comitem.TELEPHONE = cv.getAsString("TELEPHONE", "");
            // Unlike getComplainList, ISAUDITED is read here without a default. DISTANCE is filled
            // in only by this method.
            comitem.ISAUDITED = cv.getAsInteger("ISAUDITED");
            comitem.CREATEDATE = cv.getAsString("CREATEDATE", "");
            comitem.GRIDX = cv.getAsFloat("GRIDX", 0);
            comitem.GRIDY = cv.getAsFloat("GRIDY", 0);
            comitem.TYPEID = cv.getAsInteger("TYPEID", 0);
            comitem.CASEADDRESS = cv.getAsString("CASEADDRESS", "");
            comitem.CASEDESC = cv.getAsString("CASEDESC", "");
            comitem.AUDITTIME = cv.getAsString("AUDITTIME", "");
            comitem.NOTPASSEDREASON = cv.getAsString("NOTPASSEDREASON", "");
            comitem.DEPARTMENTNAME = cv.getAsString("DEPARTMENTNAME", "");
            comitem.CASERESULT = cv.getAsString("CASERESULT", "");
            comitem.DISTANCE = cv.getAsString("DISTANCE", "");
            ret.items.add(comitem);
        }

        return ret;

    }

    // 获取列表
    public ComplainResult getComplainList(String user, int flag, int page, int pagesize) {

        ComplainResult ret = new ComplainResult();
        InputStream is;
        int responseCode;
        String strUrl = mServiceUrl + "/getcaselist";

        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();

        paras.add(new BasicNameValuePair("user", user));
        paras.add(new BasicNameValuePair("flag", String.valueOf(flag)));
        paras.add(new BasicNameValuePair("page", String.valueOf(page)));
        paras.add(new BasicNameValuePair("page_size", String.valueOf(pagesize)));
        paras.add(new BasicNameValuePair("format", "xml"));

        HttpRequest request = new HttpRequest();

        try {
            is = request.httpRequest(strUrl, paras, null, true, "POST");
            responseCode = request.response;
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "统计请求错误, 请检查网络";
            return ret;
        }

        if (responseCode != HttpURLConnection.HTTP_OK) {
            ret.success = false;
            ret.retinfo = "HTPP错误:" + responseCode;
            return ret;
        }

        if (is == null) {
            ret.success = false;
            ret.retinfo = "服务器没有返回数据";
            return ret;
        }

        Xml xml;

        try {
            xml = new Xml(is);
            is.close();
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "数据流异常,请重试";
            return ret;
        }

        ContentValues result;

        try {
            result = xml.getAsContentValues();
        } catch (Exception e) {
            ret.success = false;
            ret.retinfo = "返回的数据异常";
            return ret;
        }

        if (result == null) {
            ret.success = false;
            ret.retinfo = "返回的数据异常";
            return ret;
        }

        ret.success = result.getAsBoolean("ret");

        if (ret.success == null) {
            ret.success = false;
            ret.retinfo = "返回的数据异常";
            return ret;
        }

        ret.retinfo = result.getAsString("retinfo");

        // A successful reply without total makes getAsInteger return null.
        if (ret.success) {
            ret.total = result.getAsInteger("total");
        }

        List<ContentValues> items = xml.getAsList("case");

        for (ContentValues item : items) {
            SafeContentValues cv = new SafeContentValues(item);
            ComplainItem comitem = new ComplainItem();
            comitem.SID = cv.getAsInteger("SID", -1);
            comitem.PERSONNAME = cv.getAsString("PERSONNAME", "");
            comitem.TELEPHONE = cv.getAsString("TELEPHONE", "");
            // A missing audit state becomes -1 here, so callers can tell it apart from any value
            // the server sends.
            comitem.ISAUDITED = cv.getAsInteger("ISAUDITED", -1);
            comitem.CREATEDATE = cv.getAsString("CREATEDATE", "");
            comitem.GRIDX = cv.getAsFloat("GRIDX", 0);
            comitem.GRIDY = cv.getAsFloat("GRIDY", 0);
            comitem.TYPEID = cv.getAsInteger("TYPEID", 0);
            comitem.CASEADDRESS = cv.getAsString("CASEADDRESS", "");
            comitem.CASEDESC = cv.getAsString("CASEDESC", "");
            comitem.AUDITTIME = cv.getAsString("AUDITTIME", "");
            comitem.NOTPASSEDREASON = cv.getAsString("NOTPASSEDREASON", "");
            comitem.DEPARTMENTNAME = cv.getAsString("DEPARTMENTNAME", "");
            comitem.CASERESULT = cv.getAsString("CASERESULT", "");
            ret.items.add(comitem);
        }

        return ret;
    }

}
