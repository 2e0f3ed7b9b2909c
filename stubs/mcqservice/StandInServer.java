/*
 * Stand-in for the app's own server (mcqservice), which can't be had here. A small HTTP server on
 * 127.0.0.1 that answers the app's form-encoded POSTs with the JSON shapes the app's parsers read,
 * computed from its data file (stubs/mcqservice-data.json) and from what earlier requests stored in
 * memory (accounts, scores, feedback). Billing is not rebuilt: payment/pay always answers unpaid.
 *
 * Tests start it with StandInServer.start().
 */
package mcqservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer implements HttpHandler {

    public static final String DATA_FILE = "stubs/mcqservice-data.json";
    public static final String PATH = "/mcqservice/";

    /** Answers payment/pay. Billing is not rebuilt: every token is unpaid. Only tests replace it. */
    public interface Billing {
        JSONObject pay(JSONObject account, String token) throws Exception;
    }

    public static Billing billing = new Billing() {
        public JSONObject pay(JSONObject account, String token) throws Exception {
            return message(1, "Payment", "No payment was received for token " + token);
        }
    };

    private static String baseUrl;

    private final JSONObject data;
    /** device id to account, kept in the keys that sign-up answers with */
    private final Map<String, JSONObject> accounts = new HashMap<>();
    /** paper id to (device id to score) */
    private final Map<Long, Map<String, Integer>> scores = new HashMap<>();
    /** device id to its feedback, oldest first */
    private final Map<String, List<JSONObject>> feedbacks = new HashMap<>();

    private StandInServer(JSONObject data) {
        this.data = data;
    }

    /**
     * Starts the server once, on a free port, and points the app at it through the
     * mcqbook.server.url setting. Returns the base address.
     */
    public static synchronized String start() throws Exception {
        if (baseUrl == null) {
            baseUrl = listen();
            System.setProperty("mcqbook.server.url", baseUrl);
        }
        return baseUrl;
    }

    private static String listen() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), "UTF-8"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, new StandInServer(data));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            JSONObject answer = answer(exchange.getRequestURI().getPath().substring(PATH.length()), form);
            if (answer == null) {
                status = 404;
                answer = message(1, "", "Unknown request");
            }
            reply = answer.toString().getBytes("UTF-8");
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e.getMessage()).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private synchronized JSONObject answer(String path, Map<String, String> form) throws Exception {
        String device = form.get("device-id");
        switch (path) {
            case "feed/primary-cache": return primaryCache();
            case "feed/secondary-cache": return secondaryCache();
            case "feed/regular-cache": return new JSONObject().put("cards", data.getJSONArray("cards"));
            case "account/sign-up": return signUp(form);
            case "payment/account": return account(device);
            case "payment/pay": return pay(device, form.get("token"));
            case "book/question-paper": return chapterPaper(form.get("chapter-ids"), form.get("qty"));
            case "book/past-paper":
            case "model-test/question-paper":
            case "contest/question-paper": return paper(form.get("paper-id"));
            case "model-test/tree": return pages(modelTestTree(device));
            case "contest/tree": return pages(contestTree(device));
            case "model-test/save-score":
            case "contest/save-score": return saveScore(device, form.get("paper-id"), form.get("score"));
            case "model-test/result":
            case "contest/result": return result(device, form.get("paper-id"));
            case "feedback/save": return saveFeedback(device, form.get("feedback"));
            case "feedback/list": return pages(feedbackHistory(device));
            default: return null;
        }
    }

    // ---- feed ----

    private JSONObject primaryCache() throws Exception {
        JSONArray units = new JSONArray();
        for (JSONObject unit : list("units")) {
            int subjectCount = 0, questionCount = 0;
            for (JSONObject subject : list("subjects")) {
                if (subject.getLong("unitId") == unit.getLong("id")) {
                    subjectCount++;
                    questionCount += subjectQuestionCount(subject.getLong("id"));
                }
            }
            units.put(new JSONObject(unit.toString()).put("subjectCount", subjectCount).put("questionCount", questionCount));
        }
        JSONArray subjects = new JSONArray();
        for (JSONObject subject : list("subjects")) {
            subjects.put(new JSONObject(subject.toString())
                    .put("chapterCount", chaptersOf(subject.getLong("id")).size())
                    .put("questionCount", subjectQuestionCount(subject.getLong("id"))));
        }
        JSONArray years = new JSONArray();
        for (JSONObject year : list("years")) {
            JSONObject entry = new JSONObject().put("year", year.getInt("year")).put("paperId", year.getLong("paperId"))
                    .put("boardId", year.getLong("boardId")).put("unitId", year.getLong("unitId"));
            if (year.getBoolean("free")) {
                entry.put("free", 1);
            }
            years.put(entry);
        }
        return new JSONObject().put("boards", data.getJSONArray("boards")).put("units", units)
                .put("subjects", subjects).put("years", years);
    }

    private JSONObject secondaryCache() throws Exception {
        JSONObject reply = new JSONObject();
        for (JSONObject subject : list("subjects")) {
            JSONArray chapters = new JSONArray();
            for (JSONObject chapter : chaptersOf(subject.getLong("id"))) {
                chapters.put(new JSONObject().put("id", chapter.getLong("id")).put("name", chapter.getString("name"))
                        .put("questionCount", chapterQuestionCount(chapter.getLong("id"))));
            }
            reply.put(Long.toString(subject.getLong("id")), chapters);
        }
        return reply;
    }

    // ---- accounts and billing ----

    private JSONObject signUp(Map<String, String> form) throws Exception {
        String device = form.get("device-id");
        if (device == null || device.isEmpty()) {
            return message(1, "Registration", "The device id is missing");
        }
        JSONObject account = accounts.get(device);
        if ("1".equals(form.get("have-account"))) {
            if (account == null) {
                return message(1, "Registration", "No account was found for this device");
            }
            return message(0, "Registration", "Welcome back, " + account.getString("name")).put("params", account);
        }
        if (account != null) {
            return message(1, "Registration", "This device has an account already: tick \"I have an account\"");
        }
        Date now = new Date();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        account = new JSONObject().put("type", 0).put("status", 1)
                .put("name", value(form, "name")).put("email", value(form, "email")).put("phone", value(form, "phone"))
                .put("device_id", device).put("unit_ids", value(form, "unit-ids"))
                .put("longitude", value(form, "longitude")).put("latitude", value(form, "latitude"))
                .put("date_start", day.format(now))
                .put("date_expire", day.format(new Date(now.getTime() + 7L * 24 * 60 * 60 * 1000)));
        accounts.put(device, account);
        return message(0, "Registration", "Welcome, " + account.getString("name") + ". Your trial account is ready.")
                .put("params", account);
    }

    private JSONObject account(String device) throws Exception {
        JSONObject account = accounts.get(device);
        if (account == null) {
            return message(1, "Account", "No account was found for this device");
        }
        return new JSONObject().put("type", account.get("type")).put("status", account.get("status"))
                .put("name", account.get("name")).put("email", account.get("email")).put("phone", account.get("phone"))
                .put("deviceId", account.get("device_id")).put("unitIds", account.get("unit_ids"))
                .put("dateStart", account.get("date_start")).put("dateExpire", account.get("date_expire"));
    }

    private JSONObject pay(String device, String token) throws Exception {
        JSONObject account = accounts.get(device);
        if (account == null) {
            return message(1, "Payment", "No account was found for this device");
        }
        return billing.pay(account, token);
    }

    // ---- question papers ----

    /** Up to qty questions (30 when not given) from the pages of the chosen chapters, in order. */
    private JSONObject chapterPaper(String chapterIds, String qty) throws Exception {
        List<Long> chapters = ids(chapterIds);
        int left = qty == null ? 30 : Integer.parseInt(qty);
        List<JSONObject> pages = new ArrayList<>();
        for (JSONObject page : list("pages")) {
            if (left > 0 && chapters.contains(page.getLong("chapterId"))) {
                JSONArray questions = page.getJSONArray("questions");
                JSONObject part = new JSONObject(page.toString()).put("questions", new JSONArray());
                for (int i = 0; i < questions.length() && left > 0; i++, left--) {
                    part.getJSONArray("questions").put(questions.get(i));
                }
                pages.add(part);
            }
        }
        if (pages.isEmpty()) {
            return message(1, "Exam", "No question was found for the chosen chapters");
        }
        return paperReply(pages);
    }

    private JSONObject paper(String paperId) throws Exception {
        JSONObject paper = find("papers", "id", paperId);
        if (paper == null) {
            return message(1, "Exam", "No such question paper");
        }
        List<JSONObject> pages = new ArrayList<>();
        JSONArray pageIds = paper.getJSONArray("pageIds");
        for (int i = 0; i < pageIds.length(); i++) {
            pages.add(find("pages", "id", pageIds.getString(i)));
        }
        JSONObject reply = paperReply(pages).put("examTitle", paper.getString("title"));
        for (String key : new String[]{"isAutoSlide", "slidingDelay", "positiveMark", "negativeMark", "autoSubmit"}) {
            if (paper.has(key)) {
                reply.put(key, paper.get(key));
            }
        }
        return reply;
    }

    /** The pages as the app reads them: image keys present, questions numbered through the paper. */
    private JSONObject paperReply(List<JSONObject> pages) throws Exception {
        JSONArray replyPages = new JSONArray();
        int sl = 0;
        for (JSONObject page : pages) {
            JSONArray questions = new JSONArray();
            JSONArray source = page.getJSONArray("questions");
            for (int i = 0; i < source.length(); i++) {
                JSONObject question = new JSONObject(source.getJSONObject(i).toString()).put("sl", ++sl).put("image", "");
                JSONArray answers = question.getJSONArray("answers");
                for (int j = 0; j < answers.length(); j++) {
                    answers.getJSONObject(j).put("image", "");
                }
                questions.put(question);
            }
            replyPages.put(new JSONObject().put("id", page.getLong("id")).put("image", "")
                    .put("story", page.optString("story", "")).put("narration", page.optString("narration", ""))
                    .put("questions", questions));
        }
        return message(0, "", "").put("pages", replyPages);
    }

    // ---- model tests and contests ----

    private List<JSONObject> modelTestTree(String device) throws Exception {
        List<JSONObject> nodes = new ArrayList<>();
        for (JSONObject node : list("modelTests")) {
            nodes.add(treeNode(node, node.getLong("unitId"), device));
        }
        return nodes;
    }

    /** A branch carries its children; a leaf is a paper, its id the paper id. */
    private JSONObject treeNode(JSONObject node, long unitId, String device) throws Exception {
        if (node.has("children")) {
            JSONArray children = new JSONArray();
            JSONArray source = node.getJSONArray("children");
            for (int i = 0; i < source.length(); i++) {
                children.put(treeNode(source.getJSONObject(i), unitId, device));
            }
            return new JSONObject().put("id", node.getLong("id")).put("name", node.getString("name"))
                    .put("unitId", unitId).put("children", children);
        }
        JSONObject leaf = new JSONObject().put("id", node.getLong("paperId")).put("name", node.getString("name"))
                .put("unitId", unitId).put("isLeaf", true);
        return schedule(node, leaf, device);
    }

    private List<JSONObject> contestTree(String device) throws Exception {
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject contest : list("contests")) {
            JSONObject unit = find("units", "id", contest.getString("unitId"));
            JSONObject line = new JSONObject().put("name", contest.getString("name")).put("paperId", contest.getLong("paperId"))
                    .put("unitId", unit.getLong("id")).put("unitName", unit.getString("name"));
            lines.add(schedule(contest, line, device));
        }
        return lines;
    }

    /** Adds the schedule (now on the server clock, start and last from the data) and isApplied. */
    private JSONObject schedule(JSONObject source, JSONObject entry, String device) throws Exception {
        if (source.has("startMinutes")) {
            long now = System.currentTimeMillis();
            entry.put("hasSchedule", true).put("dateTimeServer", now)
                    .put("dateTimeStart", now + source.getLong("startMinutes") * 60000)
                    .put("dateTimeLast", now + source.getLong("lastMinutes") * 60000);
        }
        Map<String, Integer> paperScores = scores.get(source.getLong("paperId"));
        if (paperScores != null && paperScores.containsKey(device)) {
            entry.put("isApplied", true);
        }
        return entry;
    }

    private JSONObject saveScore(String device, String paperId, String score) throws Exception {
        if (!accounts.containsKey(device)) {
            return message(1, "Score", "Please register before you submit a score");
        }
        if (paperId == null || score == null) {
            return message(1, "Score", "The paper or the score is missing");
        }
        Map<String, Integer> paperScores = scores.get(Long.parseLong(paperId));
        if (paperScores == null) {
            scores.put(Long.parseLong(paperId), paperScores = new LinkedHashMap<>());
        }
        paperScores.put(device, Integer.parseInt(score));
        return message(0, "Score", "Your score is saved");
    }

    /** The paper's scores, highest first; equal scores share a place. */
    private JSONObject result(String device, String paperId) throws Exception {
        Map<String, Integer> paperScores = scores.get(paperId == null ? -1L : Long.parseLong(paperId));
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>();
        if (paperScores != null) {
            ranked.addAll(paperScores.entrySet());
        }
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : ranked) {
            int place = 1;
            for (Map.Entry<String, Integer> other : ranked) {
                if (other.getValue() > entry.getValue()) {
                    place++;
                }
            }
            JSONObject row = new JSONObject().put("name", accounts.get(entry.getKey()).getString("name"))
                    .put("photo", "").put("score", entry.getValue()).put("place", place);
            if (entry.getKey().equals(device)) {
                row.put("mine", true);
            }
            rows.add(row);
        }
        return pages(rows);
    }

    // ---- feedback ----

    private JSONObject saveFeedback(String device, String feedback) throws Exception {
        if (feedback == null || feedback.trim().isEmpty()) {
            return message(1, "Feedback", "Your feedback is empty");
        }
        if (!feedbacks.containsKey(device)) {
            feedbacks.put(device, new ArrayList<JSONObject>());
        }
        feedbacks.get(device).add(new JSONObject().put("feedback", feedback).put("date_create", System.currentTimeMillis()));
        return message(0, "Feedback", "Thank you for your feedback").put("pages", new JSONArray(feedbackHistory(device)));
    }

    /** Newest first. */
    private List<JSONObject> feedbackHistory(String device) {
        List<JSONObject> history = new ArrayList<>();
        if (feedbacks.containsKey(device)) {
            for (JSONObject entry : feedbacks.get(device)) {
                history.add(0, entry);
            }
        }
        return history;
    }

    // ---- data helpers ----

    private List<JSONObject> list(String key) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private JSONObject find(String key, String field, String value) throws Exception {
        for (JSONObject item : list(key)) {
            if (item.getString(field).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private List<JSONObject> chaptersOf(long subjectId) throws Exception {
        List<JSONObject> chapters = new ArrayList<>();
        for (JSONObject chapter : list("chapters")) {
            if (chapter.getLong("subjectId") == subjectId) {
                chapters.add(chapter);
            }
        }
        return chapters;
    }

    private int chapterQuestionCount(long chapterId) throws Exception {
        int count = 0;
        for (JSONObject page : list("pages")) {
            if (page.getLong("chapterId") == chapterId) {
                count += page.getJSONArray("questions").length();
            }
        }
        return count;
    }

    private int subjectQuestionCount(long subjectId) throws Exception {
        int count = 0;
        for (JSONObject chapter : chaptersOf(subjectId)) {
            count += chapterQuestionCount(chapter.getLong("id"));
        }
        return count;
    }

    private static List<Long> ids(String commaSeparated) {
        List<Long> ids = new ArrayList<>();
        if (commaSeparated != null) {
            for (String id : commaSeparated.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Long.parseLong(id.trim()));
                }
            }
        }
        return ids;
    }

    private static String value(Map<String, String> form, String key) {
        return form.containsKey(key) ? form.get(key) : "";
    }

    private static JSONObject message(int type, String header, String text) throws Exception {
        return new JSONObject().put("type", type).put("header", header).put("text", text);
    }

    private static JSONObject pages(List<JSONObject> pages) throws Exception {
        return message(0, "", "").put("pages", new JSONArray(pages));
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                form.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return form;
    }
}
