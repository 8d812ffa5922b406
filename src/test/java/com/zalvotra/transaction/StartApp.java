package com.zalvotra.transaction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvotra.transaction.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: `mvn -q test -Dtest=StartApp`.
 * Starts the stub backend, launches AppStartActivity, lets the splash pass, waits for the home tab to
 * fill, prints what it shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends JobTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        ListView list = (ListView) main.findViewById(R.id.list_main_product);
        waitFor("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ViewGroup banner = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner_main_rotate)).getChildAt(0);
        // the placeholder is a BitmapDrawable, the loaded picture fades in over it
        waitFor("the banner's pictures", () -> banner.getChildCount() > 0
                && !(((ImageView) banner.getChildAt(0)).getDrawable() instanceof BitmapDrawable));
        System.out.println("Showing: " + main.getClass().getSimpleName() + ", home tab, banner of "
                + ((android.support.v4.view.ViewPager) banner).getAdapter().getCount() + " pictures");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + text(row, R.id.tv_user_name) + "  " + text(row, R.id.tv_product_name)
                    + "  " + text(row, R.id.tv_price));
        }
        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the fade starts at the first draw
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png");
    }
}
