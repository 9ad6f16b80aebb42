// The start: Robolectric stands in for the Android device that hosts the app. It launches
// MainActivity against the stand-in publisher's server, waits for the catalogue, prints what the
// screen shows and saves a screenshot to target/kiosk.png.
package com.quanorix.medical.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.adapter.LayoutAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h900dp")
public class KioskStart {

    @Test
    public void start() throws Exception {
        PublisherServer server = PublisherServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View page = null;
            long end = System.currentTimeMillis() + 30000;
            // The catalogue is loaded, parsed and stored in the background; the tabs are then built again.
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                page = shownPage(activity);
                RecyclerView list = page == null ? null : (RecyclerView) page.findViewById(R.id.list);
                if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                        && server.getRequests().contains("/banners/banner.png")) {
                    break;
                }
                Thread.sleep(50);
            }
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            ViewPager pager = (ViewPager) activity.findViewById(R.id.vpKiosk);
            StringBuilder screen = new StringBuilder("Zakładki kiosku:");
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                screen.append(' ').append(pager.getAdapter().getPageTitle(i));
            }
            screen.append("\nDuży podgląd: ").append(text(page, R.id.tvTitle)).append(" | ").append(text(page, R.id.tvPrice));
            screen.append("\n  ").append(text(page, R.id.tvDescriptionTitle1)).append(": ").append(text(page, R.id.tvDescription1));
            LayoutAdapter items = (LayoutAdapter) ((RecyclerView) page.findViewById(R.id.list)).getAdapter();
            screen.append("\nLista:");
            for (int i = 0; i < items.getItemCount(); i++) {
                screen.append("\n  - ").append(items.getItem(i).getName()).append(" (").append(items.getItem(i).getPriceText()).append(')');
            }
            System.out.println(screen);

            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/kiosk.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Zrzut ekranu: target/kiosk.png");
        } finally {
            server.stop();
        }
    }

    private static View shownPage(MainActivity _activity) {
        for (Fragment fragment : _activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static String text(View _page, int _id) {
        return ((TextView) _page.findViewById(_id)).getText().toString();
    }
}
