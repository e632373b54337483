// Stand-in for the app's company backend: the other main screen and network monitoring.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static backend.BackendStub.json;

/**
 * Endpoints for the other main screen (role 4, seed "osrAgents"): the customer list by deal state,
 * star level, name and coming birthdays (seed "osrCustomers"), the add-customer page and its post,
 * and the web pages the tabs load (home, study, solar terms, points, customer detail, birthday
 * blessing), each built from the agent or customer the request names.
 * Customer list "deal" codes: 1 not yet dealt, 0 dealt, 2 all, 4 birthdays within 30 days.
 */
public class OsrRoutes {

    /** Days ahead that the birthday list covers. */
    public static final int BIRTHDAY_DAYS = 30;

    /** The role-4 agents, by agent code; also put into the account area's agents so they can log in. */
    public final Map<String, JsonObject> agents = new ConcurrentHashMap<>();
    /** Every customer, in the order added; "agent_code" names the owner. */
    public final List<JsonObject> customers = new CopyOnWriteArrayList<>();
    /** Points by agent code. */
    public final Map<String, Integer> points = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(500);

    OsrRoutes(BackendStub backend) {
        backend.osr = this;
        for (JsonElement element : backend.seed.getAsJsonArray("osrAgents")) {
            JsonObject agent = element.getAsJsonObject();
            String code = agent.get("agentcode").getAsString();
            agents.put(code, agent);
            backend.account.agents.put(code, agent);
            points.put(code, agent.get("integralValue").getAsInt());
            backend.route("classRoom/infoStudyInfo/" + code, request -> page("学习", "<p>" + agent.get("name").getAsString() + "的学习</p>"));
            backend.route("activity/toActivity/" + code, request -> page("生日祝福", "<p>" + agent.get("name").getAsString() + "祝您生日快乐</p>"));
        }
        for (JsonElement customer : backend.seed.getAsJsonArray("osrCustomers")) {
            customers.add(customer.getAsJsonObject().deepCopy());
        }
        backend.route("api/v1/customer/mycustomer_list", this::customerList);
        backend.route("api/v1/customer/go_addCustomer", this::addCustomer);
        backend.route("api/v1/customer/customerDetail", request -> {
            JsonObject customer = customer(request.param("id", ""));
            return customer == null ? page("客户详情", "<p>客户不存在</p>")
                    : page("客户详情", "<p>" + customer.get("name").getAsString() + " " + customer.get("mobile").getAsString() + "</p>");
        });
        backend.route("user/osr/home", request -> agentPage(request, "首页"));
        backend.route("solarTerms/toSolar", request -> agentPage(request, "节气"));
        backend.route("integral/myGredit", request -> agentPage(request, "我的积分"));
    }

    /** Days from today to the next birthday (0 today), or -1 without a valid birthday. */
    private static int daysToBirthday(String birthday, LocalDate today) {
        LocalDate born;
        try {
            born = LocalDate.parse(birthday);
        } catch (RuntimeException e) {
            return -1;
        }
        LocalDate next = born.withYear(today.getYear());
        if (next.isBefore(today)) {
            next = born.withYear(today.getYear() + 1);
        }
        return (int) ChronoUnit.DAYS.between(today, next);
    }

    private Object customerList(BackendStub.Request request) {
        String agentCode = request.param("agentCode", "");
        String deal = request.param("deal", "2");
        String star = request.param("starLeve");
        String name = request.param("name");
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject customer : customers) {
            int days = daysToBirthday(customer.get("birthday").getAsString(), today);
            boolean dealt = "1".equals(customer.get("deal").getAsString());
            if (!customer.get("agent_code").getAsString().equals(agentCode)
                    || ("1".equals(deal) && dealt) || ("0".equals(deal) && !dealt)
                    || ("4".equals(deal) && (days < 0 || days > BIRTHDAY_DAYS))
                    || (star != null && !star.equals(customer.get("star_leve").getAsString()))
                    || (name != null && !customer.get("name").getAsString().contains(name))) {
                continue;
            }
            Map<String, Object> row = BackendStub.GSON.fromJson(customer, Map.class);
            row.put("between_birth", String.valueOf(days));
            list.add(row);
        }
        if ("4".equals(deal)) {
            list.sort(Comparator.comparingInt(row -> Integer.parseInt((String) row.get("between_birth"))));
        }
        return json("importFlag", "0", "importPrompt", "", "customerlist", list);
    }

    /** GET: the form for the agent named in the query; POST: adds the customer the form holds. */
    private Object addCustomer(BackendStub.Request request) {
        String agentCode = request.param("agentCode", "");
        if (!agents.containsKey(agentCode)) {
            return page("新增客户", "<p>账号不存在</p>");
        }
        if (!"POST".equals(request.method)) {
            return page("新增客户", "<form method=\"post\"><input type=\"hidden\" name=\"agentCode\" value=\"" + agentCode + "\">"
                    + "<input name=\"name\"><input name=\"mobile\"><input name=\"sex\"><input name=\"birthday\">"
                    + "<input name=\"star_leve\"><button>保存</button></form>");
        }
        String name = request.param("name", "");
        if (name.isEmpty() || request.param("mobile", "").isEmpty()) {
            return json("code", 1, "msg", "姓名和手机号必填");
        }
        JsonObject customer = new JsonObject();
        customer.addProperty("id", "c" + nextId.incrementAndGet());
        customer.addProperty("agent_code", agentCode);
        customer.addProperty("name", name);
        char first = Character.toUpperCase(name.charAt(0));
        customer.addProperty("character", request.param("character", first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#"));
        customer.addProperty("mobile", request.param("mobile"));
        customer.addProperty("sex", request.param("sex", "0"));
        customer.addProperty("birthday", request.param("birthday", ""));
        customer.addProperty("marriage", request.param("marriage", ""));
        customer.addProperty("star_leve", request.param("star_leve", "0"));
        customer.addProperty("deal", "0");
        customers.add(customer);
        return json("code", 0, "msg", "", "data", json("id", customer.get("id").getAsString()));
    }

    private JsonObject customer(String id) {
        for (JsonObject customer : customers) {
            if (customer.get("id").getAsString().equals(id)) {
                return customer;
            }
        }
        return null;
    }

    /** A page about the agent named by agentCode: name and points as the server holds them. */
    private Object agentPage(BackendStub.Request request, String title) {
        JsonObject agent = agents.get(request.param("agentCode", ""));
        if (agent == null) {
            return page(title, "<p>账号不存在</p>");
        }
        return page(title, "<p>" + agent.get("name").getAsString() + "</p><p>积分 " + points.get(agent.get("agentcode").getAsString()) + "</p>");
    }

    /** A plain HTML page; the other areas' pages use it too. */
    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }
}
