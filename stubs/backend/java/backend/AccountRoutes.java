// Stand-in for the app's company backend: accounts, login and what the app fetches right after it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.libs.utils.DES;
import com.libs.utils.encrypt.LisIDEA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static backend.BackendStub.json;

/**
 * Agents with their passwords, the version list, the post-login states and layouts. Login takes the
 * app's DES-encrypted query and LisIDEA-encrypted password and answers DES-encrypted JSON:
 * 200 logged in, 202 first login (no password set yet), 201 wrong account or password.
 */
public class AccountRoutes {

    public final Map<String, JsonObject> agents = new ConcurrentHashMap<>();
    public final JsonArray versions;
    /** How many login requests arrived. */
    public final AtomicInteger loginRequests = new AtomicInteger();
    /** How many version checks arrived. */
    public final AtomicInteger versionRequests = new AtomicInteger();
    /** Locations the app reported, newest last, as "agentCode lng lat address". */
    public final List<String> locations = new CopyOnWriteArrayList<>();
    /** SMS codes sent and not yet used, by phone number (each is also printed). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** How many code checks (sms/checkPhoneCode) arrived. */
    public final AtomicInteger codeChecks = new AtomicInteger();
    private final java.util.Random random = new java.util.Random();
    private final JsonObject seed;

    AccountRoutes(BackendStub backend) {
        seed = backend.seed;
        versions = seed.getAsJsonArray("versions");
        for (JsonElement agent : seed.getAsJsonArray("agents")) {
            agents.put(agent.getAsJsonObject().get("agentcode").getAsString(), agent.getAsJsonObject());
        }
        backend.account = this;
        backend.route("update/android/versions.json", request -> {
            versionRequests.incrementAndGet();
            return json("versions", versions);
        });
        // The older login screen posts to one address per staff type; a prospective agent logs in
        // with the id number.
        for (String path : new String[]{"api/v1/user/appLogin", "api/v1/userPreparation/login",
                "api/v1/user/ld/login", "api/v1/user/os/login", "osr/login"}) {
            backend.route(path, this::login);
        }
        backend.route("agreement/api/v1/getAgreementState", request -> state(request, "agreementState"));
        backend.route("api/v2/agent/getContractState", request -> state(request, "contractState"));
        backend.route("api/v2/agent/getContractMessage", request -> sign(request, "contractState", "代理人合同"));
        backend.route("agreement/api/v1/getAgreementMessage", request -> sign(request, "agreementState", "补充协议"));
        backend.route("user/goClause", request -> OsrRoutes.page("用户协议", "<h1>用户协议</h1>"));
        backend.route("user/goPrivacyClause", request -> OsrRoutes.page("隐私策略", "<h1>隐私策略</h1>"));
        backend.route("layout/sceneLayouts", request -> json("code", "200", "msg", "",
                "data", List.of(json("layouts", seed.getAsJsonObject("sceneLayouts").get(request.param("scene", "1"))))));
        backend.route("layout/getScenes", request -> json("code", "200", "msg", "", "data", seed.get("tabs")));
        backend.route("layout/remind", request -> json("code", 200, "msg", "", "data", seed.get("ads")));
        backend.route("lagentlocation/getlocation", request -> {
            locations.add(request.param("agentCode") + " " + request.param("lng") + " " + request.param("lat") + " " + request.param("address"));
            return json("code", 200, "msg", "");
        });
        backend.route("api/v1/user/appAgentDetail", this::agentDetail);
        backend.route("sms/smsService", this::sendCode);
        backend.route("sms/checkPhoneCode", request -> {
            codeChecks.incrementAndGet();
            return codeMatches(request.param("phoneNum", ""), request.param("checkCode", ""))
                    ? json("errorCode", "200", "errorMessage", "") : json("errorCode", "201", "errorMessage", "验证码错误");
        });
        backend.route("api/v1/user/appuppwd", this::changePassword);
        backend.route("api/v1/user/upphone", this::changePhone);
    }

    /** The agent's bound phone, DES in and out; info is "" when no phone is bound. */
    private Object agentDetail(BackendStub.Request request) throws Exception {
        JsonObject agent = agents.get(desQuery(request).get("agentCode").getAsString());
        Map<String, Object> answer = agent == null ? json("errorCode", "201", "errorMessage", "账号不存在")
                : json("errorCode", "200", "errorMessage", "", "info", agent.get("mobile1").getAsString().isEmpty() ? "" : info(agent));
        return DES.encrypt(BackendStub.GSON.toJson(answer));
    }

    /** Sends (prints and keeps) a six-digit code to an agent's phone; the code replaces an older one. */
    private Object sendCode(BackendStub.Request request) {
        String phone = request.param("phoneNum", "");
        if (!agents.containsKey(request.param("agentCode", ""))) {
            return json("errorCode", "201", "errorMessage", "账号不存在");
        }
        if (!phone.matches("1\\d{10}")) {
            return json("errorCode", "201", "errorMessage", "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": verification code " + code);
        return json("errorCode", "200", "errorMessage", "");
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    /**
     * Sets a new password (LisIDEA in a DES query), proven by what the request carries: the
     * old-password form sends checkCode "null" and the old password; otherwise the code sent to
     * the agent's bound phone, which is then used up.
     */
    private Object changePassword(BackendStub.Request request) throws Exception {
        JsonObject form = desQuery(request);
        JsonObject agent = agents.get(form.get("agentCode").getAsString());
        LisIDEA idea = new LisIDEA();
        String phone = agent == null ? "" : agent.get("mobile1").getAsString();
        boolean byCode = !"null".equals(form.get("checkCode").getAsString());
        String error = null;
        if (agent == null) {
            error = "账号不存在";
        } else if (!byCode) {
            if (!agent.get("password").getAsString().equals(idea.decryptString(form.get("oldPassword").getAsString()))) {
                error = "原密码错误";
            }
        } else if (!phone.equals(form.get("phoneNum").getAsString()) || !codeMatches(phone, form.get("checkCode").getAsString())) {
            error = "验证码错误";
        }
        if (error != null) {
            return DES.encrypt(BackendStub.GSON.toJson(json("errorCode", "201", "errorMessage", error)));
        }
        if (byCode) {
            smsCodes.remove(phone);
        }
        agent.addProperty("password", idea.decryptString(form.get("password").getAsString()));
        return DES.encrypt(BackendStub.GSON.toJson(json("errorCode", "200", "errorMessage", "密码修改成功")));
    }

    /** Binds the agent to a new phone, proven with the code sent to that phone (form fields). */
    private Object changePhone(BackendStub.Request request) {
        JsonObject agent = agents.get(request.param("agentCode", ""));
        String phone = request.param("phoneNum", "");
        if (agent == null) {
            return json("errorCode", "201", "errorMessage", "账号不存在");
        }
        if (!codeMatches(phone, request.param("checkCode", ""))) {
            return json("errorCode", "201", "errorMessage", "验证码错误");
        }
        smsCodes.remove(phone);
        agent.addProperty("mobile1", phone);
        return json("errorCode", "200", "errorMessage", "手机号修改成功");
    }

    private static JsonObject desQuery(BackendStub.Request request) throws Exception {
        return com.google.gson.JsonParser.parseString(DES.decrypt(request.rawQuery)).getAsJsonObject();
    }

    private Object login(BackendStub.Request request) throws Exception {
        loginRequests.incrementAndGet();
        JsonObject form = com.google.gson.JsonParser.parseString(DES.decrypt(request.rawQuery)).getAsJsonObject();
        String account = form.get("agentCode").getAsString();
        JsonObject agent = agents.get(account);
        if (request.path.startsWith("api/v1/userPreparation")) {
            agent = agents.values().stream().filter(a -> a.get("idno").getAsString().equals(account)).findFirst().orElse(null);
        }
        String password = new LisIDEA().decryptString(form.get("password").getAsString());
        Map<String, Object> answer;
        if (agent == null) {
            answer = json("errorCode", "201", "errorMessage", "账号不存在");
        } else if (agent.get("password").getAsString().isEmpty()) {
            answer = json("errorCode", "202", "errorMessage", "第一次登录需设置密码", "info", info(agent));
        } else if (!agent.get("password").getAsString().equals(password)) {
            answer = json("errorCode", "201", "errorMessage", "账号或密码错误");
        } else {
            answer = json("errorCode", "200", "errorMessage", "", "currentAdmin", agent.get("role").getAsString(), "info", info(agent));
        }
        return DES.encrypt(BackendStub.GSON.toJson(answer));
    }

    /** The agent as LoginResponse.InfoBean reads it. */
    static Map<String, Object> info(JsonObject agent) {
        Map<String, Object> info = new java.util.LinkedHashMap<>();
        for (String key : new String[]{"agentcode", "name", "mobile1", "idno", "branchtype", "managecom",
                "integralCode", "integralType", "integralValue", "headUrl"}) {
            if (agent.has(key)) {
                info.put(key, agent.get(key).getAsString());
            }
        }
        return info;
    }

    /**
     * The contract or agreement page for the agent in the query. GET: its state, with a form to
     * sign while unsigned ("3"); POST: marks it signed ("1") and answers the page titled "签订成功"
     * that MainWebActivity waits for.
     */
    private Object sign(BackendStub.Request request, String key, String title) {
        JsonObject agent = agents.get(request.param("agentCode", ""));
        if (agent == null) {
            return OsrRoutes.page(title, "<p>账号不存在</p>");
        }
        String name = agent.get("name").getAsString();
        if ("POST".equals(request.method)) {
            agent.addProperty(key, "1");
            return OsrRoutes.page("签订成功", "<p>" + name + "已签订" + title + "</p>");
        }
        return OsrRoutes.page(title, "3".equals(agent.get(key).getAsString())
                ? "<p>" + name + "，请签订" + title + "</p><form method=\"post\"><button>签订</button></form>"
                : "<p>" + name + "已签订" + title + "</p>");
    }

    private Object state(BackendStub.Request request, String key) {
        JsonObject agent = agents.get(request.param("agentCode", ""));
        if (agent == null) {
            return json("errorCode", "201", "message", "账号不存在");
        }
        return json("errorCode", "200", "message", agent.get(key).getAsString());
    }
}
