/*
 * Robolectric test that walks the delivery-address list through add, set-default, edit and delete,
 * then checks that the buy screen offers the default address. The address screen is held by an
 * ActivityController so it can be paused and resumed, which is the point where the list is seen to
 * reload. Rows are built fresh from the adapter for each check, so every assertion reads the
 * adapter's current data.
 */
package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.activity.personal.AddOrEditOwnerAddressAct;
import com.zalvotra.transaction.activity.personal.OwnerAddressAct;
import com.zalvotra.transaction.activity.personal.OwnerInfoAct;
import com.zalvotra.transaction.activity.product.BuyAct;
import com.zalvotra.transaction.activity.product.ProductDetailAct;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J26: delivery addresses. */
public class AddressJobsTest extends JobTestBase {

    /**
     * Builds row i from the adapter with no recycled view, so the row reflects the data at the
     * time of the call.
     */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static boolean isDefault(ListView list, int i) {
        // Tells the default mark apart by the resource that the row's image was created from.
        ImageView img = (ImageView) row(list, i).findViewById(R.id.img);
        return shadowOf(img.getDrawable()).getCreatedFromResId() == R.mipmap.fb_gouxuan;
    }

    @Test
    public void addEditDefaultDeleteAndBuyScreen() {
        MainActivity main = signedIn(BUYER, "buyer123", R.id.ll_personal);
        OwnerInfoAct info = next(main, OwnerInfoAct.class);
        click(info, R.id.ll_user_address);
        ActivityController<OwnerAddressAct> ctl = open(info, OwnerAddressAct.class);
        OwnerAddressAct act = ctl.get();
        ListView list = (ListView) act.findViewById(R.id.list_address);
        waitFor("the seeded address", () -> list.getAdapter().getCount() == 1);
        assertTrue(isDefault(list, 0));

        // add, with the region from the picker
        click(act, R.id.btn_add_address);
        AddOrEditOwnerAddressAct add = next(act, AddOrEditOwnerAddressAct.class);
        type(add, R.id.et_name, "张三");
        type(add, R.id.et_phone, "13900000003");
        type(add, R.id.et_address, "长安街1号");
        click(add, R.id.btn_save);
        // Saving without a region is refused.
        assertEquals("请选择地址", toast());
        click(add, R.id.ll_select_address);
        // Confirms the region dialog without turning any wheel, so the first province, city and
        // district are taken.
        click(lastWindow(), R.id.btn_address_ok);
        assertEquals("北京市 北京市 东城区", text(add, R.id.tv_address));
        click(add, R.id.btn_save);
        waitFor("saved", add::isFinishing);
        assertEquals("添加成功", toast());
        // Pausing and resuming the address screen is what brings the new address into the list.
        ctl.pause().resume();
        waitFor("two addresses", () -> list.getAdapter().getCount() == 2);
        assertEquals("张三", text(row(list, 1), R.id.tv_name));
        assertEquals("北京市 北京市 东城区 长安街1号", text(row(list, 1), R.id.tv_address));
        // A new address does not take the default away from the seeded one.
        assertTrue(isDefault(list, 0) && !isDefault(list, 1));

        // set the new one as default
        assertTrue(row(list, 1).findViewById(R.id.ll_default).performClick());
        // Waits for both the toast and the moved mark, because the list updates only after the
        // request returns.
        waitFor("default set", () -> "成功".equals(toast()) && isDefault(list, 1));
        assertTrue(!isDefault(list, 0));

        // edit it: the form comes prefilled
        assertTrue(row(list, 1).findViewById(R.id.ll_edit).performClick());
        AddOrEditOwnerAddressAct edit = next(act, AddOrEditOwnerAddressAct.class);
        assertEquals("张三", text(edit, R.id.et_name));
        assertEquals("北京市 北京市 东城区", text(edit, R.id.tv_address));
        assertEquals("长安街1号", text(edit, R.id.et_address));
        type(edit, R.id.et_address, "长安街2号");
        click(edit, R.id.btn_save);
        waitFor("edited", edit::isFinishing);
        assertEquals("修改成功！", toast());
        ctl.pause().resume();
        waitFor("edited row", () -> text(row(list, 1), R.id.tv_address).endsWith("长安街2号"));

        // delete the old one: cancel keeps it, confirm removes it
        assertTrue(row(list, 0).findViewById(R.id.ll_delete).performClick());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您是否要删除这条地址？", shadowOf(dialog).getMessage().toString());
        // In this dialog the neutral button cancels and the negative button confirms.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(row(list, 0).findViewById(R.id.ll_delete).performClick());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("deleted", () -> list.getAdapter().getCount() == 1);
        assertEquals("张三", text(row(list, 0), R.id.tv_name));

        // the buy screen offers the default
        click(main, R.id.img_main);
        ListView home = (ListView) main.findViewById(R.id.list_main_product);
        waitFor("the home list", () -> home.getAdapter() != null && home.getAdapter().getCount() == 3);
        // The product's index in the three-item home list; the row is checked by its title before
        // it is opened.
        int bike = 2;
        assertEquals("九成新山地自行车", text(row(home, bike), R.id.tv_product_name));
        home.performItemClick(row(home, bike), bike, 0);
        ProductDetailAct detail = next(main, ProductDetailAct.class);
        waitFor("the product", () -> text(detail, R.id.price).length() > 0);
        click(detail, R.id.btn_bottom_submit);
        BuyAct buy = next(detail, BuyAct.class);
        // After the delete, the edited address is the only one left and the default, so the buy
        // screen shows it along with the name and phone.
        waitFor("the default address", () -> text(buy, R.id.tv_address).equals("北京市 北京市 东城区 长安街2号"));
        assertEquals("张三 13900000003", text(buy, R.id.tv_phone));
    }
}
