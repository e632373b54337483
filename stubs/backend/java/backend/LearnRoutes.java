// Stand-in for the app's company backend: the learn, recruiting and mine tabs and talents.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static backend.BackendStub.json;
import static backend.BackendStub.text;
import static backend.BackendStub.passesFilters;

/**
 * Endpoints for the learn, recruiting and mine tabs and talents. The sections of scenes 3 (learn),
 * 4 (mine) and 5 (recruiting) come from the seed "learnScenes", without the entries whose "roles"
 * leave out the asking role; other scenes go on to the home tab's sections. Each agent has its own
 * talents (searched by name part and narrowed by the filters the app sends under their code_type)
 * and visit records; managers (role "1") may search every talent. Imports add the agent's customers
 * (from backend.customer) or the contacts sent as talents, skipping mobiles the agent already has.
 * An uploaded head image is kept and served at avatar/AGENTCODE. The talent pages the app opens:
 * the add page and the visit page (GET a form, POST adds the talent or records the visit), the
 * detail with the talent's visits and the manager's check page; also each agent's study record
 * and the mine tab's suggestions page.
 */
public class LearnRoutes {

    /** Seeded sections by scene, then layout code; "layouts" lists a scene's codes. Tests may change them. */
    public final JsonObject scenes;
    public final List<JsonObject> talents = new CopyOnWriteArrayList<>();
    public final JsonArray filterTypes;
    public final List<JsonObject> visits = new CopyOnWriteArrayList<>();
    /** Uploaded head images by agent code. */
    public final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    /** Talent calls the app recorded, newest last, by talent id. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** Requests by path, and by "layout/getLayout SCENE CODE" for the sections. */
    public final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    private final BackendStub backend;
    private final AtomicInteger nextId = new AtomicInteger();

    LearnRoutes(BackendStub backend) {
        this.backend = backend;
        backend.learn = this;
        scenes = backend.seed.getAsJsonObject("learnScenes");
        filterTypes = backend.seed.getAsJsonArray("talentFilterTypes");
        backend.seed.getAsJsonArray("talents").forEach(t -> talents.add(t.getAsJsonObject()));
        backend.seed.getAsJsonArray("talentVisits").forEach(v -> visits.add(v.getAsJsonObject()));
        // The scene's layout codes are answered by the login's layout/sceneLayouts from the seed.
        JsonObject sceneLayouts = backend.seed.getAsJsonObject("sceneLayouts");
        for (String scene : scenes.keySet()) {
            if (scenes.getAsJsonObject(scene).has("layouts") && !sceneLayouts.has(scene)) {
                sceneLayouts.add(scene, scenes.getAsJsonObject(scene).get("layouts"));
            }
        }
        backend.route("layout/getLayout", this::layout);
        backend.route("talent/isManager", request -> json("code", 200, "msg", "",
                "data", json("isManager", isManager(request.param("agentCode", "")) ? "1" : "0")));
        backend.route("talent/filter", request -> json("customerType", filterTypes));
        backend.route("talent/list", this::list);
        backend.route("talent/visit/record", request -> {
            count("talent/visit/record");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject visit : visits) {
                if (request.param("agentCode", "").equals(text(visit, "agent_code"))) {
                    found.add(visit);
                }
            }
            found.sort(Comparator.comparing((JsonObject v) -> text(v, "formatDate")).reversed());
            return json("code", 200, "msg", "", "data", found);
        });
        backend.route("talent/customer/search", this::search);
        backend.route("talent/import/customer", this::importCustomers);
        backend.route("talent/import", this::importContacts);
        backend.route("talent/record/tel/add", request -> {
            if (find(request.param("talentId", "")) == null) {
                return json("code", "201", "msg", "人才不存在");
            }
            calls.add(request.param("talentId"));
            return json("code", "200", "msg", "");
        });
        backend.route("api/v1/agent/updAgentHeadImg", this::uploadHead);
        backend.route("talent/new", this::addTalent);
        backend.route("talent/visit/index", this::visitTalent);
        backend.route("talent/detail", this::talentDetail);
        backend.route("talentQuestion/index", request -> {
            JsonObject talent = find(request.param("byId", ""));
            return OsrRoutes.page("增员对象", talent == null ? "<p>人才不存在</p>" : "<p>" + request.param("agentName", "")
                    + "查看" + text(talent, "name") + "</p><p>" + label("source", text(talent, "source")) + "</p>");
        });
        backend.route("suggest/allSuggest", request -> agentPage(request.param("agentNum", ""), "意见反馈"));
        for (String list : new String[]{"agents", "osrAgents"}) {
            for (JsonElement agent : backend.seed.getAsJsonArray(list)) {
                String code = text(agent.getAsJsonObject(), "agentcode");
                backend.route("classRoom/studRecord/" + code, request -> agentPage(code, "学习记录"));
            }
        }
    }

    /** A page with the agent's name. */
    private Object agentPage(String agentCode, String title) {
        JsonObject agent = backend.account.agents.get(agentCode);
        return OsrRoutes.page(title, agent == null ? "<p>账号不存在</p>" : "<p>" + text(agent, "name") + "</p>");
    }

    /** GET: the form for the agent in the query; POST: adds the talent with a new id, unless the agent has its mobile. */
    private Object addTalent(BackendStub.Request request) {
        String agent = request.param("agentCode", "");
        if (!backend.account.agents.containsKey(agent)) {
            return OsrRoutes.page("新增人才", "<p>账号不存在</p>");
        }
        if (!"POST".equals(request.method)) {
            return OsrRoutes.page("新增人才", "<form method=\"post\"><input name=\"name\"><input name=\"mobile\"><input name=\"age\">"
                    + "<input name=\"sex\"><input name=\"marriage\"><input name=\"source\"><button>保存</button></form>");
        }
        JsonObject person = BackendStub.GSON.toJsonTree(request.params).getAsJsonObject();
        if (text(person, "name").isEmpty() || add(agent, List.of(person), request.param("source", "1")) == 0) {
            return OsrRoutes.page("新增人才", "<p>姓名和手机号必填，手机号不能与已有人才重复</p>");
        }
        return OsrRoutes.page("保存成功", "<p>已添加人才" + text(person, "name") + "</p>");
    }

    /** GET: the form for the talent in the query (id); POST: records the visit, dated today, for the talent's agent. */
    private Object visitTalent(BackendStub.Request request) {
        JsonObject talent = find(request.param("id", ""));
        if (talent == null) {
            return OsrRoutes.page("人才拜访", "<p>人才不存在</p>");
        }
        if (!"POST".equals(request.method)) {
            return OsrRoutes.page("人才拜访", "<p>" + text(talent, "name") + "</p><form method=\"post\"><input name=\"visitLabel\">"
                    + "<textarea name=\"content\"></textarea><button>保存</button></form>");
        }
        if (request.param("content", "").isEmpty()) {
            return OsrRoutes.page("人才拜访", "<p>请填写拜访内容</p>");
        }
        JsonObject visit = BackendStub.GSON.toJsonTree(json("id", "n" + nextId.incrementAndGet(), "agent_code", text(talent, "agent_code"),
                "talentId", text(talent, "id"), "formatDate", LocalDate.now().toString(), "content", request.param("content"))).getAsJsonObject();
        if (!request.param("visitLabel", "").isEmpty()) {
            visit.addProperty("visitLabel", request.param("visitLabel"));
        }
        visits.add(visit);
        return OsrRoutes.page("保存成功", "<p>已记录对" + text(talent, "name") + "的拜访</p>");
    }

    /** The talent named by id, with its source and visits. */
    private Object talentDetail(BackendStub.Request request) {
        JsonObject talent = find(request.param("id", ""));
        if (talent == null) {
            return OsrRoutes.page("人才详情", "<p>人才不存在</p>");
        }
        StringBuilder body = new StringBuilder("<p>" + text(talent, "name") + " " + text(talent, "mobile") + "</p><p>"
                + label("source", text(talent, "source")) + "</p><ul>");
        for (JsonObject visit : visits) {
            if (text(talent, "id").equals(text(visit, "talentId"))) {
                body.append("<li>").append(text(visit, "formatDate")).append(" ").append(text(visit, "content")).append("</li>");
            }
        }
        return OsrRoutes.page("人才详情", body + "</ul>");
    }

    private void count(String key) {
        requests.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
    }

    /** One section of scenes 3, 4 or 5 as ResponseBean {code, msg, data}; other scenes are the home tab's. */
    private Object layout(BackendStub.Request request) {
        String scene = request.param("scene", "");
        if (!scenes.has(scene)) {
            return backend.home != null ? backend.home.layout(request) : json("code", 201, "msg", "无此布局", "data", null);
        }
        String code = request.param("layout", "");
        count("layout/getLayout " + scene + " " + code);
        JsonElement data = scenes.getAsJsonObject(scene).get(code);
        if (data == null || "layouts".equals(code)) {
            return json("code", 201, "msg", "无此布局", "data", null);
        }
        return json("code", 200, "msg", "", "data", allowed(data.deepCopy(), request.param("role", "")));
    }

    /** Drops, at any depth, the entries with a "roles" list that leaves out the role. */
    private static JsonElement allowed(JsonElement element, String role) {
        if (element.isJsonArray()) {
            JsonArray kept = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                if (!item.isJsonObject() || !item.getAsJsonObject().has("roles")
                        || item.getAsJsonObject().getAsJsonArray("roles").contains(new JsonPrimitive(role))) {
                    kept.add(allowed(item, role));
                }
            }
            return kept;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String key : new ArrayList<>(object.keySet())) {
                object.add(key, allowed(object.get(key), role));
            }
        }
        return element;
    }

    private boolean isManager(String agentCode) {
        JsonObject agent = backend.account.agents.get(agentCode);
        return agent != null && "1".equals(text(agent, "role"));
    }

    /** The agent's talents as the app's Customer rows, by pinyin initial. */
    private Object list(BackendStub.Request request) {
        count("talent/list");
        String agent = request.param("agentCode", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject talent : talents) {
            if (agent.equals(text(talent, "agent_code")) && text(talent, "name").contains(request.param("name", ""))
                    && passesFilters(filterTypes, talent, request)) {
                found.add(row(talent));
            }
        }
        found.sort(Comparator.comparing((JsonObject t) -> text(t, "character").replace("#", "["))
                .thenComparing(t -> CustomerRoutes.pinyin(text(t, "name"))));
        return json("code", 200, "msg", "", "data", found);
    }

    private JsonObject row(JsonObject talent) {
        JsonObject row = talent.deepCopy();
        row.addProperty("character", CustomerRoutes.initial(text(talent, "name")));
        row.addProperty("source_name", label("source", text(talent, "source")));
        return row;
    }

    private String label(String codeType, String code) {
        for (JsonElement filter : filterTypes) {
            for (JsonElement dict : filter.getAsJsonObject().getAsJsonArray("dicts")) {
                if (codeType.equals(text(dict.getAsJsonObject(), "code_type")) && code.equals(text(dict.getAsJsonObject(), "code"))) {
                    return text(dict.getAsJsonObject(), "code_label");
                }
            }
        }
        return "";
    }

    /** For managers only: every agent's talents whose name holds the text. */
    private Object search(BackendStub.Request request) {
        if (!isManager(request.param("agentCode", ""))) {
            return json("code", 201, "msg", "仅限主管查看", "data", List.of());
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (JsonObject talent : talents) {
            if (text(talent, "name").contains(request.param("name", ""))) {
                found.add(json("id", text(talent, "id"), "tName", text(talent, "name"), "tel", text(talent, "mobile"),
                        "nameIndex", CustomerRoutes.initial(text(talent, "name")), "sourceContent", label("source", text(talent, "source"))));
            }
        }
        return json("code", 200, "msg", "", "data", found);
    }

    /** ids (a JSON array) of the agent's customers become talents of source "3". */
    private Object importCustomers(BackendStub.Request request) {
        String agent = request.param("agentCode", "");
        List<JsonObject> picked = new ArrayList<>();
        List<JsonObject> customers = backend.customer != null && backend.customer.customers != null
                ? backend.customer.customers : List.of();
        for (JsonElement id : JsonParser.parseString(request.param("ids", "[]")).getAsJsonArray()) {
            for (JsonObject customer : customers) {
                if (id.getAsString().equals(text(customer, "id")) && agent.equals(text(customer, "agent_code"))) {
                    picked.add(customer);
                }
            }
        }
        if (picked.isEmpty()) {
            return json("code", "201", "msg", "没有可导入的客户");
        }
        return json("code", "200", "msg", "成功导入" + add(agent, picked, "3") + "位人才");
    }

    /** customer={"agentCode":..,"customers":[{name,mobile}]} become talents of source "4". */
    private Object importContacts(BackendStub.Request request) {
        JsonObject form = JsonParser.parseString(request.param("customer", "{}")).getAsJsonObject();
        String agent = text(form, "agentCode");
        if (!backend.account.agents.containsKey(agent) || !form.has("customers")) {
            return json("code", "201", "msg", "账号不存在");
        }
        List<JsonObject> picked = new ArrayList<>();
        form.getAsJsonArray("customers").forEach(c -> picked.add(c.getAsJsonObject()));
        return json("code", "200", "msg", "成功导入" + add(agent, picked, "4") + "位人才");
    }

    private int add(String agent, List<JsonObject> people, String source) {
        int added = 0;
        for (JsonObject person : people) {
            String mobile = text(person, "mobile");
            boolean known = mobile.isEmpty();
            for (JsonObject talent : talents) {
                known |= agent.equals(text(talent, "agent_code")) && mobile.equals(text(talent, "mobile"));
            }
            if (!known) {
                talents.add(BackendStub.GSON.toJsonTree(json("id", "n" + nextId.incrementAndGet(), "agent_code", agent,
                        "name", text(person, "name"), "mobile", mobile, "age", text(person, "age"), "marriage", text(person, "marriage"),
                        "sex", text(person, "sex"), "source", source)).getAsJsonObject());
                added++;
            }
        }
        return added;
    }

    private JsonObject find(String id) {
        for (JsonObject talent : talents) {
            if (id.equals(text(talent, "id"))) {
                return talent;
            }
        }
        return null;
    }

    /** agentCode and imgBase64: the image is kept and served at avatar/AGENTCODE. */
    private Object uploadHead(BackendStub.Request request) {
        String agent = request.param("agentCode", "");
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(request.param("imgBase64", ""));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (!backend.account.agents.containsKey(agent) || image.length == 0) {
            return json("errorCode", "201", "errorMessage", "上传失败");
        }
        avatars.put(agent, image);
        backend.route("avatar/" + agent, r -> avatars.get(agent));
        return json("errorCode", "200", "errorMessage", "");
    }
}
