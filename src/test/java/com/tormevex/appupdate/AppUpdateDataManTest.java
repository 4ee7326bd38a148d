package com.tormevex.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelterio.radishdict.Reply;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.base.util.AndroidUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateDataManTest {
  @BeforeClass
  public static void server() throws Exception {
    StubServer.ensureStarted();
  }

  /** The server lists versions of several products: the app gets its own product's newest. */
  @Test
  public void theNewestVersionOfThisAppIsFound() {
    AppUpdate update = (AppUpdate) Reply.await(l -> AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(l)).result;
    assertEquals(Integer.valueOf(200), update.getVerCode());
    assertEquals("萝卜词典", update.getTitle());
    assertEquals(Integer.valueOf(0), update.getUpdateType());
    assertTrue(AndroidUtils.isUpdate(update.getVerCode(), RuntimeEnvironment.getApplication()));
  }
}
