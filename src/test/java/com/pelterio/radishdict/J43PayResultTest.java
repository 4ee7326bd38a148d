/*
 * Runs the app's payment helper down its WeChat and Alipay paths and turns every outcome
 * PayCallbackManager relays into a string in results, so one list assertion checks order and count
 * together. The WeChat path ends by starting WXPayEntryActivity; the test captures that intent and
 * runs the activity itself, which finishes once it has passed a result on. Further BaseResp codes
 * are fed to onResp by hand. The same listener is registered twice, and each outcome must still
 * appear once; removeListener after every test keeps it from lingering in the shared manager.
 */
package com.pelterio.radishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelterio.radishdict.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.pay.PayCallbackManager;
import app.pay.PayHelper;
import app.pay.PayResultListener;

/** J43: the billing stand-ins answer unpaid, and the app hands that answer to the listeners of PayCallbackManager. */
@RunWith(RobolectricTestRunner.class)
public class J43PayResultTest {
  /**
   * Filled by the listener below, in the order the manager calls it; each callback adds exactly
   * one entry.
   */
  private final List<String> results = new ArrayList<>();
  private final PayResultListener listener = new PayResultListener() {
    @Override
    public void onSuccess() {
      results.add("paid");
    }

    @Override
    public void onFailure(String error) {
      // The error text is appended as is, so an empty error gives "failed:", which is what the
      // Alipay path is expected to produce.
      results.add("failed:" + error);
    }

    @Override
    public void onCancel() {
      results.add("cancelled");
    }
  };

  /**
   * Called with null rather than an activity; the test relies on getInstance handing back the same
   * manager the listener was added to.
   */
  @After
  public void removeListener() {
    PayCallbackManager.getInstance(null).removeListener(listener);
  }

  /**
   * Runs WXPayEntryActivity through setup with the given intent; callers use isFinishing to tell
   * whether it handled a reply.
   */
  private static WXPayEntryActivity wechatReply(Intent intent) {
    return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
  }

  @Test
  public void wechatAndAlipayAnswerUnpaidToEveryListenerOnce() {
    Tabhome home = Robolectric.buildActivity(Tabhome.class).setup().get();
    PayCallbackManager.getInstance(home).addListener(listener);
    // added twice by mistake: still told once
    PayCallbackManager.getInstance(home).addListener(listener);

    PayHelper.getInstance(home).payWithWechat("wx0001", "1900000109", "wx20240101prepay", "sign", "nonce", "1700000000", "MD5", "Sign=WXPay");
    // Robolectric records the started activity instead of launching it, so the intent can be
    // replayed into the entry activity below.
    Intent reply = shadowOf(home).getNextStartedActivity();
    assertEquals(WXPayEntryActivity.class.getName(), reply.getComponent().getClassName());
    WXPayEntryActivity result = wechatReply(reply);
    assertTrue(result.isFinishing());
    assertEquals(List.of("failed:未安装微信"), results);

    PayHelper.getInstance(home).payWithAlipay("app_id=2021000000&biz_content=%7B%22total_amount%22%3A%2230.00%22%7D");
    // The Alipay answer arrives off the calling thread, so the test polls until a second result is
    // recorded.
    Async.waitFor(() -> results.size() == 2);
    assertEquals("failed:", results.get(1));

    // opened with no reply of WeChat's: nothing to tell
    assertFalse(wechatReply(new Intent()).isFinishing());
    // An entry activity with an empty intent must not notify anyone, so the count stays at 2.
    assertEquals(2, results.size());

    // WeChat's other answers, which only this test makes: paid and cancelled
    for (int code : new int[] {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL}) {
      // BaseResp is abstract, so an empty anonymous subclass is enough to carry only the errCode.
      BaseResp answer = new BaseResp() {};
      answer.errCode = code;
      WXPayEntryActivity page = wechatReply(new Intent());
      // onResp is invoked directly, and each code must still finish the page and add exactly one
      // result.
      page.onResp(answer);
      assertTrue(page.isFinishing());
    }
    assertEquals(List.of("failed:未安装微信", "failed:", "paid", "cancelled"), results);
  }
}
