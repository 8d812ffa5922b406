/*
 * Walks users through ID attestation, publishing fixed-price and auction items, and reviewing and
 * editing their own items. It also checks location handling, all against the stub backend. Native
 * graphics mode is used so bitmaps carry real pixels that can be compared by colour. Each test
 * starts from a device prepared in `device`: location allowed, attestation photo paths cleared,
 * and three solid-colour JPEGs handed to the media store for the photo picker. The camera, crop
 * and picker screens are driven by hand: `camera` writes a JPEG where the app asked, while
 * `idPhoto` and `pick` build the started screen from its intent, finish it and feed its result
 * back. Where no endpoint exposes a value, the test reads or writes the stub backend's data by
 * reflection.
 */
package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvotra.transaction.activity.BaseApplication;
import com.zalvotra.transaction.activity.CropImageUI;
import com.zalvotra.transaction.activity.CropImageUIPublish;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.activity.PhotoStoreActivity;
import com.zalvotra.transaction.activity.PublishActivity;
import com.zalvotra.transaction.activity.PublishDetailActivity;
import com.zalvotra.transaction.activity.PublishSuccessAct;
import com.zalvotra.transaction.activity.personal.EditPublishDetailActivity;
import com.zalvotra.transaction.activity.personal.OwnerAttestationAct;
import com.zalvotra.transaction.activity.personal.OwnerInfoAct;
import com.zalvotra.transaction.activity.personal.OwnerPublishAct;
import com.zalvotra.transaction.activity.product.ProductDetailAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J24 attestation, J11 publishing, J28 my published items, J12 editing, J48 location. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishJobsTest extends JobTestBase {

    /**
     * The application context, set before each test and used for file storage and the
     * application's stored user.
     */
    private Context app;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        allowLocation();
        // a fresh install: the attestation screen keeps its photo paths in static fields
        OwnerAttestationAct.img_zheng_path = null;
        OwnerAttestationAct.img_fan_path = null;
        // Red, green and blue pictures named pic0 to pic2 from the list size at each step. The
        // picker later shows these three plus a camera tile at position 0.
        List<String> pictures = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            File f = new File(app.getFilesDir(), "pic" + pictures.size() + ".jpg");
            jpeg(f, color);
            pictures.add(f.getPath());
        }
        // Registers the three paths so the photo picker can list them.
        mediaStore(pictures);
    }

    /** The add button, logged in there as a guest would, then the publish screen's photo button. */
    private static PublishActivity addPhotoAs(MainActivity main, String phone, String password) {
        click(main, R.id.img_add);
        login(next(main, LoginActivity.class), phone, password);
        click(main, R.id.img_add);
        PublishActivity publish = next(main, PublishActivity.class);
        // The photo button checks attestation. An unattested user gets a toast and the attestation
        // screen, and an attested one gets the photo picker.
        click(publish, R.id.img_photo);
        return publish;
    }

    // ---- J24 ----

    @Test
    public void attestationFromPublishingWithTwoIdPhotos() throws Exception {
        MainActivity main = startApp();
        PublishActivity publish = addPhotoAs(main, BUYER, "buyer123");
        // The buyer is unattested, so the photo button routes to attestation instead of the
        // picker.
        assertEquals("您需要认证才能使用。谢谢合作！", toast());
        OwnerAttestationAct att = next(publish, OwnerAttestationAct.class);
        // The not-attested panel shows, with the submit button.
        assertPanel(att, R.id.weirenzheng, true);
        // Submitting with no photos, and then with only the front, both give the no-picture toast,
        // so both sides are required.
        click(att, R.id.btn_submit);
        assertEquals("您还没有选择图片！", toast());

        // The front photo is red and the back is blue, so each image view can be told apart by its
        // centre pixel.
        idPhoto(att, R.id.sf_zheng, R.id.img_zheng, Color.RED);
        click(att, R.id.btn_submit);
        assertEquals("您还没有选择图片！", toast());
        idPhoto(att, R.id.sf_fan, R.id.img_fan, Color.BLUE);
        click(att, R.id.btn_submit);
        waitFor("the waiting panel", () -> "保存成功".equals(toast()));
        // After saving, the waiting panel replaces the form and the submit button hides.
        assertPanel(att, R.id.dengdairenzheng, false);

        // from my profile the screen now shows the waiting state the backend holds
        att.finish();
        // The personal tab leads through the profile screen to the attestation entry.
        click(main, R.id.img_personal);
        click(main, R.id.ll_personal);
        OwnerInfoAct info = next(main, OwnerInfoAct.class);
        click(info, R.id.ll_attestation);
        assertPanel(next(info, OwnerAttestationAct.class), R.id.dengdairenzheng, false);
    }

    @Test
    public void attestationPanelsShowPassedAndRefused() throws Exception {
        // The seed seller is attested, so the passed panel shows without a submit button.
        MainActivity main = signedIn(SELLER, "seller123", R.id.ll_personal);
        OwnerInfoAct info = next(main, OwnerInfoAct.class);
        click(info, R.id.ll_attestation);
        OwnerAttestationAct att = next(info, OwnerAttestationAct.class);
        assertPanel(att, R.id.yirenzheng, false);
        ImageView front = (ImageView) att.findViewById(R.id.renzheng_zheng);
        ImageView back = (ImageView) att.findViewById(R.id.renzheng_fan);
        // the backend holds blue.png as the front and green.png as the back
        waitFor("the ID photos", () -> near(color(front), 0xff3c6ed2) && near(color(back), 0xff3caa5a));

        // a refused attestation, which nothing in the app or the backend's endpoints makes
        backend("audit", "2");
        backend("reason", "照片不清晰");
        // Reopening the profile screen fetches the user again, so the changed audit value reaches
        // the application's stored user.
        info.finish();
        click(main, R.id.ll_personal);
        info = next(main, OwnerInfoAct.class);
        // Waiting on the application's stored user makes sure the refused state arrived before the
        // attestation screen reads it.
        waitFor("the refused state", () -> "2".equals(((BaseApplication) app).getUserView().getAudit()));
        click(info, R.id.ll_attestation);
        att = next(info, OwnerAttestationAct.class);
        // A refused attestation shows the not-attested panel with submit again. Its status image
        // is the refused mipmap, checked by resource id.
        assertPanel(att, R.id.weirenzheng, true);
        assertEquals(R.mipmap.rz_weitongguo,
                shadowOf(((ImageView) att.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
    }

    // ---- J11 and J48 ----

    @Test
    public void publishFixedPriceFromStoredPictures() throws Exception {
        MainActivity main = startApp();
        click(main, R.id.img_product);
        // Location is allowed but no fix is set, so the home area label settles on its failure
        // text.
        waitFor("the area label", () -> "失败".equals(text(main, R.id.tv_address)));
        // The price list is captured now and read again after publishing, to see the new item
        // appear.
        ListView priceList = list(main, R.id.list_price_product);
        waitFor("the price list", () -> rows(priceList).toString().contains("九成新山地自行车"));

        // The seller is attested, so the photo button opens the picker.
        PublishActivity publish = addPhotoAs(main, SELLER, "seller123");
        PhotoStoreActivity store = next(publish, PhotoStoreActivity.class);
        AdapterView<?> pics = (AdapterView<?>) store.findViewById(R.id.gv_photos);
        // Four tiles: the camera tile at 0 and the three pictures from `device`.
        assertEquals(4, pics.getAdapter().getCount());
        // Ticks the first two pictures, which the done button carries to the form.
        pics.performItemClick(null, 1, 0);
        pics.performItemClick(null, 2, 0);
        click(find(store.getWindow().getDecorView(), "完成"));
        PublishDetailActivity form = next(store, PublishDetailActivity.class);
        // Without a fix the form reports a location failure and asks for a manual choice.
        waitFor("the location", () -> "定位失败，请手动选择！".equals(toast()));
        AdapterView<?> grid = (AdapterView<?>) form.findViewById(R.id.mgv_select_img);
        // Three tiles: the two pictures plus the add tile at the end.
        assertEquals(3, grid.getAdapter().getCount());

        // Deleting the first picture leaves one picture and the add tile.
        click(tile(grid, 0).findViewById(R.id.iv_delete));
        assertEquals(2, grid.getAdapter().getCount());
        // Picking one picture brings the count back to three. A pick that ticks nothing leaves it
        // at three, and the last item is still the string "add".
        pick(form, grid, 2);
        assertEquals(3, grid.getAdapter().getCount());
        pick(form, grid, -1);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("add", grid.getAdapter().getItem(2));

        // Each publish tap stops at the first missing field, in this order: name, description,
        // address, stock, then price. Text fields report through setError, while address and price
        // report by toast.
        click(form, R.id.btn_publish);
        assertEquals("请输入商品名称", error(form, R.id.et_product_name));
        type(form, R.id.et_product_name, "折叠桌");
        click(form, R.id.btn_publish);
        assertEquals("请输入商品描述", error(form, R.id.et_product_content));
        type(form, R.id.et_product_content, "木质，九成新");
        click(form, R.id.btn_publish);
        assertEquals("请选择地址！", toast());
        click(form, R.id.rl_select_address);
        // The region chooser opens as a popup window. Confirming its default selection fills a
        // location starting with 北京.
        PopupWindow region = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(region.getContentView(), R.id.btn_address_ok);
        String area = text(form, R.id.tv_location);
        assertTrue(area, area.startsWith("北京"));
        click(form, R.id.btn_publish);
        assertEquals("请填写库存", error(form, R.id.et_product_number));
        type(form, R.id.et_product_number, "3");
        click(form, R.id.btn_publish);
        assertEquals("请输入价格！", toast());
        type(form, R.id.et_product_price, "120");
        click(form, R.id.btn_publish);

        // A valid form finishes itself and opens the success screen.
        waitFor("the success screen", form::isFinishing);
        PublishSuccessAct done = next(form, PublishSuccessAct.class);
        assertTrue(texts(done.getWindow().getDecorView()).contains("发布成功"));
        waitFor("the reloaded price list", () -> rows(priceList).toString().contains("折叠桌"));
        // After two seconds of main-looper time, the success screen has closed on its own.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(done.isFinishing());

        // The new item's detail shows the price as a float string, the description in the name
        // view, the chosen area after its label, and two images, the ones left in the grid.
        int row = indexOf(priceList, "折叠桌");
        priceList.performItemClick(null, row, 0);
        ProductDetailAct detail = next(main, ProductDetailAct.class);
        waitFor("the product", () -> text(detail, R.id.price).equals("120.0"));
        assertEquals("木质，九成新", text(detail, R.id.name));
        assertEquals("来自" + area, text(detail, R.id.location));
        assertEquals(2, ((ListView) detail.findViewById(R.id.images)).getAdapter().getCount());
    }

    @Test
    public void publishAuctionFromCameraWithLocationFix() throws Exception {
        // The fix is set before the app starts, so the form fills the area from it.
        locationFix();
        MainActivity main = startApp();
        PublishActivity publish = addPhotoAs(main, SELLER, "seller123");
        PhotoStoreActivity store = next(publish, PhotoStoreActivity.class);
        ((AdapterView<?>) store.findViewById(R.id.gv_photos)).performItemClick(null, 0, 0);
        // Tile 0 asked for the camera with request code 11. The written picture then goes to the
        // crop screen.
        camera(store, 11, Color.YELLOW);
        CropImageUIPublish crop = next(store, CropImageUIPublish.class);
        click(crop, R.id.save);
        // Saving the crop finishes both the picker and the crop screen and opens the form
        // directly.
        assertTrue(store.isFinishing() && crop.isFinishing());
        PublishDetailActivity form = next(crop, PublishDetailActivity.class);
        waitFor("the location", () -> "北京市 海淀区".equals(text(form, R.id.tv_location)));
        AdapterView<?> grid = (AdapterView<?>) form.findViewById(R.id.mgv_select_img);
        // Two tiles: the cropped photo and the add tile.
        assertEquals(2, grid.getAdapter().getCount());
        pick(form, grid, 0);
        assertEquals(3, grid.getAdapter().getCount());

        // Choosing auction fixes stock at 1 and hides the stock row, so the form publishes without
        // a stock entry.
        form.findViewById(R.id.rb_auction).performClick();
        assertEquals("1", text(form, R.id.et_product_number));
        assertEquals(View.GONE, form.findViewById(R.id.ll_product_number).getVisibility());
        type(form, R.id.et_product_name, "旧唱片机");
        type(form, R.id.et_product_content, "能正常播放");
        type(form, R.id.et_product_price, "300");
        click(form, R.id.btn_publish);
        waitFor("the success screen", form::isFinishing);
        next(form, PublishSuccessAct.class);
        // Latitude and longitude must match the fix the test set, which shows the form sent them
        // with the product.
        assertEquals("39.98,116.31", newestProduct("latitude") + "," + newestProduct("longitude"));

        click(main, R.id.img_product);
        // With a fix, the home area label shows the district instead of the failure text.
        waitFor("the area label", () -> "海淀区".equals(text(main, R.id.tv_address)));
        click(main, R.id.tab_auction);
        ListView auctions = list(main, R.id.list_auction_product);
        waitFor("the auction list", () -> rows(auctions).toString().contains("旧唱片机"));
        auctions.performItemClick(null, indexOf(auctions, "旧唱片机"), 0);
        ProductDetailAct detail = next(main, ProductDetailAct.class);
        waitFor("the product", () -> text(detail, R.id.price).equals("300.0"));
        assertEquals("来自北京市 海淀区", text(detail, R.id.location));
        assertEquals(2, ((ListView) detail.findViewById(R.id.images)).getAdapter().getCount());
    }

    // ---- J28 and J12 ----

    @Test
    public void myPublishedItemsWithMessagesAndEdit() throws Exception {
        String[] buyer = signIn(BUYER, "buyer123");
        post("/commodityMessage/saveCommodityMessage.do", buyer[0], buyer[1], "userByUserId.id", buyer[3],
                "commodity.id", "22", "content", "可以小刀");
        MainActivity main = signedIn(SELLER, "seller123", R.id.ll_owner_publish);
        OwnerPublishAct mine = next(main, OwnerPublishAct.class);
        ListView list = list(mine, R.id.list_owner_publish);
        // The seed seller owns four products.
        waitFor("my products", () -> list.getAdapter().getCount() == 4);
        // Each expected string lists name, price and message count, each followed by a bar,
        // checked against a freshly bound row.
        assertEquals("老式胶片相机|200.0|留言(1)|", texts(list.getAdapter().getView(indexOf(list, "老式胶片相机"), null, list)));
        assertEquals("九成新山地自行车|450.0|留言(0)|", texts(list.getAdapter().getView(indexOf(list, "九成新山地自行车"), null, list)));

        list.performItemClick(null, indexOf(list, "九成新山地自行车"), 0);
        ProductDetailAct review = next(mine, ProductDetailAct.class);
        // Opened from the seller's own list, the detail screen hides its bottom bar and offers an
        // edit action.
        assertEquals(View.GONE, review.findViewById(R.id.bottom).getVisibility());
        waitFor("the product", () -> "450.0".equals(text(review, R.id.price)));
        click(find(review.getWindow().getDecorView(), "编辑"));
        EditPublishDetailActivity edit = next(review, EditPublishDetailActivity.class);
        // The edit form is filled from the product, with the price as a float and the stock as an
        // integer.
        assertEquals("九成新山地自行车", text(edit, R.id.et_product_name));
        assertEquals("骑了一年，车况良好，送车锁", text(edit, R.id.et_product_content));
        assertEquals("450.0", text(edit, R.id.et_product_price));
        assertEquals("2", text(edit, R.id.et_product_number));
        // A name of a single space is rejected like an empty one.
        type(edit, R.id.et_product_name, " ");
        click(edit, R.id.btn_publish);
        assertEquals("请输入商品名称", error(edit, R.id.et_product_name));

        type(edit, R.id.et_product_name, "山地自行车（降价）");
        type(edit, R.id.et_product_content, "车况良好，送车锁和头盔");
        type(edit, R.id.et_product_price, "399");
        type(edit, R.id.et_product_number, "1");
        click(edit, R.id.btn_publish);
        waitFor("the save", edit::isFinishing);
        assertEquals("修改成功", toast());
        // Calls onResume on the detail screen, which is still open, and the wait shows it reloads
        // the product.
        resume(review);
        waitFor("the changed product", () -> "399.0".equals(text(review, R.id.price)));
        assertEquals("车况良好，送车锁和头盔", text(review, R.id.name));
        click(find(review.getWindow().getDecorView(), "编辑"));
        // A second edit form reads the saved values, so the change reached the backend and is not
        // only on screen.
        EditPublishDetailActivity again = next(review, EditPublishDetailActivity.class);
        assertEquals("山地自行车（降价）", text(again, R.id.et_product_name));
        assertEquals("1", text(again, R.id.et_product_number));

        // Reopening the list, and then the home tab, must show the changed name and price, with
        // the message count still at zero.
        mine.finish();
        click(main, R.id.ll_owner_publish);
        OwnerPublishAct reopened = next(main, OwnerPublishAct.class);
        ListView list2 = list(reopened, R.id.list_owner_publish);
        waitFor("my products", () -> rows(list2).toString().contains("山地自行车（降价）|399.0|留言(0)|"));
        review.finish();
        click(main, R.id.img_main);
        waitFor("the home list", () -> rows(main.findViewById(R.id.list_main_product)).toString().contains("山地自行车（降价）"));
    }

    // ---- helpers ----

    /** Takes an ID photo with the camera, crops it and hands it back to the attestation screen. */
    private void idPhoto(OwnerAttestationAct att, int button, int shown, int color) throws Exception {
        // Request code 12345 starts the camera and 10 the crop screen. The crop screen is built
        // from its intent because Robolectric does not launch started activities.
        click(att, button);
        camera(att, 12345, color);
        ShadowActivity.IntentForResult c = forResult(att, 10);
        CropImageUI crop = Robolectric.buildActivity(CropImageUI.class, c.intent).setup().get();
        click(crop, R.id.save);
        assertTrue(crop.isFinishing());
        // The crop screen's result code and intent are fed back as if it had returned.
        shadowOf(att).receiveResult(c.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Bitmap b = ((BitmapDrawable) ((ImageView) att.findViewById(shown)).getDrawable()).getBitmap();
        // The 640-pixel-wide camera picture comes back 320 wide, and its centre pixel still
        // matches the colour within tolerance.
        assertEquals(320, b.getWidth());
        assertTrue(near(color, b.getPixel(160, 160)));
    }

    /** The camera: writes a picture where the app asked and answers RESULT_OK. */
    private void camera(Activity a, int requestCode, int color) throws Exception {
        ShadowActivity.IntentForResult c = forResult(a, requestCode);
        // The next started activity must be an image capture with the expected request code.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, c.intent.getAction());
        Uri out = c.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the picture at the path the app put in EXTRA_OUTPUT, then answers with no data
        // intent.
        jpeg(new File(out.getPath()), color);
        shadowOf(a).receiveResult(c.intent, Activity.RESULT_OK, null);
    }

    /** Taps the add tile, ticks picture `which` in the picker (-1 for none) and goes back. */
    private void pick(PublishDetailActivity form, AdapterView<?> grid, int which) {
        // The add tile is the last one, at count minus one.
        click(tile(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.image));
        ShadowActivity.IntentForResult c = forResult(form, 12345);
        PhotoStoreActivity store = Robolectric.buildActivity(PhotoStoreActivity.class, c.intent).setup().get();
        // A `which` of -1 skips the tick, so the picker returns with nothing new.
        if (which >= 0) ((AdapterView<?>) store.findViewById(R.id.gv_photos)).performItemClick(null, which, 0);
        // Back, not done, ends the picker, and the tile count afterwards shows whether a ticked
        // picture came back.
        store.onBackPressed();
        assertTrue(store.isFinishing());
        shadowOf(form).receiveResult(c.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    /** Back on this screen after the one it started has closed. */
    private static void resume(Activity a) {
        // Calls onResume directly through the instrumentation, without any pause or other
        // lifecycle step.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    private static ShadowActivity.IntentForResult forResult(Activity a, int requestCode) {
        // Robolectric records a for-result start in both queues, so the plain entry is popped too,
        // and a later `next` does not pick up this start.
        ShadowActivity.IntentForResult c = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        // A wrong request code fails here, before the intent is used.
        assertEquals(requestCode, c.requestCode);
        return c;
    }

    private static void jpeg(File f, int color) throws Exception {
        // A 640 by 480 solid colour saved at JPEG quality 90. The JPEG loss is why colour checks
        // go through `near`.
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Sets a field of the seed seller's record in the stub backend, as its own staff would. */
    private static void backend(String field, Object value) throws Exception {
        // Reads the stub's static `current` instance, then its `db` object.
        Object data = field(StubServer.class, null, "current");
        data = field(data.getClass(), data, "db");
        // The write holds the `db` object's monitor, so it does not interleave with other code
        // synchronizing on it.
        synchronized (data) {
            // The first entry in `users` is taken as the seed seller.
            Object seller = ((List<?>) field(data.getClass(), data, "users")).get(0);
            Field f = seller.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(seller, value);
        }
    }

    /** A field of the product the stub backend saved last (no endpoint shows its coordinates). */
    private static Object newestProduct(String field) throws Exception {
        Object data = field(StubServer.class, null, "current");
        data = field(data.getClass(), data, "db");
        synchronized (data) {
            List<?> all = (List<?>) field(data.getClass(), data, "products");
            // The last entry in `products` is the most recent save.
            Object product = all.get(all.size() - 1);
            return field(product.getClass(), product, field);
        }
    }

    /** The value of a field the stub backend keeps to itself. */
    private static Object field(Class<?> c, Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on exactly that class. The owner is null for
        // a static field.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void assertPanel(Activity att, int panel, boolean submit) {
        // Each panel is checked as visible exactly when it is the given one, so only one of the
        // three may show.
        for (int id : new int[]{R.id.weirenzheng, R.id.dengdairenzheng, R.id.yirenzheng}) {
            assertEquals(id == panel, att.findViewById(id).getVisibility() == View.VISIBLE);
        }
        assertEquals(submit, att.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE);
    }

    private static int color(ImageView v) {
        // A drawable that is not a bitmap gives 0, which fails `near` against the expected
        // colours, so a wait keeps polling.
        if (!(v.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The same colour, give or take what JPEG loses. */
    private static boolean near(int a, int b) {
        // Each channel may differ by at most 15, and alpha is ignored. For example, 0xff3c6ed2
        // against a pixel of 0xff406cd0 passes with differences of 4, 2 and 2.
        return Math.abs(Color.red(a) - Color.red(b)) < 16 && Math.abs(Color.green(a) - Color.green(b)) < 16
                && Math.abs(Color.blue(a) - Color.blue(b)) < 16;
    }

    private static View tile(AdapterView<?> grid, int i) {
        // Passing null as the view to reuse has the adapter bind position i without recycling an
        // existing view.
        return grid.getAdapter().getView(i, null, (ViewGroup) grid);
    }

    private static String error(Activity a, int id) {
        // Null when no error is set, so a test can compare the exact message.
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void photoTileOnTheAddTilesViewCanBeDeleted() throws Exception {
        MainActivity main = startApp();
        PhotoStoreActivity store = next(addPhotoAs(main, SELLER, "seller123"), PhotoStoreActivity.class);
        ((AdapterView<?>) store.findViewById(R.id.gv_photos)).performItemClick(null, 1, 0);
        click(find(store.getWindow().getDecorView(), "完成"));
        PublishDetailActivity form = next(store, PublishDetailActivity.class);
        waitFor("the location", () -> "定位失败，请手动选择！".equals(toast()));
        AdapterView<?> grid = (AdapterView<?>) form.findViewById(R.id.mgv_select_img);
        // Tile 1 is the add tile, whose delete icon is hidden.
        View add = tile(grid, 1);
        assertEquals(View.GONE, add.findViewById(R.id.iv_delete).getVisibility());
        // the grid hands the add tile's view back to bind the photo
        View photo = grid.getAdapter().getView(0, add, (ViewGroup) grid);
        // The rebound view must show the delete icon again, so the adapter has to undo the
        // visibility it set for the add tile.
        assertEquals(View.VISIBLE, photo.findViewById(R.id.iv_delete).getVisibility());
        // performClick returns true only when a listener ran. False shows the photo's image kept
        // no click handler from the add tile, and the message describes the failing case.
        assertFalse("a tap on the photo opens the picker", photo.findViewById(R.id.image).performClick());
        click(photo.findViewById(R.id.iv_delete));
        // Deleting through the recycled view removes the photo, leaving only the add tile.
        assertEquals(1, grid.getAdapter().getCount());
    }
}
