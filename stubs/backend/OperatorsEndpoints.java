// Part of the backend stand-in (see Backend.java): the operator pickers' lists, from
// stubs/backend/operators.json. OPERATORS (SelectOperatorNew) answers the operators of a service
// by its service_id; postpaid and DTH share the lists their own endpoints answer, electricity
// gives the providers of the state_id when one is sent. OPERATOR_LIST_URL (Electricity) answers
// every electricity provider with its extra field type and choices; STATE_LIST the states.
// A service without operators is answered with a bare "1" (no package assigned).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class OperatorsEndpoints {

    private OperatorsEndpoints() {
    }

    static void register(Backend b) throws Exception {
        JSONObject seed = Backend.readSeed("stubs/backend/operators.json");
        JSONObject services = seed.getJSONObject("services");
        JSONArray electricity = seed.getJSONArray("electricity");

        b.handlers.put("operators", req -> {
            b.authenticate(req);
            Object list = services.opt(req.optString("service_id"));
            if (list instanceof JSONArray) {
                return ((JSONArray) list).length() == 0 ? "1" : list.toString();
            }
            if ("electricity".equals(list)) {
                JSONArray found = new JSONArray();
                for (int i = 0; i < electricity.length(); i++) {
                    JSONObject p = electricity.getJSONObject(i);
                    if (!req.has("state_id") || p.getString("state").equals(req.getString("state_id"))) {
                        found.put(new JSONObject().put("operator_id", p.getString("operator_id")).put("operator_name", p.getString("operator_name")).put("icon", p.getString("icon")));
                    }
                }
                return found.length() == 0 ? "1" : found.toString();
            }
            return list == null ? "1" : b.handlers.get((String) list).handle(req);
        });

        b.handlers.put("operator_list_url", req -> {
            b.authenticate(req);
            JSONArray list = new JSONArray();
            for (int i = 0; i < electricity.length(); i++) {
                JSONObject p = electricity.getJSONObject(i);
                list.put(new JSONObject().put("operator_id", p.getString("operator_id")).put("operator_name", p.getString("operator_name"))
                        .put("icon", p.getString("icon")).put("validator2", p.getString("validator2")).put("data", p.getString("data")));
            }
            return list.toString();
        });

        b.handlers.put("state_list", req -> {
            b.authenticate(req);
            return seed.getJSONArray("states").toString();
        });
    }
}
