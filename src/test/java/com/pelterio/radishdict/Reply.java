package com.pelterio.radishdict;

import com.tormevex.base.http.HttpModuleHandleListener;
import java.util.function.Consumer;

/** Test helper: the one reply a DataMan call hands its listener, waited for on the main looper. */
public final class Reply implements HttpModuleHandleListener {
  public Object result;
  public String failure;
  private boolean done;

  public static Reply await(Consumer<HttpModuleHandleListener> call) {
    Reply reply = new Reply();
    call.accept(reply);
    Async.waitFor(() -> reply.done);
    return reply;
  }

  @Override
  public void onComplete(Object input, Object result) {
    this.result = result;
    done = true;
  }

  @Override
  public void onFail(Object input, String msg) {
    failure = msg;
    done = true;
  }
}
