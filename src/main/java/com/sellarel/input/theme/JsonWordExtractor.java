/*
 * Concatenates the first "w" string of each "cw" array inside a JSON object's "ws" array. For
 * example, ws:[{cw:[{w:"a"},{w:"b"}]},{cw:[{w:"c"}]}] gives "ac".
 */
package com.sellarel.input.theme;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonWordExtractor {
	
	public static String extractWords(String jsonString) {
        StringBuffer resultSb = new StringBuffer();
        try {
            JSONTokener tok;
            JSONObject json;
            JSONArray ws;
            
            tok = new JSONTokener(jsonString);
            json = new JSONObject(tok);
            ws = json.getJSONArray("ws");
            for (int i = 0; i < ws.length(); i++) {
                JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
                String w = cw.getJSONObject(0).getString("w");
                resultSb.append(w);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultSb.toString();
    }
}
