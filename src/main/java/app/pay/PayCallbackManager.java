/*
 * Keeps one process-wide list of PayResultListener objects and fans payment outcomes out to them.
 * PayHelper reports an Alipay result through getInstance(...).notifySuccess, notifyCancel or
 * notifyFailure, and each registered listener then receives the matching callback in registration
 * order.
 */
package app.pay;

import android.content.Context;

import java.util.ArrayList;

public class PayCallbackManager {
    private static PayCallbackManager instance;
    private Context context;
    /**
     * Static, so every instance shares one list. addListener skips a listener already present by
     * equals. A callback must not add or remove listeners, because the for-each loops would then
     * throw ConcurrentModificationException.
     */
    private final static ArrayList<PayResultListener> listeners = new ArrayList();

    private PayCallbackManager(Context _context) {
        this.context = _context;
    }

    /**
     * Only the first call's context is stored; contexts passed to later calls are ignored.
     */
    public synchronized static PayCallbackManager getInstance(Context context1) {
        if (instance == null) {
            instance = new PayCallbackManager(context1);
        }
        return instance;
    }

    /**
     * 通知支付结果
     */
    public void notifyCancel() {
        for (PayResultListener listen : listeners) {
            listen.onCancel();
        }
    }

    /**
     * 通知支付结果
     * @param errorInfo 错误描述
     */
    public void notifyFailure(String errorInfo) {
        for (PayResultListener listen : listeners) {
            listen.onFailure(errorInfo);
        }
    }

    /**
     * 添加回调监听
     */
    public void addListener(PayResultListener listen) {
        if (!listeners.contains(listen)) {
            listeners.add(listen);
        }
    }

    /**
     * 通知支付结果
     */
    public void notifySuccess() {
        for (PayResultListener listen : listeners) {
            listen.onSuccess();
        }
    }

    public void removeListener(PayResultListener listen) {
        if (listeners.contains(listen)) {
            listeners.remove(listen);
        }
    }
}
