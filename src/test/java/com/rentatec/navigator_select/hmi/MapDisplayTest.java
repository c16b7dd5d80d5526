package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;


import android.view.View;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.widget.MapView;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.nk.iface.NK_IViewControl;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu's map over the kernel: the kernel's image, following the position. */
@RunWith(RobolectricTestRunner.class)
public class MapDisplayTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    @Test
    public void mainMenuMapDrawsTheKernelImageAndFollowsThePosition() throws Exception {
        MainMenuActivity menu = GpsPositionTest.mapScreen();
        NaviMapFragment fragment = (NaviMapFragment) menu.getSupportFragmentManager().findFragmentByTag("fragment_tag_map")
                .getChildFragmentManager().findFragmentById(R.id.map_fragment);
        MapView map = MapScreens.drawnMap(fragment);
        assertNotNull(map.getImage());
        assertEquals(map.getWidth(), map.getImage().getWidth());

        // a fix where the stand-in knows no place
        GpsPositionTest.fix(52.4, 13.1, 10);
        NK_IViewControl view = ((NaviApp) menu.getApplication()).getKernel().getDrawingEngine().getViewControl();
        await(() -> view.getPosition() != null && Math.abs(view.getPosition().getLatitude() - 52.4f) <= 1e-4f);
        assertEquals(13.1f, view.getPosition().getLongitude(), 1e-4f);
    }

    @Test
    public void liveTrafficAlertFollowsTheFirstFixes() throws Exception {
        KernelSettingsTest.liveTrafficListed();
        MainMenuActivity menu = GpsPositionTest.mapScreen();
        TextView street = (TextView) menu.findViewById(R.id.bottom_text);
        // the first fix of a first start has no position before it
        GpsPositionTest.fix(52.52508, 13.36950, 10);
        assertEquals("Europaplatz", GpsPositionTest.awaitText(street, "Europaplatz"));
        // 1 km on, the road works on Unter den Linden are near; then 30 km on, no traffic is
        GpsPositionTest.fix(52.51627, 13.37770, 10);
        assertEquals("Pariser Platz", GpsPositionTest.awaitText(street, "Pariser Platz"));
        GpsPositionTest.fix(52.3, 13.1, 10);
        View alert = menu.findViewById(R.id.traffic_alert);
        await(() -> alert.getVisibility() == View.GONE);
    }
}
