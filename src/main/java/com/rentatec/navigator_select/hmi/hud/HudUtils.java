package com.rentatec.navigator_select.hmi.hud;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.garmin.bluetooth.api.BrightnessCommand;
import com.garmin.bluetooth.api.BtCommunicationTestCommand;
import com.garmin.bluetooth.api.GpsSignalCommand;
import com.garmin.bluetooth.api.HudClient;
import com.garmin.guidance.display.DistanceFormatter;
import com.garmin.guidance.display.SpeedCamWarning;
import com.garmin.guidance.display.TargetTime;
import com.garmin.guidance.display.LaneHighlights;
import com.garmin.guidance.display.SchematicView;
import com.garmin.guidance.display.SpeedRange;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.nk.iface.NK_MapStyle;

public class HudUtils {

    public enum HudType {
        BMW_HUD,
        GARMIN_HUD
    }

    /**
     * Hands every object that can be sent to the HUD to the given client.
     *
     * @param libManager - instance of the {@link HudClient}
     */
    public static void registerHudHandlers(HudClient libManager) {
        if (libManager != null) {
            libManager.send(new SchematicView());
            libManager.send(new LaneHighlights());
            libManager.send(new DistanceFormatter());
            libManager.send(new SpeedCamWarning());

            libManager.send(new TargetTime());
            libManager.send(new SpeedRange());
            libManager.send(new GpsSignalCommand());

            libManager.send(new BtCommunicationTestCommand());

        }
    }

    /**
     * Method for quick calling of retrieving brightness current value from sharedPrefs
     *
     * @param context -  the context for get SharedPrefs
     * @param nk_MapStyle - the current map style
     * @return integer value of day/night brightness
     */
    public static int getDimmingLevel(Context context, NK_MapStyle nk_MapStyle) {
        boolean isDayStyle = NK_MapStyle.STYLE_DAY == nk_MapStyle;
        return HudUtils.getPreferences(context).getInt(isDayStyle ? "hud_dimming_day" : "hud_dimming_night",
                context.getResources().getInteger(isDayStyle ? R.integer.hud_dimming_day : R.integer.hud_dimming_night));
    }

    public static SharedPreferences getPreferences(Context context) {
        return (PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Method for quick calling of retrieving current HUD brightness mode from SharedPrefs
     */

    public static boolean isDimmingMode(Context context) {
        SharedPreferences settings = HudUtils.getPreferences(context);
        return settings.getBoolean("dimming_mode", Boolean.TRUE);
    }

    /**
     * checks if Bluetooth is enabled
     *
     * @return TRUE if BT is on; FALSE if BT is off or can't be determined
     */
    public static boolean isBluetoothOn() {
        boolean bluetoothIsOn = false;

        try {
            BluetoothAdapter mainAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mainAdapter != null) {
                bluetoothIsOn = mainAdapter.isEnabled();
            }

        } catch (Exception e) {
            Log.d("HudUtils", "isBlueToothOn", e);
        }

        return bluetoothIsOn;
    }

    /**
     * True while the HUD's last stored connection status (see updateConnectionStatus) is CONNECTED.
     */
    public static boolean isHudConnected(Context context) {
        return getPreferences(context).getInt("hud_status_value", -1) == ConnectionStatus.CONNECTED.ordinal();
    }

    /**
     * checks if Log Recording is enabled
     *
     * @param context the context
     * @return TRUE if log recording is enabled; FALSE if not
     */
    public static boolean isLogRecordingEnabled(Context context) {
        SharedPreferences sPrefs = context.getSharedPreferences("debug_preferences", Context.MODE_PRIVATE);
        return sPrefs.getBoolean("log_recording_enabled", Boolean.FALSE);
    }

    /**
     * check if HUD feature is allowed and currently activated in the menu
     *
     * @return TRUE if HUD is allowed and its menu option enabled; FALSE if not
     */
    public static boolean isHudEnabled(Context context) {
        return (HudUtils.isHudAllowed() &&
                HudUtils.getPreferences(context).getBoolean("use_hud", false));
    }

    /**
     * check if the HUD feature is allowed
     *
     * @return TRUE: HUD feature allowed; FALSE: HUD feature not allowed
     */
    public static boolean isHudAllowed() {
        return !NaviApp.isPedestrian();
    }

    public static void updateConnectionStatus(Context context, ConnectionStatus connectionStatus) {
        Log.d("HudUtils", "HUD+ device connection status: " + connectionStatus);

        if (NaviApp.isHudPlus()) {
            if (connectionStatus == ConnectionStatus.CONNECTED) {
                long timeNow = System.currentTimeMillis();
                if (context != null && HudUtils.getPreferences(context) != null) {
                    HudUtils.getPreferences(context).edit().putLong("hud_latest_device_connected_time_temp", timeNow).apply();
                }
                Log.d("HudUtils", "HUD+ device connected. TEMP Time updated to: " + timeNow);
            }
        }

        if (context != null && HudUtils.getPreferences(context) != null) {
            HudUtils.getPreferences(context).edit().putInt("hud_status_value", connectionStatus.ordinal()).apply();
        }
    }

    /**
     * Sends the brightness setting to the HUD client on a background thread.
     *
     * @param nk_MapStyle the current map style
     */
    public static void requestMapUpdate(final Context context, final HudClient hudClient, final NK_MapStyle nk_MapStyle) {

        new Thread() {
            @Override
            public void run() {
                // Brightness
                if (HudUtils.isDimmingMode(context)) {
                    hudClient.send(new BrightnessCommand());
                } else {
                    hudClient.send(new BrightnessCommand(HudUtils.getDimmingLevel(context, nk_MapStyle)));
                }
                super.run();
            }
        }.start();
    }

    /**
     * Shows a simple dialog.
     *
     * @param context         the context
     * @param handler         the main thread {@link Handler} for posting the dialog
     * @param titleId         the message title
     * @param messageId       the message body
     * @param okButtonLabel   the OK button label or 0, if no OK button
     * @param okCallback      the callback executed on OK button click or null, if no
     *                        callback
     * @param neutralLabel    the second button label or 0, if no second button
     * @param neutralCallback the callback executed on second button click or null,
     *                        if no callback
     */
    public static void showDialog(final Context context, Handler handler, int titleId, int messageId, int okButtonLabel,
                                  final Runnable okCallback, int neutralLabel, final Runnable neutralCallback) {
        if ((context != null) && (handler != null) && (context instanceof Activity) && !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);

            builder.setTitle(titleId);
            builder.setMessage(messageId);
            if (okButtonLabel > 0) {
                builder.setPositiveButton(okButtonLabel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (okCallback != null) {
                            okCallback.run();
                        }
                    }
                });
            }
            if (neutralLabel > 0) {
                builder.setNegativeButton(neutralLabel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (neutralCallback != null) {
                            neutralCallback.run();
                        }
                    }
                });
            }

            final AlertDialog.Builder finalDialogBuilder = builder;
            handler.post(new Runnable() {

                @Override
                public void run() {

                    finalDialogBuilder.show();
                }
            });
        }
    }

    public static String defaultHudTypeName() {
        return String.valueOf(NaviApp.isHudPlus() ? HudType.BMW_HUD.ordinal() : HudType.GARMIN_HUD.ordinal());
    }

    public static HudType getHudType(Context context) {
        SharedPreferences sPrefs = getPreferences(context);
        String defaultValue = defaultHudTypeName();
        int currentHudTypeIndex = 0;
        try {
            currentHudTypeIndex = Integer.parseInt(sPrefs.getString("hud_selector", defaultValue));
        } catch (NumberFormatException e) {
            Log.d("HudUtils", "HUDPlusConnectingActivity onResume parseInt ex : " + e);
        }
        //make sure, that we take that what was selected by user previously and not some garbage
        return (currentHudTypeIndex != HudType.BMW_HUD.ordinal() ? HudType.GARMIN_HUD : HudType.BMW_HUD);
    }
}
