package com.garmin.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garmin.bluetooth.api.ClientDevice;
import com.garmin.bluetooth.api.GpsSignalCommand;
import com.garmin.bluetooth.api.ProductRequestCommand;
import com.garmin.bluetooth.exception.ConnectionStateException;
import com.garmin.standin.StandInHud;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The library's HudManager over its TCP transport (NetworkHdwInterface), against the stand-in HUD. */
public class HudLinkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final HudEvents events = new HudEvents();
    private StandInHud hud;
    private NetworkHdwInterface hardware;
    private final HudManager manager = new HudManager();

    @Before
    public void setUp() throws Exception {
        hud = new StandInHud();
        hardware = new NetworkHdwInterface();
        ClientDevice device = new ClientDevice();
        device.setText(hud.getAddress());
        hardware.setDevice(device);
    }

    @After
    public void tearDown() throws Exception {
        manager.stop();
        hud.close();
    }

    @Test
    public void connectsAndTheProductRequestIsAnswered() throws Exception {
        manager.setCommandListener(events);
        manager.start(hardware, events);
        events.await("DEVICE_CONNECTED USER_REQUEST");
        assertTrue(manager.isConnected());

        ProductRequestCommand request = new ProductRequestCommand();
        manager.send(request);
        events.await("ProductRequestCommand COMMAND_SEND_OK");
        assertEquals("GHUD+ SYS", request.getProductName());
        assertEquals(StandInHud.PRODUCT_NUMBER, request.getProductNumber());
        assertEquals(4, request.getSoftwareMajor());
        assertEquals(12, request.getSoftwareMinor());

        // a display command goes in an IOP frame and is acknowledged as such
        manager.send(new GpsSignalCommand());
        // The acknowledgement is awaited first, and await drops non-matching lines. If SEND_OK
        // came before the acknowledgement, the first await would skip it and the second would
        // fail, so this pins their order.
        events.await("GpsSignalCommand COMMAND_RECEIVE_ACKNOWLEDGED");
        events.await("GpsSignalCommand COMMAND_SEND_OK");
    }

    @Test
    public void aCommandEqualToTheOneShownIsNotSentAgain() throws Exception {
        manager.setCommandListener(events);
        manager.start(hardware, events);
        events.await("DEVICE_CONNECTED USER_REQUEST");
        // the scheduler records a sent command before it takes the next one
        manager.send(new GpsSignalCommand());
        manager.send(new ProductRequestCommand());
        events.await("ProductRequestCommand COMMAND_SEND_OK");

        // This command equals the last GpsSignalCommand sent, so no GpsSignalCommand line may
        // appear before the following request's SEND_OK.
        manager.send(new GpsSignalCommand());
        manager.send(new ProductRequestCommand());
        String event;
        // If no line comes within 10 s, poll returns null and calling equals on it throws, failing
        // the test.
        while (!(event = events.poll(10, TimeUnit.SECONDS)).equals("ProductRequestCommand COMMAND_SEND_OK")) {
            assertFalse(event, event.startsWith("GpsSignalCommand"));
        }
    }

    @Test
    public void firmwareIsSentInPacketsAndTheUpdateEnds() throws Exception {
        // three 254-byte chunks, the middle one blank (erased), so it is skipped
        byte[] firmware = new byte[762];
        // i % 101 gives varied bytes; for example, index 600 becomes 95. The fill then overwrites
        // indices 254 to 507, the whole second chunk, with 0xFF.
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i % 101);
        Arrays.fill(firmware, 254, 508, (byte) 0xFF);
        File file = folder.newFile("hud.bin");
        Files.write(file.toPath(), firmware);

        manager.updateFirmware(hardware, events, file.getPath(), null);
        events.await("FIRMWARE_UPDATE_STATUS_CHANGED STARTED");
        events.await("FIRMWARE_UPDATE_STATUS_CHANGED ENDED");
        assertTrue(hud.isUpdateComplete());
        assertArrayEquals(firmware, hud.getImage(firmware.length));
    }

    @Test
    public void refusesToStartTwiceOrWithoutFirmwareFile() {
        manager.start(hardware, events);
        try {
            manager.start(hardware, events);
            fail("started twice");
        } catch (ConnectionStateException expected) {
        }
        manager.stop();
        try {
            // Uses a fresh interface and a file name the temporary folder never created; the
            // update must throw ConnectionStateException rather than start.
            manager.updateFirmware(new NetworkHdwInterface(), events, new File(folder.getRoot(), "none.bin").getPath(), null);
            fail("update without a file");
        } catch (ConnectionStateException expected) {
        }
    }
}
