package com.facebook;

import org.json.JSONObject;

/** Plain stand-in of the Facebook SDK (sign-in, share, app events): only the members the SDK calls. */
public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
