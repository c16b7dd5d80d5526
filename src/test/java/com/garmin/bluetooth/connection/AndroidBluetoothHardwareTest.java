package com.garmin.bluetooth.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.garmin.bluetooth.api.BluetoothHardware;
import com.garmin.bluetooth.api.ClientDevice;
import com.garmin.bluetooth.api.ProductRequestCommand;
import com.garmin.firmware.HudEvents;
import com.garmin.firmware.HudManager;
import com.garmin.standin.StandInHud;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The library's HudManager over the phone's Bluetooth transport, with the stand-in HUD on the socket. */
@RunWith(RobolectricTestRunner.class)
public class AndroidBluetoothHardwareTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final HudEvents events = new HudEvents();

    @Test
    public void theStoredHudConnectsAndAnswers() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // events is both the command listener and the connection listener, so connection and
        // command lines land in one queue and await sees them in arrival order.
        HudManager manager = new HudManager();
        manager.setCommandListener(events);
        BluetoothHardware hardware = HudConfigFactory.getHardware(application);

        manager.start(hardware, events);
        events.await("DEVICE_DISCONNECTED CLIENT_DEVICE_MISSING");
        // Stopped here because calling start on a running manager throws ConnectionStateException,
        // as HudLinkTest checks.
        manager.stop();

        ClientDevice device = new ClientDevice();
        device.setText(ADDRESS);
        hardware.setDevice(device);
        BluetoothSocket socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID());
        ShadowBluetoothSocket link = shadowOf(socket);
        StandInHud hud = new StandInHud();
        Thread hudThread = new Thread(() -> {
            try {
                hud.serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
            } catch (Exception e) {
                // the link closed
            }
        });
        // A daemon thread, so a HUD thread still blocked on the link cannot keep the test JVM
        // alive.
        hudThread.setDaemon(true);
        hudThread.start();

        manager.start(hardware, events);
        events.await("DEVICE_CONNECTED CLIENT_DEVICE_STORED");
        ProductRequestCommand request = new ProductRequestCommand();
        manager.send(request);
        events.await("ProductRequestCommand COMMAND_SEND_OK");
        assertEquals("GHUD+ SYS", request.getProductName());
        manager.stop();
        hud.close();
    }
}
