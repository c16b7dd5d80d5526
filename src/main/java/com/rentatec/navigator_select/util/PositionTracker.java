package com.rentatec.navigator_select.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.rentatec.nk.iface.NK_IAutoMapOptions;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_MapAlignment;
import com.rentatec.nk.iface.NK_MapOrientation;
import com.rentatec.nk.iface.NK_MapStyle;
import com.rentatec.nk.iface.NK_RefreshMode;

/**
 * Keeps the map on the current position: the kernel's automatic map alignment and orientation,
 * from the setting "map_display_mode" ("2" north up, otherwise in driving direction; "0" and "3"
 * inclined 3D views, "1" and "2" 2D), and the map
 * style from the setting "night_mode" ("0" the style that the position recommends, "1" always day,
 * "2" always night).
 */
public class PositionTracker {

    /** Inclination of the 3D view in degrees (0 looks straight down). */
    private static final float PERSPECTIVE_ANGLE_3D = 45f;

    private static PositionTracker instance;

    private final NK_INaviKernel kernel;
    private final Context context;
    private int renderMode = -1;
    private int nightMode;

    private PositionTracker(NK_INaviKernel kernel, Context context) {
        this.kernel = kernel;
        this.context = context.getApplicationContext();
        nightMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("night_mode", "0"));
    }

    public static synchronized PositionTracker init(NK_INaviKernel kernel, Context context) {
        if (instance == null || instance.kernel != kernel) {
            instance = new PositionTracker(kernel, context);
        }
        return instance;
    }

    public static synchronized PositionTracker getInstance() {
        return instance;
    }

    public void refreshDisplayMode() {
        String mode = PreferenceManager.getDefaultSharedPreferences(context).getString("map_display_mode", "1");
        options().setMapOrientation("2".equals(mode) ? NK_MapOrientation.ORIENT_NORTH : NK_MapOrientation.ORIENT_COURSE);
        // "0" 3D and "3" panorama are inclined views, "1" and "2" top-down (2D)
        boolean inclined = "0".equals(mode) || "3".equals(mode);
        kernel.getDrawingEngine().getViewControl().setPerspectiveAngle(inclined ? PERSPECTIVE_ANGLE_3D : 0f);
    }

    /**
     * Sets the kernel's refresh mode by ordinal; -1 applies the one set before again. False when the
     * kernel refuses it.
     */
    public boolean setRenderMode(int mode) {
        if (mode >= 0) {
            renderMode = mode;
        }
        NK_RefreshMode[] modes = NK_RefreshMode.values();
        return renderMode < 0 || (renderMode < modes.length && options().setRefreshMode(modes[renderMode]));
    }

    public void setNightMode(int mode) {
        nightMode = mode;
        if (mode != 0) {
            kernel.getDrawingEngine().getDrawingOptions().setMapStyle(mode == 2 ? NK_MapStyle.STYLE_NIGHT : NK_MapStyle.STYLE_DAY);
        }
    }

    /** While the map follows the position, it is moved to the new one. */
    public void updatePosition(NK_IPosition position) {
        NK_MapStyle recommended = nightMode == 0 && position != null ? position.getRecommendedMapStyle() : null;
        if (recommended != null && recommended != kernel.getDrawingEngine().getDrawingOptions().getMapStyle()) {
            kernel.getDrawingEngine().getDrawingOptions().setMapStyle(recommended);
        }
        if (position != null && options().getMapAlignment() != NK_MapAlignment.ALIGN_DISABLED) {
            kernel.getDrawingEngine().getViewControl().setPosition(position.getCoordinates());
            kernel.getDrawingEngine().redraw();
        }
    }

    public void start() {
        options().setMapAlignment(NK_MapAlignment.ALIGN_CENTER);
    }

    private NK_IAutoMapOptions options() {
        return kernel.getDrawingEngine().getAutoMapOptions();
    }
}
