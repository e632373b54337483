// Stand-in for the app's company backend: customers, labels and contact import.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static backend.BackendStub.json;
import static backend.BackendStub.text;
import static backend.BackendStub.passesFilters;

/**
 * Every agent's customers (seeded from "customers", agent_code tells whose), the filter types and
 * the star levels. The customer list answers one page by type: "0" open (no deal), "1" closed
 * (deal "1"), "-1" the WeChat customers, "2" all of them grouped by star level; each narrowed by a
 * name part and by the filters the app sends under their code_type, and sorted by the pinyin
 * initial it returns as "character". An agent with no customers gets the import prompt.
 * Calls, star-level changes and contact imports change the state kept here, and so do the pages
 * the app opens: the add page and the visit page (GET a form, POST adds the customer or records
 * the visit); the detail page lists the customer's visits, the portrait shows star level and deal.
 */
public class CustomerRoutes {

    /** Every agent's customers, with the fields Customer reads; the talents area imports from here too. */
    public final List<JsonObject> customers = new CopyOnWriteArrayList<>();
    /** Calls the app recorded, newest last, as "agentCode customerId name phone". */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** Visits recorded on the visit page {agent_code, customerId, date, content}, oldest first. */
    public final List<JsonObject> visits = new CopyOnWriteArrayList<>();
    public final JsonArray filterTypes;
    public final JsonArray starLevels;
    private final BackendStub backend;
    private final AtomicInteger nextId = new AtomicInteger();

    CustomerRoutes(BackendStub backend) {
        this.backend = backend;
        backend.customer = this;
        for (JsonElement customer : backend.seed.getAsJsonArray("customers")) {
            customers.add(customer.getAsJsonObject());
        }
        filterTypes = backend.seed.getAsJsonArray("customerFilterTypes");
        starLevels = backend.seed.getAsJsonArray("customerStarLevels");
        backend.route("api/v1/customer/customerList", this::list);
        backend.route("api/v1/customer/dict", request -> json("customerType", filterTypes));
        backend.route("api/v1/customer/phoneVisit", this::recordCall);
        backend.route("api/v1/customer/updStar", this::changeStar);
        backend.route("api/v1/customer/import", this::importContacts);
        backend.route("api/v1/customer/addCus", this::addCustomer);
        backend.route("visitController/toAddVisitJsp", this::visit);
        backend.route("api/v1/customer/info", this::detail);
        backend.route("bigDateClientCon/acceptBigDataUserInfo", this::portrait);
    }

    /** GET: the form for the agent in the query; POST: adds the customer, with a new id, to the agent's list. */
    private Object addCustomer(BackendStub.Request request) {
        String agent = request.param("agentCode", "");
        if (!backend.account.agents.containsKey(agent)) {
            return OsrRoutes.page("新增客户", "<p>账号不存在</p>");
        }
        if (!"POST".equals(request.method)) {
            return OsrRoutes.page("新增客户", "<form method=\"post\"><input name=\"name\"><input name=\"mobile\"><input name=\"sex\">"
                    + "<input name=\"birthday\"><input name=\"marriage\"><input name=\"idno\"><button>保存</button></form>");
        }
        if (request.param("name", "").isEmpty() || request.param("mobile", "").isEmpty()) {
            return OsrRoutes.page("新增客户", "<p>姓名和手机号必填</p>");
        }
        JsonObject customer = BackendStub.GSON.toJsonTree(json("id", "n" + nextId.incrementAndGet(), "agent_code", agent,
                "star_leve", "1", "deal", "0", "source_name", "")).getAsJsonObject();
        for (String field : new String[]{"name", "mobile", "sex", "birthday", "marriage", "idno"}) {
            customer.addProperty(field, request.param(field, ""));
        }
        customers.add(customer);
        return OsrRoutes.page("保存成功", "<p>已添加客户" + text(customer, "name") + "</p>");
    }

    /**
     * GET: the form for the customer in the query, or a choice of the agent's customers when the
     * query names none; POST: records the visit, dated today.
     */
    private Object visit(BackendStub.Request request) {
        String agent = request.param("agentCode", "");
        if (!"POST".equals(request.method)) {
            StringBuilder form = new StringBuilder("<form method=\"post\">");
            if (request.param("customerId") == null) {
                form.append("<select name=\"customerId\">");
                for (JsonObject customer : customers) {
                    if (agent.equals(text(customer, "agent_code"))) {
                        form.append("<option value=\"").append(text(customer, "id")).append("\">").append(text(customer, "name")).append("</option>");
                    }
                }
                form.append("</select>");
            } else {
                form.append("<p>").append(request.param("customerName", "")).append("</p>");
            }
            return OsrRoutes.page("客户拜访", form + "<textarea name=\"content\"></textarea><button>保存</button></form>");
        }
        JsonObject customer = find(request.param("customerId", ""), agent);
        if (customer == null || request.param("content", "").isEmpty()) {
            return OsrRoutes.page("客户拜访", customer == null ? "<p>客户不存在</p>" : "<p>请填写拜访内容</p>");
        }
        visits.add(BackendStub.GSON.toJsonTree(json("agent_code", agent, "customerId", text(customer, "id"),
                "date", LocalDate.now().toString(), "content", request.param("content"))).getAsJsonObject());
        return OsrRoutes.page("保存成功", "<p>已记录对" + text(customer, "name") + "的拜访</p>");
    }

    /** The customer named by id, with the visits recorded, oldest first. */
    private Object detail(BackendStub.Request request) {
        String id = request.param("id", "");
        JsonObject customer = customers.stream().filter(c -> id.equals(text(c, "id"))).findFirst().orElse(null);
        if (customer == null) {
            return OsrRoutes.page("客户详情", "<p>客户不存在</p>");
        }
        StringBuilder body = new StringBuilder("<p>" + text(customer, "name") + " " + text(customer, "mobile") + "</p><ul>");
        for (JsonObject visit : visits) {
            if (id.equals(text(visit, "customerId"))) {
                body.append("<li>").append(text(visit, "date")).append(" ").append(text(visit, "content")).append("</li>");
            }
        }
        return OsrRoutes.page("客户详情", body + "</ul>");
    }

    /** The agent's (agentNo) customer named by id: its star level and whether it has dealt. */
    private Object portrait(BackendStub.Request request) {
        JsonObject customer = find(request.param("id", ""), request.param("agentNo", ""));
        if (customer == null) {
            return OsrRoutes.page("客户画像", "<p>客户不存在</p>");
        }
        String star = "";
        for (JsonElement level : starLevels) {
            if (starOf(customer).equals(text(level.getAsJsonObject(), "star_leve"))) {
                star = text(level.getAsJsonObject(), "remarks");
            }
        }
        return OsrRoutes.page("客户画像", "<p>" + text(customer, "name") + "</p><p>" + star + "</p><p>"
                + ("1".equals(text(customer, "deal")) ? "已成交" : "未成交") + "</p>");
    }

    private Object list(BackendStub.Request request) {
        String agent = request.param("agentCode", "");
        String type = request.param("type", "");
        String name = request.param("name", "");
        boolean none = true;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject customer : customers) {
            if (!agent.equals(text(customer, "agent_code"))) {
                continue;
            }
            none = false;
            if (text(customer, "name").contains(name) && passesFilters(filterTypes, customer, request) && onPage(customer, type)) {
                JsonObject row = customer.deepCopy();
                row.addProperty("character", initial(text(customer, "name")));
                found.add(row);
            }
        }
        // "#" (no letter) goes after Z.
        found.sort(Comparator.comparing((JsonObject c) -> text(c, "character").replace("#", "["))
                .thenComparing(c -> pinyin(text(c, "name"))));
        Object list = found;
        if ("2".equals(type)) {
            List<Object> groups = new ArrayList<>();
            for (JsonElement level : starLevels) {
                String star = text(level.getAsJsonObject(), "star_leve");
                List<JsonObject> members = new ArrayList<>();
                for (JsonObject customer : found) {
                    if (star.equals(starOf(customer))) {
                        members.add(customer);
                    }
                }
                groups.add(json("remarks", text(level.getAsJsonObject(), "remarks"), "star_leve", star, "customers", members));
            }
            list = groups;
        }
        return json("importFlag", none ? "1" : "0", "importPrompt", none ? backend.seed.get("customerImportPrompt").getAsString() : "",
                "customerlist", list);
    }

    private static boolean onPage(JsonObject customer, String type) {
        switch (type) {
            case "0":
                return !"1".equals(text(customer, "deal"));
            case "1":
                return "1".equals(text(customer, "deal"));
            case "-1":
                return "微信".equals(text(customer, "source_name"));
            default:
                return "2".equals(type);
        }
    }

    private Object recordCall(BackendStub.Request request) {
        JsonObject customer = find(request.param("customerId", ""), request.param("agentCode", ""));
        if (customer == null) {
            return json("code", "201", "msg", "客户不存在");
        }
        calls.add(request.param("agentCode") + " " + request.param("customerId") + " " + request.param("name") + " " + request.param("phone"));
        return json("code", "200", "msg", "");
    }

    /** Moves the agent's customers whose ids are given (a JSON array) to the star level starLeve. */
    private Object changeStar(BackendStub.Request request) {
        String agent = request.param("agentCode", "");
        String star = request.param("starLeve", "");
        boolean known = false;
        for (JsonElement level : starLevels) {
            known |= star.equals(text(level.getAsJsonObject(), "star_leve"));
        }
        if (!known) {
            return json("code", "201", "msg", "星级不存在");
        }
        int changed = 0;
        for (JsonElement id : JsonParser.parseString(request.param("ids", "[]")).getAsJsonArray()) {
            JsonObject customer = find(id.getAsString(), agent);
            if (customer != null) {
                customer.addProperty("star_leve", star);
                changed++;
            }
        }
        if (changed == 0) {
            return json("code", "201", "msg", "没有可修改的客户");
        }
        return json("code", "200", "msg", "已修改" + changed + "位客户");
    }

    /** customer={"agentCode":..,"customers":[{name,mobile}]}: adds those whose mobile the agent doesn't have yet. */
    private Object importContacts(BackendStub.Request request) {
        JsonObject form = JsonParser.parseString(request.param("customer", "{}")).getAsJsonObject();
        String agent = text(form, "agentCode");
        if (!backend.account.agents.containsKey(agent) || !form.has("customers")) {
            return json("code", "201", "msg", "账号不存在");
        }
        int added = 0;
        for (JsonElement element : form.getAsJsonArray("customers")) {
            String mobile = text(element.getAsJsonObject(), "mobile");
            boolean known = mobile.isEmpty();
            for (JsonObject customer : customers) {
                known |= agent.equals(text(customer, "agent_code")) && mobile.equals(text(customer, "mobile"));
            }
            if (known) {
                continue;
            }
            JsonObject customer = BackendStub.GSON.toJsonTree(json("id", "n" + nextId.incrementAndGet(), "agent_code", agent,
                    "name", text(element.getAsJsonObject(), "name"), "mobile", mobile, "sex", "", "birthday", "", "marriage", "",
                    "star_leve", "1", "deal", "0", "idno", "", "source_name", "通讯录")).getAsJsonObject();
            customers.add(customer);
            added++;
        }
        return json("code", "200", "msg", "成功导入" + added + "位客户");
    }

    private JsonObject find(String id, String agent) {
        for (JsonObject customer : customers) {
            if (id.equals(text(customer, "id")) && agent.equals(text(customer, "agent_code"))) {
                return customer;
            }
        }
        return null;
    }

    private static String starOf(JsonObject customer) {
        String star = text(customer, "star_leve");
        return star.isEmpty() ? "1" : star;
    }

    /** Upper-case first pinyin letter of the name, "#" when it has none. */
    static String initial(String name) {
        char first = Character.toUpperCase(pinyin(name + "#").charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /** The name spelt in pinyin (first reading, with tone digits); other characters stay. */
    static String pinyin(String name) {
        StringBuilder spelt = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            spelt.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return spelt.toString();
    }
}
