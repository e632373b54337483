// Stand-in for the app's company backend: the web screens' bridge, uploads, the mini-program share and PDFs.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static backend.BackendStub.json;
import static backend.BackendStub.text;

/**
 * Endpoints for the web screens' bridge, uploads, the mini-program share and PDFs.
 * <ul>
 * <li>interview/multi/record: the audio a page recorded (multipart "file" and "fileName"), kept
 * in {@link #recordings}.</li>
 * <li>files/NAME: the pictures (seed "webPictures", base64) and the PDFs (seed "webDocuments",
 * title and page count; the file is built from them) a page or screen downloads.</li>
 * <li>page: the plain page that the seed's own item links (home, learn, recruiting and mine
 * entries, ads) open: the title from the query, and the name of the agent when agentCode names one.</li>
 * <li>freecast/mini/sharing/info: the mini-program card for a proposal (seed "webProposals"),
 * only for the agent it belongs to; its thumbnail is one of the pictures. ShareClient posts to
 * this absolute path on its own base URL, so it has no "mapp-web/" in front.</li>
 * </ul>
 */
public class WebRoutes {

    /** Uploaded recordings by the file name the page gave. */
    public final Map<String, byte[]> recordings = new ConcurrentHashMap<>();
    /** Downloadable files by name (served at files/NAME). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> proposals = new ConcurrentHashMap<>();
    /** Mini-program shares answered, newest last, as "userId proposalNo shareUrl". */
    public final List<String> shares = new CopyOnWriteArrayList<>();
    private final BackendStub backend;

    WebRoutes(BackendStub backend) {
        this.backend = backend;
        backend.web = this;
        for (Map.Entry<String, JsonElement> picture : backend.seed.getAsJsonObject("webPictures").entrySet()) {
            addFile(picture.getKey(), Base64.getDecoder().decode(picture.getValue().getAsString()));
        }
        for (Map.Entry<String, JsonElement> document : backend.seed.getAsJsonObject("webDocuments").entrySet()) {
            JsonObject doc = document.getValue().getAsJsonObject();
            addFile(document.getKey(), pdf(doc.get("title").getAsString(), doc.get("pages").getAsInt()));
        }
        for (Map.Entry<String, JsonElement> proposal : backend.seed.getAsJsonObject("webProposals").entrySet()) {
            proposals.put(proposal.getKey(), proposal.getValue().getAsJsonObject());
        }
        backend.route("interview/multi/record", this::uploadRecording);
        backend.route("freecast/mini/sharing/info", this::sharingInfo);
        backend.route("page", request -> {
            JsonObject agent = backend.account.agents.get(request.param("agentCode", ""));
            return OsrRoutes.page(request.param("title", ""), agent == null ? "" : "<p>" + text(agent, "name") + "</p>");
        });
    }

    /** Stores a file and serves it at files/NAME. */
    public void addFile(String name, byte[] bytes) {
        files.put(name, bytes);
        backend.route("files/" + name, request -> files.get(name));
    }

    private Object uploadRecording(BackendStub.Request request) {
        byte[] audio = request.files.get("file");
        String name = request.param("fileName", "");
        if (audio == null || audio.length == 0 || name.isEmpty()) {
            return json("code", "1", "msg", "缺少录音文件", "data", "上传文件失败");
        }
        recordings.put(name, audio);
        return json("code", "0", "msg", "上传成功", "data", json("fileName", name, "size", audio.length));
    }

    /**
     * Answers ServiceResponse {code, message, content: {result, resultMessage, content}}: code 0
     * once the request is understood, result "0" only for a proposal of this agent.
     */
    private Object sharingInfo(BackendStub.Request request) {
        JsonObject biz = request.param("biz") == null ? null : JsonParser.parseString(request.param("biz")).getAsJsonObject();
        if (!"Android".equals(request.param("clientType")) || biz == null || !biz.has("roomType")
                || biz.get("roomType").getAsInt() != 1 || !biz.has("metadata")) {
            return json("code", 1, "message", "不支持的分享类型");
        }
        JsonObject metadata = biz.getAsJsonObject("metadata");
        String proposalNo = text(metadata, "proposalNo");
        String userId = text(metadata, "userId");
        String shareUrl = text(metadata, "shareUrl");
        JsonObject proposal = proposals.get(proposalNo);
        if (proposal == null) {
            return json("code", 0, "message", "", "content", json("result", "1", "resultMessage", "计划书不存在"));
        }
        if (!userId.equals(text(proposal, "agentCode"))) {
            return json("code", 0, "message", "", "content", json("result", "2", "resultMessage", "无权分享该计划书"));
        }
        shares.add(userId + " " + proposalNo + " " + shareUrl);
        Map<String, Object> card = json("userName", text(proposal, "miniProgramId"),
                "path", text(proposal, "path") + "?proposalNo=" + proposalNo + "&userId=" + userId,
                "desc", text(proposal, "desc"), "title", text(proposal, "title"), "webpageUrl", shareUrl,
                "miniprogramType", proposal.get("miniprogramType").getAsInt(),
                "imageData", backend.head() + "mapp-web/files/" + text(proposal, "thumb"), "withShareTicket", "1");
        return json("code", 0, "message", "成功", "content", json("result", "0", "resultMessage", "", "content", card));
    }

    /** A PDF of blank A4 pages, each saying "Page i of n", with the title in its information dictionary. */
    static byte[] pdf(String title, int pages) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(5 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder hex = new StringBuilder("FEFF");
        for (byte b : title.getBytes(StandardCharsets.UTF_16BE)) {
            hex.append(String.format("%02X", b));
        }
        objects.add("<< /Title <" + hex + "> /Producer (backend stand-in) >>");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents " + (6 + 2 * i)
                    + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>");
            String text = "BT /F1 24 Tf 72 760 Td (Page " + (i + 1) + " of " + pages + ") Tj ET";
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        write(out, table + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R /Info 4 0 R >>\nstartxref\n"
                + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
