// Stand-in for the app's company backend: the main screen, its dialogs and the statistics collector.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static backend.BackendStub.json;

/**
 * Endpoints for the main screen, its dialogs and the statistics collector. The interviewee count
 * is the agent's interviews not yet begun (seed "mainInterviews"); the head image is the one the
 * mine tab uploaded (backend.learn.avatars); each ad with a relative image path gets a picture
 * there. A practising certificate is checked (known agent, every field, a picture, dates in order)
 * and kept. The collector (Constant.SERVER_HEAD of the statistics SDK, same head) keeps each event,
 * device report and performance batch that carries a session, and each screenshot whose id is the
 * MD5 of its bytes, served back by a GET of the same address. The manager check is LearnRoutes'.
 * The app's own tap statistics (api/v1/JobStatistics/add, posted by StatisticsButton and
 * StatisticsTextView) are kept in {@link #taps}.
 */
public class MainRoutes {

    /** Interviews {agent_code, talentId, state}; state "0" has not begun. Tests may change them. */
    public final List<JsonObject> interviews = new CopyOnWriteArrayList<>();
    /** Uploaded practising certificates by agent code: practicieNo, startDate, endDate, image. */
    public final Map<String, Map<String, Object>> certificates = new ConcurrentHashMap<>();
    /** What the statistics SDK sent, oldest first. */
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    public final List<JsonObject> devices = new CopyOnWriteArrayList<>();
    public final List<JsonObject> perfs = new CopyOnWriteArrayList<>();
    /** The app's tap statistics, oldest first, each as the fields posted (agentCode, modularCode, clientType, ...). */
    public final List<Map<String, String>> taps = new CopyOnWriteArrayList<>();
    /** Screenshots by the MD5 of their bytes. */
    public final Map<String, byte[]> screenshots = new ConcurrentHashMap<>();
    private final BackendStub backend;

    MainRoutes(BackendStub backend) {
        this.backend = backend;
        backend.main = this;
        backend.seed.getAsJsonArray("mainInterviews").forEach(i -> interviews.add(i.getAsJsonObject()));
        backend.route("interview/multi/iee/un-begin", request -> String.valueOf(interviews.stream()
                .filter(i -> request.param("agentCode", "").equals(i.get("agent_code").getAsString())
                        && "0".equals(i.get("state").getAsString())).count()));
        backend.route("api/v1/agent/getAgentHeadImg", request -> {
            String agent = request.param("agentCode", "");
            if (!backend.account.agents.containsKey(agent)) {
                return json("errorCode", "201", "errorMessage", "账号不存在");
            }
            byte[] head = backend.learn.avatars.get(agent);
            return head == null ? json("errorCode", "200") : json("errorCode", "200", "headImgBase64", Base64.getEncoder().encodeToString(head));
        });
        int shade = 0;
        for (JsonElement ad : backend.seed.getAsJsonArray("ads")) {
            String image = ad.getAsJsonObject().get("image_url").getAsString();
            if (!image.isEmpty() && !image.startsWith("http")) {
                byte[] picture = picture(0xff3366 + 0x2040 * shade++);
                backend.route(image, request -> picture);
            }
        }
        backend.route("applicant/practice", this::practice);
        backend.route("api/v1/JobStatistics/add", request -> {
            taps.add(request.params);
            return json("code", "200", "msg", "");
        });
        backend.route("collect/event", request -> collect(request, events));
        backend.route("collect/device", request -> collect(request, devices));
        backend.route("collect/perf", request -> collect(request, perfs));
        backend.route("file", request -> {
            if ("GET".equals(request.method)) {
                return screenshots.get(request.param("id", ""));
            }
            if (request.body.length == 0 || !md5(request.body).equals(request.param("id"))) {
                throw new IllegalArgumentException("id is not the MD5 of the file");
            }
            screenshots.put(request.param("id"), request.body);
            return "ok";
        });
    }

    /** {state, msg}: "200" once kept, "201" with the reason otherwise. */
    private Object practice(BackendStub.Request request) {
        String agent = request.param("agentCode", "");
        String code = request.param("practicieNo", "");
        byte[] image;
        LocalDate start;
        LocalDate end;
        try {
            image = Base64.getMimeDecoder().decode(request.param("imgBase64", ""));
            DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-M-d");
            start = LocalDate.parse(request.param("startDate", ""), format);
            end = LocalDate.parse(request.param("endDate", ""), format);
        } catch (RuntimeException e) {
            return json("state", "201", "msg", "执业证信息不完整");
        }
        if (!backend.account.agents.containsKey(agent)) {
            return json("state", "201", "msg", "账号不存在");
        }
        if (code.isEmpty() || image.length == 0 || end.isBefore(start)) {
            return json("state", "201", "msg", "执业证信息有误");
        }
        certificates.put(agent, json("practicieNo", code, "startDate", start, "endDate", end, "image", image));
        return json("state", "200", "msg", "上传成功");
    }

    /** Keeps a JSON record that carries its session; one without is refused (the SDK queues it). */
    private static Object collect(BackendStub.Request request, List<JsonObject> into) {
        JsonObject record = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement session = record.has("session_id") ? record.get("session_id") : record.get("sessionId");
        if (session == null || session.getAsString().isEmpty()) {
            throw new IllegalArgumentException("no session");
        }
        into.add(record);
        return json("code", 200);
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /** A small PNG of one colour. */
    private static byte[] picture(int rgb) {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
