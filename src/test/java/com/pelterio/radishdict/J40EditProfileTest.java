/*
 * Tests editing the profile: the nickname, and the avatar from either the gallery or the camera.
 * Every child screen is opened the same way. The started-for-result request is peeked before
 * next() builds the screen, which takes the intent off the queue. The screen's result is then fed
 * back with answer(). Uploads are checked on the user record: the head image URL must change, and
 * the image it points to must decode as 600x600 whatever the source photo's size. A second test
 * checks that a nickname being typed survives the screen being stopped and restarted.
 */
package com.pelterio.radishdict;

import static com.pelterio.radishdict.J38LoginTest.next;
import static com.pelterio.radishdict.J38LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import app.publish.PublishUtils;
import com.pelterio.radishdict.stub.StubServer;
import com.tormevex.etool.cropper.TTCropperActivity;
import com.tormevex.user.R;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserRegistration;
import com.tormevex.user.UserEditActivity;
import com.tormevex.user.UserEditNicknameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J40: edit the profile from the mine tab: the nickname, and an avatar picked or taken, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class J40EditProfileTest {
  /**
   * Home activity, started on its mine tab, from which the profile is opened.
   */
  private ActivityController<Tabhome> home;

  @Before
  public void start() throws Exception {
    StubServer.ensureStarted();
    home = J38LoginTest.home();
  }

  /** Hands the answer of the screen it started back to the profile. */
  private static void answer(Activity from, Intent request, int resultCode, Intent data) {
    // receiveResult pairs the intent with the recorded start-for-result to find its request code,
    // then calls the profile's onActivityResult.
    shadowOf(from).receiveResult(request, resultCode, data);
    // Idling runs any work the result handler posted, such as upload callbacks or view changes.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The nickname as the profile row shows it.
   */
  private static String nickname(UserEditActivity profile) {
    return ((TextView) profile.findViewById(R.id.content)).getText().toString();
  }

  /** Opens the nickname screen from the profile, types the name there and hands it back. */
  private static void rename(UserEditActivity profile, String name) {
    profile.findViewById(R.id.edit_nickname_btn).performClick();
    // The request is peeked, not taken, because next() removes the started intent, and
    // receiveResult still needs it.
    ShadowActivity.IntentForResult request = shadowOf(profile).peekNextStartedActivityForResult();
    UserEditNicknameActivity edit = next(profile, UserEditNicknameActivity.class);
    // Clearing first keeps the old nickname from being left in front of the typed one.
    edit.findViewById(R.id.clear_btn).performClick();
    type(edit, R.id.input_nickname, name);
    edit.findViewById(R.id.finish_btn).performClick();
    assertTrue(edit.isFinishing());
    // The edit screen's own result code and intent go back to the profile, exactly as the system
    // would hand them over.
    answer(profile, request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
  }

  /** The crop screen the profile opened: its picture is taken with "确定" and handed back. */
  private static void cropAndUpload(UserEditActivity profile) {
    // Peeked for the same reason as in rename: next() takes the intent off the queue.
    ShadowActivity.IntentForResult crop = shadowOf(profile).peekNextStartedActivityForResult();
    TTCropperActivity cropper = next(profile, TTCropperActivity.class);
    Screens.click(cropper.getWindow().getDecorView(), "确定");
    assertTrue(cropper.isFinishing());
    // The crop result carries no data intent, so the profile has to find the cropped picture
    // without one.
    answer(profile, crop.intent, shadowOf(cropper).getResultCode(), null);
  }

  /**
   * Waits until the user's head image URL differs from before, then downloads it and checks it is
   * 600x600. The returned URL becomes the "before" value for the next upload.
   */
  private static String uploadedAvatar(String before) throws Exception {
    UserDataMan users = UserDataMan.getUserDataMan();
    Async.waitFor(() -> !before.equals(users.getUser().getHeadImgUrl()));
    String url = users.getUser().getHeadImgUrl();
    // The stub server serves uploaded files under this prefix. The URL is included in the failure
    // message.
    assertTrue(url, url.startsWith("https://upload.example/filesystem/file.s?id="));
    Bitmap uploaded = BitmapFactory.decodeStream(new URL(url).openStream());
    assertEquals(600, uploaded.getWidth());
    assertEquals(600, uploaded.getHeight());
    return url;
  }

  /**
   * Writes a solid blue PNG of the given size. The stream passed in is closed here.
   */
  private static void writePhoto(OutputStream out, int width, int height) throws Exception {
    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bmp.eraseColor(Color.BLUE);
    // The try-with-resources takes over out, so the caller must not use or close the stream
    // afterwards.
    try (OutputStream o = out) {
      // PNG is lossless, so the quality of 100 has no effect on the bytes.
      bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
    }
  }

  @Test
  public void j40EditTheNicknameAndTheAvatar() throws Exception {
    // Registering also logs this user in, so the profile below belongs to them.
    UserRegistration.register("13840000001", "旧昵称", "secret1");
    UserEditActivity profile = J38LoginTest.openFromMine(home, UserEditActivity.class);
    // The profile loads the user asynchronously; the old nickname showing means it has loaded.
    Async.waitFor(() -> "旧昵称".equals(nickname(profile)));

    // WeChat and QQ not bound: each row says so, and its tap goes to binding, which needs that app
    View decor = profile.getWindow().getDecorView();
    // Exactly two unbound rows, WeChat and QQ, are expected, and no bound one.
    Async.waitFor(() -> Collections.frequency(Screens.texts(decor), "未绑定") == 2);
    assertFalse(Screens.texts(decor).contains("已绑定"));
    profile.findViewById(R.id.tv_wx_bind).performClick();
    // WeChat is not installed here, so binding stops with this toast.
    assertEquals("请安装微信再授权", ShadowToast.getTextOfLatestToast());
    profile.findViewById(R.id.tv_qq_bind).performClick();
    assertEquals("请安装qq再授权", ShadowToast.getTextOfLatestToast());

    // the nickname: an emptied one is refused, a new one is saved and shown on the mine tab
    rename(profile, " ");
    // The space-only name is refused, and the saved nickname stays as it was.
    assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
    assertEquals("旧昵称", UserDataMan.getUserDataMan().getUser().getNickname());
    rename(profile, "新昵称");
    // The new nickname is saved through the server, so the test waits for the user record to
    // change.
    Async.waitFor(() -> "新昵称".equals(UserDataMan.getUserDataMan().getUser().getNickname()));
    // Pausing and resuming home makes the mine tab show the saved nickname again.
    home.pause().resume();
    assertEquals("新昵称", ((TextView) J38LoginTest.mine(home).getView().findViewById(com.pelterio.radishdict.R.id.settings_nickname_label)).getText().toString());

    // the avatar: picked from the gallery, cropped to 600x600 and uploaded
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // The avatar tap shows the choose-image panel with its gallery and camera options.
    profile.findViewById(R.id.addBookImage).performClick();
    assertEquals(View.VISIBLE, profile.findViewById(R.id.lv_choose_image).getVisibility());
    profile.findViewById(app.module.publish.R.id.home_publish_pop_photo_select).performClick();
    // The pick intent is taken here, not peeked, because it is handed straight to answer().
    Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
    // An 800x600 photo: the upload must still come out 600x600 after the crop.
    writePhoto(new FileOutputStream(photo), 800, 600);
    // The gallery's answer is a file Uri of the photo in the cache directory.
    answer(profile, pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    cropAndUpload(profile);
    // This is the head image URL the user has before any upload, so waiting for a change detects
    // the first upload.
    String picked = uploadedAvatar("https://static.example/dhead.png");
    // Choosing a picture hides the choose-image panel again.
    assertEquals(View.GONE, profile.findViewById(R.id.lv_choose_image).getVisibility());

    // or taken with the camera, which writes where the profile asks it to
    profile.findViewById(R.id.addBookImage).performClick();
    profile.findViewById(app.module.publish.R.id.home_publish_pop_photo_camera).performClick();
    Intent take = shadowOf(profile).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
    // The profile asks the camera to write to this Uri.
    Uri output = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The test writes the photo itself, into the publish directory under the Uri's last path
    // segment, where the profile will look for it.
    writePhoto(new FileOutputStream(new File(PublishUtils.getPublishDir(profile), output.getLastPathSegment())), 480, 640);
    // A camera result with EXTRA_OUTPUT set carries no data, so null is passed as the camera would
    // pass it.
    answer(profile, take, Activity.RESULT_OK, null);
    cropAndUpload(profile);
    // Comparing against the gallery upload's URL proves the camera photo was uploaded as a new
    // file.
    uploadedAvatar(picked);
  }

  @Test
  public void aNicknameBeingTypedIsKeptWhenTheUserLeavesAndComesBack() {
    UserRegistration.register("13840000002", "旧昵称", "secret1");
    UserEditActivity profile = J38LoginTest.openFromMine(home, UserEditActivity.class);
    profile.findViewById(R.id.edit_nickname_btn).performClick();
    // A controller, not just the activity, is kept so the test can drive the screen's lifecycle.
    ActivityController<UserEditNicknameActivity> edit =
        Robolectric.buildActivity(UserEditNicknameActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
    type(edit.get(), R.id.input_nickname, "新昵称");
    // another app comes to the front, then the user returns to the screen
    edit.pause().stop().restart().start().resume();
    edit.get().findViewById(R.id.finish_btn).performClick();
    // The typed name comes back in the "nickname" extra of the result intent.
    assertEquals("新昵称", shadowOf(edit.get()).getResultIntent().getStringExtra("nickname"));
  }
}
