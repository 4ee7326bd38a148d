/*
 * Joins the first candidate word of each ws entry into one string. A parse error is printed, and
 * the text joined before it is returned.
 */
package app.speech;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析讯飞听写结果的 JSON：ws 中每一段取第一个候选词 cw[0].w，按顺序连成文字。
 */
public class JsonParser {

    public static String parseResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // For example, ws [{cw:[{w:"good"}]},{cw:[{w:"day"}]}] gives goodday, with no
                // separator.
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
