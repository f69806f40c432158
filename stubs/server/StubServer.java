/*
 * Working replacement for the app's web service, which is not available here. JDK only:
 *     java stubs/server/StubServer.java PORT SEED_FILE
 * It loads users, complaints, news and the current app version from the seed file and keeps what
 * the app sends (new users, changed passwords, tokens, complaints with their photos, crash reports)
 * while it runs. Replies are XML; the paths are the ones the app's clients call.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {

    static final String DASHED = "yyyy-MM-dd HH:mm:ss";
    static final String SLASHED = "yyyy/MM/dd HH:mm:ss";

    static class User {
        String name, password, phone = "";
    }

    public static class Case {
        public int id, type, state;
        public String user, address = "", remark = "", image = "", result = "", reason = "", department = "";
        public double x, y;
        public Date reported, audited, processed;
    }

    static class News {
        int id, type, clicks;
        String title, image = "", summary = "", content = "", author = "", source = "";
        Date sent;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final List<Case> cases = new ArrayList<>();
    final List<News> news = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> crashReports = new ArrayList<>();
    public int versionCode;
    String versionName = "", versionRemark = "", versionUrl = "";
    int nextCaseId = 1;

    private final HttpServer server;

    public StubServer(int port, File seed) throws Exception {
        load(seed);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(Integer.parseInt(args[0]), new File(args[1]));
        s.start();
        System.out.println("stub server on http://127.0.0.1:" + s.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's settings take. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public synchronized List<String> getCrashReports() {
        return new ArrayList<>(crashReports);
    }

    public synchronized List<Case> getCases() {
        return new ArrayList<>(cases);
    }

    // ---------------------------------------------------------------- seed

    void load(File seed) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed).getDocumentElement();
        File dir = seed.getAbsoluteFile().getParentFile();
        Element v = (Element) root.getElementsByTagName("version").item(0);
        versionCode = Integer.parseInt(v.getAttribute("code"));
        versionName = v.getAttribute("name");
        versionRemark = v.getAttribute("remark");
        versionUrl = v.getAttribute("url");
        for (Element e : elements(root, "user")) {
            User u = new User();
            u.name = e.getAttribute("name");
            u.password = e.getAttribute("password");
            u.phone = e.getAttribute("phone");
            users.put(u.name, u);
        }
        for (Element e : elements(root, "case")) {
            Case c = new Case();
            c.id = Integer.parseInt(e.getAttribute("id"));
            nextCaseId = Math.max(nextCaseId, c.id + 1);
            c.user = e.getAttribute("user");
            c.type = Integer.parseInt(e.getAttribute("type"));
            c.state = Integer.parseInt(e.getAttribute("state"));
            c.x = Double.parseDouble(e.getAttribute("x"));
            c.y = Double.parseDouble(e.getAttribute("y"));
            c.address = e.getAttribute("address");
            c.remark = e.getAttribute("remark");
            c.result = e.getAttribute("result");
            c.reason = e.getAttribute("reason");
            c.department = e.getAttribute("department");
            c.reported = parse(e.getAttribute("reported"));
            c.audited = parse(e.getAttribute("audited"));
            c.processed = parse(e.getAttribute("processed"));
            c.image = seedFile(dir, e.getAttribute("image"));
            cases.add(c);
        }
        for (Element e : elements(root, "news")) {
            News n = new News();
            n.id = Integer.parseInt(e.getAttribute("id"));
            n.type = Integer.parseInt(e.getAttribute("type"));
            n.title = e.getAttribute("title");
            n.summary = e.getAttribute("summary");
            n.author = e.getAttribute("author");
            n.source = e.getAttribute("source");
            n.sent = parse(e.getAttribute("sent"));
            n.content = e.getTextContent().trim();
            n.image = seedFile(dir, e.getAttribute("image"));
            news.add(n);
        }
        if (!versionUrl.startsWith("http"))
            seedFile(dir, versionUrl);
    }

    /** Serves a file of the seed's folder under its relative path; returns that path. */
    String seedFile(File dir, String path) throws IOException {
        if (!path.isEmpty()) {
            files.put(path, Files.readAllBytes(new File(dir, path).toPath()));
        }
        return path;
    }

    static List<Element> elements(Element root, String tag) {
        List<Element> ret = new ArrayList<>();
        NodeList list = root.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            ret.add((Element) list.item(i));
        }
        return ret;
    }

    static Date parse(String s) throws ParseException {
        return s.isEmpty() ? null : new SimpleDateFormat(DASHED).parse(s);
    }

    static String format(Date d, String pattern) {
        return d == null ? "" : new SimpleDateFormat(pattern).format(d);
    }

    // ---------------------------------------------------------------- requests

    static class Request {
        String path;
        String host;
        final Map<String, String> params = new HashMap<>();
        final List<byte[]> files = new ArrayList<>();
        final List<String> fileNames = new ArrayList<>();

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int getInt(String name, int dflt) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        double getDouble(String name) {
            try {
                return Double.parseDouble(get(name));
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
    }

    void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        String type = "text/xml; charset=utf-8";
        int status = 200;
        try {
            Request r = read(ex);
            String xml = route(r);
            if (xml != null) {
                reply = xml.getBytes(StandardCharsets.UTF_8);
            } else {
                synchronized (this) {
                    reply = files.get(r.path.substring(1));
                }
                type = "application/octet-stream";
                if (reply == null) {
                    status = 404;
                    reply = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply);
        os.close();
    }

    static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        r.host = ex.getRequestHeaders().getFirst("Host");
        parseQuery(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), r);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty())
            return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0)
                break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                r.files.add(content);
                r.fileNames.add(fileName);
            } else if (name != null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0)
            return null;
        int start = i + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    /** The XML reply for the request's path, or null when the path names a file. */
    synchronized String route(Request r) {
        switch (r.path) {
            case "/User/Login": return userLogin(r);
            case "/User/Exist": return userExist(r);
            case "/User/Regist": return userRegist(r);
            case "/User/ChangePwd": return userChangePwd(r);
            case "/Home/checkversion": return checkVersion(r);
            case "/Home/crashreport": return crashReport(r);
            case "/Report/Index": return report(r);
            case "/Report/List": return reportList(r);
            case "/Report/nearcases": return nearCases(r);
            case "/Article/ImgList": return articles(r, true);
            case "/Article/List": return articles(r, false);
            case "/login": return login(r);
            case "/reset_password": return resetPassword(r);
            case "/register": return register(r);
            case "/case_report": return caseReport(r);
            case "/get_case_info": return caseInfo(r);
            case "/get_media_info": return mediaInfo(r);
            case "/caseservice.asmx/get_media_file":
                r.path = "/" + r.get("path");
                return null;
            case "/nearby": return nearby(r);
            case "/getcaselist":
            case "/caseservice.asmx/getcaselist": return caseList(r);
            case "/get_photo_news": return photoNews(r);
            case "/get_news": return newsList(r);
            case "/get_news_detail": return newsDetail(r);
            default:
                if (r.path.startsWith("/Article/Detail/"))
                    return articleDetail(r.path.substring("/Article/Detail/".length()));
                return null;
        }
    }

    // ---------------------------------------------------------------- XML

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static StringBuilder field(StringBuilder sb, String name, Object value) {
        return sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
    }

    /** A reply of the /User, /Report, /Article and /Home paths: result and errmsg. */
    static String result(boolean ok, String message, String more) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>");
        field(sb, "result", ok);
        field(sb, "errmsg", message);
        return sb.append(more).append("</xml>").toString();
    }

    /** A reply of the older paths: ret and retinfo. */
    static String ret(boolean ok, String message, String more) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>");
        field(sb, "ret", ok);
        field(sb, "retinfo", message);
        return sb.append(more).append("</xml>").toString();
    }

    String absolute(Request r, String path) {
        return path.startsWith("http") ? path : "http://" + r.host + "/" + path;
    }

    // ---------------------------------------------------------------- users

    String newToken(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    boolean passwordMatches(String name, String password) {
        User u = users.get(name);
        return u != null && u.password.equals(password);
    }

    String userLogin(Request r) {
        if (!passwordMatches(r.get("username"), r.get("password")))
            return result(false, "用户名或密码错误", "");
        return result(true, newToken(r.get("username")), "");
    }

    String userExist(Request r) {
        String name = r.get("username");
        if (name.isEmpty())
            return result(false, "请输入用户名", "");
        return users.containsKey(name) ? result(false, "用户名已存在", "") : result(true, "", "");
    }

    /** Adds the user; returns why not, or null. */
    String addUser(String name, String password, String phone) {
        if (name.isEmpty() || password.isEmpty())
            return "用户名和密码不能为空";
        if (users.containsKey(name))
            return "用户名已存在";
        User u = new User();
        u.name = name;
        u.password = password;
        u.phone = phone;
        users.put(name, u);
        return null;
    }

    /** Changes the user's password; returns why not, or null. */
    String changePassword(String name, String oldPassword, String newPassword) {
        if (!passwordMatches(name, oldPassword))
            return "原密码错误";
        if (newPassword.isEmpty())
            return "新密码不能为空";
        users.get(name).password = newPassword;
        return null;
    }

    String userRegist(Request r) {
        String error = addUser(r.get("username"), r.get("password"), r.get("tel"));
        return result(error == null, error == null ? "注册成功" : error, "");
    }

    String userChangePwd(Request r) {
        String name = tokens.get(r.get("token"));
        if (name == null)
            return result(false, "登录已失效,请重新登录", "");
        String error = changePassword(name, r.get("password"), r.get("repwd"));
        return result(error == null, error == null ? "密码修改成功,请重新登录" : error, "");
    }

    String login(Request r) {
        if (!passwordMatches(r.get("user"), r.get("password")))
            return ret(false, "用户名或密码错误", "");
        StringBuilder sb = new StringBuilder();
        field(sb, "user", r.get("user"));
        field(sb, "date", format(new Date(), DASHED));
        field(sb, "access_token", newToken(r.get("user")));
        return ret(true, "登录成功", sb.toString());
    }

    String resetPassword(Request r) {
        String error = changePassword(r.get("user"), r.get("old_password"), r.get("new_password"));
        return ret(error == null, error == null ? "密码修改成功" : error, "");
    }

    String register(Request r) {
        String error = addUser(r.get("user"), r.get("password"), r.get("phone"));
        return ret(error == null, error == null ? "注册成功" : error, "");
    }

    // ---------------------------------------------------------------- version and crash reports

    String checkVersion(Request r) {
        StringBuilder sb = new StringBuilder("<update>");
        field(sb, "version", versionCode);
        field(sb, "version_string", versionName);
        field(sb, "version_remark", versionRemark);
        field(sb, "url", absolute(r, versionUrl));
        return result(true, "", sb.append("</update>").toString());
    }

    String crashReport(Request r) {
        if (r.files.isEmpty())
            return result(false, "没有报告", "");
        for (byte[] f : r.files) {
            crashReports.add(new String(f, StandardCharsets.UTF_8));
        }
        return result(true, "", "");
    }

    // ---------------------------------------------------------------- complaints

    Case newCase(String user, Request r, int type, String remark, double x, double y) {
        Case c = new Case();
        c.id = nextCaseId++;
        c.user = user;
        c.type = type;
        c.x = x;
        c.y = y;
        c.address = r.get("address");
        c.remark = remark;
        c.reported = new Date();
        if (!r.files.isEmpty()) {
            String name = r.fileNames.get(0);
            c.image = "upload/" + c.id + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            files.put(c.image, r.files.get(0));
        }
        cases.add(c);
        return c;
    }

    String report(Request r) {
        String user = tokens.get(r.get("token"));
        if (user == null)
            return result(false, "登录已失效,请重新登录", "");
        int type = r.getInt("type", -1);
        if (type < 0 || type > 5)
            return result(false, "请选择问题分类", "");
        if (r.get("remark").isEmpty())
            return result(false, "请输入投诉内容", "");
        newCase(user, r, type, r.get("remark"), r.getDouble("x"), r.getDouble("y"));
        return result(true, "上报成功", "");
    }

    static String issue(Case c) {
        StringBuilder sb = new StringBuilder("<items>");
        field(sb, "CASEID", c.id);
        field(sb, "TYPE", c.type);
        field(sb, "ADDRESS", c.address);
        field(sb, "X", Double.isNaN(c.x) ? 0 : c.x);
        field(sb, "Y", Double.isNaN(c.y) ? 0 : c.y);
        field(sb, "REMARK", c.remark);
        field(sb, "FILEURL", c.image);
        field(sb, "REPORTTIME", format(c.reported, SLASHED));
        field(sb, "Status", c.state);
        field(sb, "RESULT", c.result);
        field(sb, "Processtime", format(c.processed, SLASHED));
        return sb.append("</items>").toString();
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    List<Case> newestFirst(List<Case> list) {
        list.sort(Comparator.comparing((Case c) -> c.reported).reversed());
        return list;
    }

    String reportList(Request r) {
        String user = tokens.get(r.get("token"));
        if (user == null)
            return result(false, "登录已失效,请重新登录", "");
        List<Case> mine = new ArrayList<>();
        for (Case c : cases) {
            if (c.user.equals(user))
                mine.add(c);
        }
        newestFirst(mine);
        StringBuilder sb = new StringBuilder();
        field(sb, "count", mine.size());
        for (Case c : page(mine, r.getInt("page", 1), r.getInt("pagesize", 20))) {
            sb.append(issue(c));
        }
        return result(true, "", sb.toString());
    }

    /** Metres between two points given in degrees. */
    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The complaints within the radius of the point, nearest first. */
    List<Case> within(double x, double y, double meters) {
        List<Case> ret = new ArrayList<>();
        for (Case c : cases) {
            if (distance(x, y, c.x, c.y) <= meters)
                ret.add(c);
        }
        ret.sort(Comparator.comparingDouble(c -> distance(x, y, c.x, c.y)));
        return ret;
    }

    String nearCases(Request r) {
        double x = r.getDouble("x"), y = r.getDouble("y");
        if (Double.isNaN(x) || Double.isNaN(y))
            return result(false, "缺少坐标", "");
        List<Case> near = within(x, y, r.getInt("meter", 500));
        StringBuilder sb = new StringBuilder();
        field(sb, "count", near.size());
        for (Case c : near) {
            sb.append(issue(c));
        }
        return result(true, "", sb.toString());
    }

    /** ISAUDITED of the old lists: 0 pending, 1 passed, 2 rejected. */
    static int audited(Case c) {
        return c.state == 0 ? 0 : c.state == 1 ? 2 : 1;
    }

    /** getcaselist's flag: 1 pending, 2 to do, 3 done, 4 rejected. */
    static int flag(Case c) {
        return new int[] { 1, 4, 2, 3 }[c.state];
    }

    StringBuilder oldCase(StringBuilder sb, Case c, Double distance) {
        User u = users.get(c.user);
        sb.append("<case>");
        field(sb, "SID", c.id);
        field(sb, "PERSONNAME", c.user);
        field(sb, "TELEPHONE", u == null ? "" : u.phone);
        field(sb, "ISAUDITED", audited(c));
        field(sb, "CREATEDATE", format(c.reported, DASHED));
        field(sb, "GRIDX", Double.isNaN(c.x) ? 0 : c.x);
        field(sb, "GRIDY", Double.isNaN(c.y) ? 0 : c.y);
        field(sb, "TYPEID", c.type + 1);
        field(sb, "CASEADDRESS", c.address);
        field(sb, "CASEDESC", c.remark);
        field(sb, "AUDITTIME", format(c.audited, DASHED));
        field(sb, "NOTPASSEDREASON", c.reason);
        field(sb, "DEPARTMENTNAME", c.department);
        field(sb, "CASERESULT", c.result);
        if (distance != null)
            field(sb, "DISTANCE", Math.round(distance));
        return sb.append("</case>");
    }

    String caseList(Request r) {
        String user = r.get("user");
        if (!users.containsKey(user))
            return ret(false, "用户不存在", "");
        int flag = r.getInt("flag", 0);
        List<Case> list = new ArrayList<>();
        for (Case c : cases) {
            if (c.user.equals(user) && flag(c) == flag)
                list.add(c);
        }
        newestFirst(list);
        int size = r.getInt("page_size", 10);
        StringBuilder sb = new StringBuilder();
        field(sb, "total", list.size());
        for (Case c : page(list, r.getInt("page", 1), size)) {
            oldCase(sb, c, null);
        }
        return ret(true, "", sb.toString());
    }

    String nearby(Request r) {
        double x = r.getDouble("longitude"), y = r.getDouble("latitude");
        if (Double.isNaN(x) || Double.isNaN(y))
            return ret(false, "缺少坐标", "");
        List<Case> near = within(x, y, 2000);
        StringBuilder sb = new StringBuilder();
        field(sb, "total", near.size());
        for (Case c : near) {
            oldCase(sb, c, distance(x, y, c.x, c.y));
        }
        return ret(true, "", sb.toString());
    }

    String caseReport(Request r) {
        if (!users.containsKey(r.get("user")))
            return ret(false, "用户不存在", "");
        int type = r.getInt("type", 0);
        if (type < 0 || type > 5)
            return ret(false, "分类错误", "");
        if (r.get("description").isEmpty())
            return ret(false, "请输入投诉内容", "");
        Case c = newCase(r.get("user"), r, type, r.get("description"), r.getDouble("longitude"), r.getDouble("latitude"));
        StringBuilder sb = new StringBuilder();
        field(sb, "sid", c.id);
        return ret(true, "上报成功", sb.toString());
    }

    /** The complaint a token's user may read, or null. */
    Case ownCase(Request r) {
        String user = tokens.get(r.get("access_token"));
        int id = r.getInt("caseid", -1);
        for (Case c : cases) {
            if (c.id == id && c.user.equals(user))
                return c;
        }
        return null;
    }

    static final String[] TACHES = { "待审核", "审核不通过", "正在处理", "处理完成" };
    static final String[] TYPES = { "园林绿化", "市容环境", "道路交通设施", "房屋建筑", "市政公用设施", "其他" };

    String caseInfo(Request r) {
        if (!tokens.containsKey(r.get("access_token")))
            return ret(false, "登录已失效,请重新登录", "");
        Case c = ownCase(r);
        if (c == null)
            return ret(false, "案件不存在", "");
        User u = users.get(c.user);
        StringBuilder sb = new StringBuilder();
        field(sb, "caseid", c.id);
        field(sb, "casenum", String.format("%08d", c.id));
        field(sb, "person_name", c.user);
        field(sb, "person_telephone", u == null ? "" : u.phone);
        field(sb, "description", c.remark);
        field(sb, "classify_name", TYPES[c.type]);
        field(sb, "source_name", "市民投诉");
        field(sb, "longitude", c.x);
        field(sb, "latitude", c.y);
        field(sb, "tache_id", c.state);
        field(sb, "tache_name", TACHES[c.state]);
        field(sb, "result_description", c.result);
        field(sb, "create_date", format(c.reported, DASHED));
        field(sb, "deadline", format(c.processed, DASHED));
        return ret(true, "", sb.toString());
    }

    String mediaInfo(Request r) {
        if (!tokens.containsKey(r.get("access_token")))
            return ret(false, "登录已失效,请重新登录", "");
        Case c = ownCase(r);
        if (c == null)
            return ret(false, "案件不存在", "");
        StringBuilder sb = new StringBuilder();
        if (!c.image.isEmpty()) {
            sb.append("<medias>");
            field(sb, "media_path", c.image);
            field(sb, "check_type", 0);
            sb.append("</medias>");
        }
        return ret(true, "", sb.toString());
    }

    // ---------------------------------------------------------------- news

    List<News> newestNews(boolean imagesOnly, int type) {
        List<News> ret = new ArrayList<>();
        for (News n : news) {
            if ((!imagesOnly || !n.image.isEmpty()) && (type <= 0 || n.type == type))
                ret.add(n);
        }
        ret.sort(Comparator.comparing((News n) -> n.sent).reversed());
        return ret;
    }

    static String article(News n, boolean withContent) {
        StringBuilder sb = new StringBuilder("<items>");
        field(sb, "ID", n.id);
        field(sb, "TYPEID", n.type);
        field(sb, "TITLE", n.title);
        field(sb, "IMAGETOINDEX", n.image);
        field(sb, "CONTENTTOINDEX", n.summary);
        field(sb, "CLICK", n.clicks);
        field(sb, "SENDTIME", format(n.sent, SLASHED));
        field(sb, "EDITETIME", format(n.sent, SLASHED));
        if (withContent)
            field(sb, "NCONTENT", n.content);
        return sb.append("</items>").toString();
    }

    String articles(Request r, boolean images) {
        List<News> all = images ? newestNews(true, 0) : newestNews(false, r.getInt("cateid", 0));
        List<News> list = images ? page(all, 1, Math.max(0, r.getInt("COUNT", 4)))
                : page(all, r.getInt("page", 1), r.getInt("pagesize", 20));
        StringBuilder sb = new StringBuilder();
        field(sb, "count", all.size());
        for (News n : list) {
            sb.append(article(n, false));
        }
        return result(true, "", sb.toString());
    }

    News findNews(String id) {
        for (News n : news) {
            if (String.valueOf(n.id).equals(id))
                return n;
        }
        return null;
    }

    String articleDetail(String id) {
        News n = findNews(id);
        if (n == null)
            return result(false, "新闻不存在", "");
        n.clicks++;
        return result(true, "", article(n, true));
    }

    StringBuilder oldNews(StringBuilder sb, Request r, News n, String imageField, boolean withContent) {
        sb.append("<news>");
        field(sb, "ID", n.id);
        field(sb, "TITLE", n.title);
        field(sb, imageField, n.image.isEmpty() ? "" : absolute(r, n.image));
        field(sb, "ADDDATE", format(n.sent, DASHED));
        if (withContent) {
            field(sb, "CONTENT", n.content);
            field(sb, "AUTHOR", n.author);
            field(sb, "SOURCENAME", n.source);
        }
        return sb.append("</news>");
    }

    String photoNews(Request r) {
        List<News> all = newestNews(true, 0);
        StringBuilder sb = new StringBuilder();
        field(sb, "total", all.size());
        for (News n : page(all, 1, Math.max(0, r.getInt("max_count", 4)))) {
            oldNews(sb, r, n, "IMAGEURL", false);
        }
        return ret(true, "", sb.toString());
    }

    String newsList(Request r) {
        List<News> all = newestNews(false, 0);
        int size = r.getInt("page_size", 10);
        StringBuilder sb = new StringBuilder();
        field(sb, "total", all.size());
        field(sb, "page_size", size);
        for (News n : page(all, r.getInt("page", 1), size)) {
            oldNews(sb, r, n, "PreViewImg", false);
        }
        return ret(true, "", sb.toString());
    }

    String newsDetail(Request r) {
        News n = findNews(r.get("id"));
        if (n == null)
            return ret(false, "新闻不存在", "");
        n.clicks++;
        return ret(true, "", oldNews(new StringBuilder(), r, n, "IMAGEURL", true).toString());
    }
}
