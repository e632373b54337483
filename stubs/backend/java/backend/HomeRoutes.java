// Stand-in for the app's company backend: the home tab and attendance.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static backend.BackendStub.json;

/**
 * Endpoints for the home tab and attendance. The home sections (scene 1) come from the seed, filtered
 * by the agent's role (functions) and channel (products); the leaderboard is ranked by premium here.
 * Notices go to the branch that asks and to the branches above it (orgCode prefix). Attendance works
 * out each slot's state from the clock, the agent's records and the place sent (7 away from the
 * slot's place), refuses a sign away from the slot's place or outside its time, and grants the slot's
 * points (plus the extra for signing in on time).
 */
public class HomeRoutes {

    /** Seeded sections by layout code; tests may change them. */
    public final JsonObject sections;
    public final JsonArray notices;
    /** Messages {agentCode, title, read}; the unread ones are counted. */
    public final JsonArray messages;
    /** Attendance slots {id, name, type, signinTime, signoutTime, lat, lng, radius, points, extraPoints, ...}. */
    public final JsonArray signs;
    /** Section requests by layout code. */
    public final Map<String, AtomicInteger> layoutRequests = new ConcurrentHashMap<>();
    /** Sign records by "idNo/signId/date": [sign-in time, sign-out time or null]. */
    public final Map<String, String[]> records = new ConcurrentHashMap<>();
    /** Points granted by attendance, by idNo. */
    public final Map<String, Integer> points = new ConcurrentHashMap<>();
    /** Face checks answered, passed or not. */
    public final AtomicInteger faceChecks = new AtomicInteger();
    /** Attendance times and dates are read from this clock; tests may fix it. */
    public Clock clock = Clock.systemDefaultZone();
    private final BackendStub backend;

    HomeRoutes(BackendStub backend) {
        this.backend = backend;
        backend.home = this;
        sections = backend.seed.getAsJsonObject("homeSections");
        notices = backend.seed.getAsJsonArray("homeNotices");
        messages = backend.seed.getAsJsonArray("homeMessages");
        signs = backend.seed.getAsJsonArray("signs");
        backend.route("layout/getLayout", this::layout);
        backend.route("notice/getNotices", request -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement notice : notices) {
                if (request.param("orgCode", "").startsWith(notice.getAsJsonObject().get("orgCode").getAsString())) {
                    found.add(notice.getAsJsonObject());
                }
            }
            return json("notices", found);
        });
        for (String agentCode : backend.account.agents.keySet()) {
            backend.route("message/count/" + agentCode, request -> json("errorCode", "200", "info", unread(agentCode)));
        }
        backend.route("sign/loadSign", this::loadSign);
        backend.route("sign/checkSign", this::checkSign);
        backend.route("sign/signin", request -> sign(request, true));
        backend.route("sign/signout", request -> sign(request, false));
        backend.route("commonController/checkFace", request -> {
            faceChecks.incrementAndGet();
            JsonObject agent = agentByIdNo(request.param("idNo", ""));
            if (agent == null || !agent.get("name").getAsString().equals(request.param("agentName"))) {
                return json("code", "201", "msg", "身份信息不符");
            }
            return hasFace(request) ? json("code", "200", "msg", "比对成功") : json("code", "201", "msg", "未检测到人脸");
        });
    }

    /** One home section of scene 1, as ResponseBean {code, msg, data}. */
    public Object layout(BackendStub.Request request) {
        String code = request.param("layout", "");
        layoutRequests.computeIfAbsent(code, k -> new AtomicInteger()).incrementAndGet();
        if (!"1".equals(request.param("scene")) || !sections.has(code)) {
            return json("code", 201, "msg", "无此布局", "data", null);
        }
        JsonObject data = sections.getAsJsonObject(code).deepCopy();
        if (data.has("functions")) {
            data.add("functions", allowed(data.getAsJsonArray("functions"), "roles", request.param("role", "")));
        }
        if (data.has("products")) {
            data.add("products", allowed(data.getAsJsonArray("products"), "channels", request.param("channel", "")));
        }
        if (data.has("boards")) {
            List<JsonObject> boards = new ArrayList<>();
            data.getAsJsonArray("boards").forEach(b -> boards.add(b.getAsJsonObject()));
            boards.sort(Comparator.comparingDouble((JsonObject b) -> b.get("premium").getAsDouble()).reversed());
            JsonArray ranked = new JsonArray();
            for (JsonObject board : boards) {
                board.addProperty("rank", ranked.size() + 1);
                ranked.add(board);
            }
            data.add("boards", ranked);
        }
        return json("code", 200, "msg", "", "data", data);
    }

    /** The entries without the key, or whose list under the key holds the value. */
    private static JsonArray allowed(JsonArray entries, String key, String value) {
        JsonArray kept = new JsonArray();
        for (JsonElement entry : entries) {
            JsonObject e = entry.getAsJsonObject();
            if (!e.has(key) || e.getAsJsonArray(key).toString().contains("\"" + value + "\"")) {
                kept.add(e);
            }
        }
        return kept;
    }

    public int unread(String agentCode) {
        int count = 0;
        for (JsonElement m : messages) {
            JsonObject message = m.getAsJsonObject();
            if (agentCode.equals(message.get("agentCode").getAsString()) && !message.get("read").getAsBoolean()) {
                count++;
            }
        }
        return count;
    }

    private JsonObject agentByIdNo(String idNo) {
        for (JsonObject agent : backend.account.agents.values()) {
            if (agent.get("idno").getAsString().equals(idNo)) {
                return agent;
            }
        }
        return null;
    }

    private JsonObject slot(String id) {
        for (JsonElement s : signs) {
            if (s.getAsJsonObject().get("id").getAsString().equals(id)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private String recordKey(String idNo, String signId) {
        return idNo + "/" + signId + "/" + LocalDate.now(clock);
    }

    /**
     * The slot's state for the agent now, as the app's isOk codes: 1 sign-in open (from an hour
     * before the sign-in time until the sign-out time), 2 sign-out open (signed in, from the sign-out
     * time on), 3 outside the time, 4 signed in, 5 signed out.
     */
    int status(String idNo, JsonObject slot) {
        String[] record = records.get(recordKey(idNo, slot.get("id").getAsString()));
        LocalTime now = LocalTime.now(clock);
        LocalTime in = LocalTime.parse(slot.get("signinTime").getAsString());
        LocalTime out = LocalTime.parse(slot.get("signoutTime").getAsString());
        if (record == null) {
            return !now.isBefore(in.minusHours(1)) && now.isBefore(out) ? 1 : 3;
        }
        if (record[1] != null) {
            return 5;
        }
        return now.isBefore(out) ? 4 : 2;
    }

    /**
     * The slots with their states for the agent at the place sent; an open slot away from its
     * place reads 7.
     */
    private Object loadSign(BackendStub.Request request) {
        String idNo = request.param("idNo", "");
        if (agentByIdNo(idNo) == null) {
            return json("code", 201, "message", List.of());
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonElement s : signs) {
            JsonObject slot = s.getAsJsonObject();
            int status = status(idNo, slot);
            if ((status == 1 || status == 2) && !near(request, slot)) {
                status = 7;
            }
            Map<String, Object> item = json("id", slot.get("id").getAsString(), "name", slot.get("name").getAsString(),
                    "type", slot.get("type").getAsString(), "signinTime", slot.get("signinTime").getAsString(),
                    "signoutTime", slot.get("signoutTime").getAsString(), "isOk", status);
            if (slot.has("trainCourse")) {
                item.put("trainCourse", slot.get("trainCourse").getAsString());
                item.put("trainCode", slot.get("trainCode").getAsString());
            }
            items.add(item);
        }
        return json("code", 200, "message", items);
    }

    /** Before a sign: the agent must be within the slot's radius and the slot open to sign in or out. */
    private Object checkSign(BackendStub.Request request) {
        JsonObject slot = slot(request.param("signId", ""));
        String idNo = request.param("idNo", "");
        if (slot == null || agentByIdNo(idNo) == null) {
            return json("code", "201", "message", "数据异常");
        }
        if (!near(request, slot)) {
            return json("code", "201", "message", "不在考勤范围内");
        }
        int status = status(idNo, slot);
        if (status != 1 && status != 2) {
            return json("code", "201", "message", refusal(status));
        }
        return json("code", "200", "status", status);
    }

    /** Whether the lat and lng sent are within the slot's radius of its place. */
    private static boolean near(BackendStub.Request request, JsonObject slot) {
        double meters = distance(Double.parseDouble(request.param("lat", "0")), Double.parseDouble(request.param("lng", "0")),
                slot.get("lat").getAsDouble(), slot.get("lng").getAsDouble());
        return meters <= slot.get("radius").getAsDouble();
    }

    private static String refusal(int status) {
        return status == 4 ? "已签到" : status == 5 ? "已签退" : "不在时间范围内";
    }

    private Object sign(BackendStub.Request request, boolean signIn) {
        JsonObject slot = slot(request.param("signId", ""));
        String idNo = request.param("idNo", "");
        if (slot == null || agentByIdNo(idNo) == null) {
            return json("code", "201", "message", "数据异常");
        }
        int status = status(idNo, slot);
        if (status != (signIn ? 1 : 2)) {
            return json("code", "201", "message", refusal(status));
        }
        if (!hasFace(request)) {
            return json("code", "201", "message", "未检测到人脸");
        }
        String now = LocalTime.now(clock).withSecond(0).withNano(0).toString();
        String key = recordKey(idNo, slot.get("id").getAsString());
        if (signIn) {
            records.put(key, new String[]{now, null});
        } else {
            records.get(key)[1] = now;
        }
        int granted = slot.get("points").getAsInt();
        String extra = "";
        if (signIn && slot.get("extraPoints").getAsInt() > 0 && now.compareTo(slot.get("signinTime").getAsString()) <= 0) {
            extra = "准时签到额外+" + slot.get("extraPoints").getAsInt();
            granted += slot.get("extraPoints").getAsInt();
        }
        points.merge(idNo, granted, Integer::sum);
        return json("code", "200", "message", signIn ? "签到成功" : "签退成功",
                "integral", json("data", json("integralValue", slot.get("points").getAsString(), "integralValExtra", extra)));
    }

    /** A face image: Base64 text that decodes to some bytes. */
    private static boolean hasFace(BackendStub.Request request) {
        try {
            return Base64.getMimeDecoder().decode(request.param("imgBase64", "")).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Metres between two points on the earth (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}
