package com.rentatec.navigator_select.hmi;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.rentatec.navigator_select.hmi.widget.MapView;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/** Test helpers for the map screens: Robolectric's window makes no surfaces by itself. */
final class MapScreens {
    private MapScreens() {
    }

    /** The window's surfaces come up, as Android creates them (here no GL renderer starts on them). */
    static void surfacesReady(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfacesReady(((ViewGroup) view).getChildAt(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map view of the fragment, once the kernel has drawn into it. */
    static MapView drawnMap(NaviMapFragment fragment) throws InterruptedException {
        surfacesReady(fragment.getView());
        View map = ((ViewGroup) fragment.getView()).getChildAt(0);
        for (int i = 0; i < 500 && !(map instanceof MapView && ((MapView) map).getImage() != null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            map = ((ViewGroup) fragment.getView()).getChildAt(0);
        }
        return (MapView) map;
    }
}
