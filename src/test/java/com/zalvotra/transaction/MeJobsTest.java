/*
 * Exercises the Me tab and the profile screens end to end against the stub backend, using the base
 * class to sign in, tap rows and wait on answers. Most tests sign in through a guarded Me row,
 * open the profile that the second tap started, and wait for its grade text before asserting.
 * Camera, album and crop screens are played by the test itself: it reads the intent the profile
 * started for a result and hands back a result of its own. Changes are then checked by reopening
 * the profile or the Me tab, which read the user again from the backend.
 */
package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.activity.personal.OwnerInfoAct;
import com.zalvotra.transaction.activity.personal.OwnerNickOrPhoneEditAct;
import com.zalvotra.transaction.activity.personal.OwnerSexEditAct;
import com.zalvotra.transaction.activity.personal.OwnerVipGradeAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

/** J18-J23: the Me tab and my profile (avatar, nickname, phone, sex, grade). */
public class MeJobsTest extends JobTestBase {

    /** The width of the picture an ImageView shows (Volley's image loader hands it on 100 ms late). */
    static int loaded(ImageView v) {
        // The looper is advanced by 100 ms on each call so the delayed image delivery can land; a
        // view without a bitmap yet gives 0, which keeps a waitFor on a width polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** My profile, opened by the Me tab's row the test has tapped. */
    static OwnerInfoAct profile(MainActivity main) {
        OwnerInfoAct info = next(main, OwnerInfoAct.class);
        // The profile fills its fields from the backend's answer, so a grade text starting with V,
        // such as V3.0, marks the data as shown.
        waitFor("the profile", () -> text(info, R.id.tv_user_grade).startsWith("V"));
        return info;
    }

    @Test
    public void newAvatarFromCamera() throws Exception {
        // signedIn taps ll_personal a second time after login, so the profile intent read next
        // comes from that tap.
        MainActivity main = signedIn(SELLER, "seller123", R.id.ll_personal);
        OwnerInfoAct info = profile(main);
        // An empty media store is registered so the camera path's scan call is answered, returning
        // the photo file's own uri.
        mediaStore(Collections.emptyList());
        click(info, R.id.iv_user_avatar);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照上传").performClick();
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is played by writing a 640x480 JPEG to the path the app put in EXTRA_OUTPUT,
        // where the app will look for the photo.
        try (FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        // A 200x200 red bitmap comes back from the crop in the data extra; the app uploads it, and
        // the toast is awaited rather than checked at once because the answer arrives later.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor("the upload", () -> "保存成功".equals(toast()));
        ImageView avatar = (ImageView) info.findViewById(R.id.iv_user_avatar);
        // sameAs compares pixels, so this holds only if the avatar shows the cropped bitmap
        // itself.
        assertTrue(((BitmapDrawable) avatar.getDrawable()).getBitmap().sameAs(cropped));

        click(info, R.id.iv_user_avatar);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手机相册").performClick();
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // With the album, the picked uri goes straight to the crop as its data, with no file
        // written.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        // Cancelling the crop uploads nothing, so the red avatar from the first round should still
        // be on the backend.
        shadowOf(info).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertEquals("取消上传", toast());

        // me() switches tabs away and back so the Me tab reloads the user; an icon width of 200
        // means the backend served the cropped picture, not the 640x480 photo.
        ImageView icon = (ImageView) me(main).getView().findViewById(R.id.iv_user_icon);
        waitFor("the avatar from the backend", () -> loaded(icon) == 200);
        // Pixel (100, 100) is the centre of the 200x200 picture, red if the upload kept the crop.
        assertEquals(Color.RED, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(100, 100));
    }

    @Test
    public void meTab() {
        MainActivity main = startApp();
        View me = me(main).getView();
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_no_login).getVisibility());
        LoginActivity login = null;
        // Each of the seven rows must send a guest to login; next() takes the started intent, so
        // every pass checks its own tap, and only the last login screen is used.
        for (int row : new int[]{R.id.ll_personal, R.id.ll_owner_publish, R.id.ll_owner_output, R.id.ll_owner_input,
                R.id.ll_owner_account, R.id.ll_owner_auction, R.id.ll_setting}) {
            click(me, row);
            login = next(main, LoginActivity.class);
        }
        login(login, "13800000001", "seller123");
        View shown = me(main).getView();
        waitFor("the Me tab", () -> "老李二手".equals(text(shown, R.id.tv_user_nick)));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.rl_login).getVisibility());
        assertEquals("已认证", text(shown, R.id.tv_user_attestation));
        // The star rating mirrors the seller's grade, the same 3.0 shown as V3.0 in vipGradeStars.
        assertEquals(3.0f, ((RatingBar) shown.findViewById(R.id.tv_vip_grade)).getRating(), 0);
    }

    @Test
    public void profileShowsMaskedNameAndId() {
        OwnerInfoAct info = profile(signedIn(BUYER, "buyer123", R.id.ll_personal));
        // The real name and the ID number come back masked, only the first and last characters
        // left readable.
        assertEquals("王**", text(info, R.id.tv_user_name));
        assertEquals("110101********2345", text(info, R.id.tv_user_flag));
        assertEquals("小王", text(info, R.id.tv_user_nick));
        assertEquals("13800000002", text(info, R.id.tv_user_phone));
        assertEquals("女", text(info, R.id.tv_user_gender));
        assertEquals("北京市 朝阳区 建国路88号", text(info, R.id.tv_user_address));
        assertEquals("未认证", text(info, R.id.tv_user_attestation));
        assertEquals("V1.0", text(info, R.id.tv_user_grade));
    }

    @Test
    public void newNicknameAndPhone() {
        MainActivity main = signedIn(BUYER, "buyer123", R.id.ll_personal);
        OwnerInfoAct info = profile(main);
        click(info, R.id.ll_user_nick);
        OwnerNickOrPhoneEditAct nick = next(info, OwnerNickOrPhoneEditAct.class);
        assertEquals("小王", text(nick, R.id.et_nick_phone));
        // This nickname is the seller's, so the backend refuses it and the form stays open for a
        // second try.
        type(nick, R.id.et_nick_phone, "老李二手");
        click(nick, R.id.btn_submit);
        waitFor("the refusal", () -> "该昵称已被使用".equals(toast()));
        type(nick, R.id.et_nick_phone, "王小芳");
        click(nick, R.id.btn_submit);
        waitFor("the new nickname", nick::isFinishing);
        assertEquals("修改成功", toast());

        click(info, R.id.ll_user_phone);
        OwnerNickOrPhoneEditAct phone = next(info, OwnerNickOrPhoneEditAct.class);
        assertEquals("13800000002", text(phone, R.id.et_nick_phone));
        type(phone, R.id.et_nick_phone, "13900000002");
        click(phone, R.id.btn_submit);
        waitFor("the new phone", phone::isFinishing);
        assertEquals("修改成功", toast());

        // A fresh profile is opened; the nickname is awaited because the grade text can appear
        // before the new values do.
        click(main, R.id.ll_personal);
        OwnerInfoAct again = profile(main);
        waitFor("the profile", () -> "王小芳".equals(text(again, R.id.tv_user_nick)));
        assertEquals("13900000002", text(again, R.id.tv_user_phone));
    }

    @Test
    public void sexUnchangedOrChanged() {
        MainActivity main = signedIn(BUYER, "buyer123", R.id.ll_personal);
        OwnerInfoAct info = profile(main);
        click(info, R.id.ll_user_gender);
        OwnerSexEditAct sex = next(info, OwnerSexEditAct.class);
        // The form opens with the current sex checked, and submitting it unchanged still counts as
        // a success.
        assertEquals(R.id.rb_female, ((RadioGroup) sex.findViewById(R.id.rg_gender)).getCheckedRadioButtonId());
        click(sex, R.id.btn_submit);
        waitFor("the answer", sex::isFinishing);
        assertEquals("修改成功", toast());

        click(info, R.id.ll_user_gender);
        OwnerSexEditAct again = next(info, OwnerSexEditAct.class);
        // performClick on the radio button checks it within rg_gender, so the submit sends the
        // other sex.
        again.findViewById(R.id.rb_male).performClick();
        click(again, R.id.btn_submit);
        waitFor("the answer", again::isFinishing);
        assertEquals("修改成功", toast());
        click(main, R.id.ll_personal);
        OwnerInfoAct shown = profile(main);
        waitFor("the profile", () -> "男".equals(text(shown, R.id.tv_user_gender)));
    }

    @Test
    public void vipGradeStars() {
        OwnerInfoAct info = profile(signedIn(SELLER, "seller123", R.id.ll_personal));
        assertEquals("V3.0", text(info, R.id.tv_user_grade));
        click(info, R.id.ll_user_grade);
        OwnerVipGradeAct grade = next(info, OwnerVipGradeAct.class);
        // The grade screen turns the same grade into 3 stars.
        assertEquals(3.0f, ((RatingBar) grade.findViewById(R.id.rank)).getRating(), 0);
    }

    @Test
    public void avatarFromCameraAfterTheProfileWasRecreated() throws Exception {
        MainActivity main = signedIn(SELLER, "seller123", R.id.ll_personal);
        // The controller is kept so the test can take this profile through its lifecycle.
        ActivityController<OwnerInfoAct> first = open(main, OwnerInfoAct.class);
        mediaStore(Collections.emptyList());
        click(first.get(), R.id.iv_user_avatar);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照上传").performClick();
        Intent camera = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the system ends the profile while the camera is in front, and builds it again for the result
        Bundle state = new Bundle();
        // Steps follow Android's order; the saved bundle is the only state the rebuilt profile
        // gets.
        first.pause().stop().saveInstanceState(state).destroy();
        OwnerInfoAct info = Robolectric.buildActivity(OwnerInfoAct.class, first.getIntent()).setup(state).get();
        // The camera result reaches a new instance, so the photo path can only come from the saved
        // state.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop must start from the same file the camera was told to write.
        assertEquals(photo, crop.getData());
    }
}
