/*
 * Collects listener callbacks as text lines in a thread-safe queue so tests can wait for them.
 * Status changes and command results become lines, and device found and updated callbacks are
 * ignored. await consumes lines until the wanted one arrives.
 */
package com.garmin.firmware;

import static org.junit.Assert.fail;

import com.garmin.bluetooth.api.ClientDevice;
import com.garmin.bluetooth.api.Command;
import com.garmin.bluetooth.api.CommandListener;
import com.garmin.bluetooth.api.ConnectionListener;
import com.garmin.bluetooth.api.DataCommand;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** What the HUD library reports to its listeners, as "EVENT REASON" or "Command STATUS" lines. */
public class HudEvents extends LinkedBlockingQueue<String> implements ConnectionListener, CommandListener {

    @Override
    public void onStatus(HudEvent event, ConnectionReason reason) {
        add(event + " " + reason);
    }

    @Override
    public void onDeviceFound(ClientDevice device) {
    }

    @Override
    public void onDeviceUpdated(ClientDevice device) {
    }

    @Override
    public void onCommandStatus(Command command, CommandStatus status, DataCommand dataCommand) {
        add(command.getClass().getSimpleName() + " " + status);
    }

    /** Waits until the expected line comes, skipping others. */
    public void await(String expected) throws InterruptedException {
        String event;
        // Each poll waits up to 10 s for the next line. Lines that don't match are removed, so a
        // later await cannot see them, and events must be awaited in the order they arrive.
        while ((event = poll(10, TimeUnit.SECONDS)) != null) {
            if (event.equals(expected)) return;
        }
        fail("no " + expected);
    }
}
