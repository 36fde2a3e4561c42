/*
 * Stand-in for Facebook's GraphResponse: the object a request answered.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse " + jsonObject + "}";
    }
}
