package com.pelterio.radishdict;

import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;

/**
 * The application Robolectric starts for each test (it takes "Test" + the manifest's application class when the test
 * sources hold one): the app's own, with a new event bus, as a new process has. One bus outliving the tests keeps the
 * subscribers of earlier tests, and once a test ends while an event is on its way to the main thread (Robolectric
 * drops that message with the test), the bus delivers no event from a background thread again.
 */
public class TestXiaoYouApplication extends XiaoYouApplication {
  @Override
  public void onCreate() {
    try {
      Field bus = EventBus.class.getDeclaredField("defaultInstance");
      bus.setAccessible(true);
      bus.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    super.onCreate();
  }
}
