/*
 * Copies the resultStatus and result entries out of the map that Alipay's payV2 returns.
 */
package app.lib.alipay.model;

import java.util.Map;

/**
 * 支付宝 payV2 返回的结果：resultStatus 是状态码（9000 成功，6001 用户取消），result 是支付结果内容。
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, so both getters return null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
