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

import static backend.BackendStub.json;

/**
 * Agents with their passwords, the version list, the post-login states and layouts. Login takes the
 * app's DES-encrypted query and LisIDEA-encrypted password and answers DES-encrypted JSON:
 * 200 logged in, 202 first login (no password set yet), 201 wrong account or password.
 */
public class AccountRoutes {

    public final Map<String, JsonObject> agents = new ConcurrentHashMap<>();
    public final JsonArray versions;
    /** Locations the app reported, newest last, as "agentCode lng lat address". */
    public final List<String> locations = new CopyOnWriteArrayList<>();
    private final JsonObject seed;

    AccountRoutes(BackendStub backend) {
        seed = backend.seed;
        versions = seed.getAsJsonArray("versions");
        for (JsonElement agent : seed.getAsJsonArray("agents")) {
            agents.put(agent.getAsJsonObject().get("agentcode").getAsString(), agent.getAsJsonObject());
        }
        backend.account = this;
        backend.route("update/android/versions.json", request -> json("versions", versions));
        backend.route("api/v1/user/appLogin", this::login);
        backend.route("agreement/api/v1/getAgreementState", request -> state(request, "agreementState"));
        backend.route("api/v2/agent/getContractState", request -> state(request, "contractState"));
        backend.route("layout/sceneLayouts", request -> json("code", "200", "msg", "",
                "data", List.of(json("layouts", seed.getAsJsonObject("sceneLayouts").get(request.param("scene", "1"))))));
        backend.route("layout/getScenes", request -> json("code", "200", "msg", "", "data", seed.get("tabs")));
        backend.route("layout/remind", request -> json("code", 200, "msg", "", "data", seed.get("ads")));
        backend.route("lagentlocation/getlocation", request -> {
            locations.add(request.param("agentCode") + " " + request.param("lng") + " " + request.param("lat") + " " + request.param("address"));
            return json("code", 200, "msg", "");
        });
    }

    private Object login(BackendStub.Request request) throws Exception {
        JsonObject form = com.google.gson.JsonParser.parseString(DES.decrypt(request.rawQuery)).getAsJsonObject();
        JsonObject agent = agents.get(form.get("agentCode").getAsString());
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

    private Object state(BackendStub.Request request, String key) {
        JsonObject agent = agents.get(request.param("agentCode", ""));
        if (agent == null) {
            return json("errorCode", "201", "message", "账号不存在");
        }
        return json("errorCode", "200", "message", agent.get(key).getAsString());
    }
}
