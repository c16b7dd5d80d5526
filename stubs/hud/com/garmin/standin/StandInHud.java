/*
 * STAND-IN for the Garmin HUD device, which can't be had here. It is not the device: it plays the
 * HUD's side of the link over TCP on 127.0.0.1, the transport that NetworkHdwInterface uses for a HUD
 * simulator ("host:port" in the device address), so that the library's own code runs end to end.
 * It answers the product request, acknowledges every command and takes a firmware update into an
 * erased (0xFF) flash image. Frames follow the library's framing (firmware.Packet,
 * PackageDeserializer): 0x10, id, length, payload, checksum, 0x10 0x03, each 0x10 after the id
 * doubled.
 */
package com.garmin.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class StandInHud implements Closeable {
    private static final int DLE = 0x10, ETX = 0x03, ACK = 0x06, NAK = 0x15, IOP = 0x7B;
    private static final int PRODUCT_REQUEST = 254, PRODUCT_DATA = 255, REGION_STATUS = 0x4A;
    private static final int START_REGION = 75, FIRMWARE_DATA = 36, END_REGION = 45, MODE_GROUP = 0x1556;
    public static final int PRODUCT_NUMBER = 2468, SOFTWARE_VERSION = 412;

    private final ServerSocket server;
    private volatile Socket client;
    private volatile String productName = "GHUD+ SYS";
    private final byte[] image = new byte[4096];
    private volatile boolean updateComplete;

    public StandInHud() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Arrays.fill(image, (byte) 0xFF);
        Thread thread = new Thread(this::acceptLoop, "StandInHud");
        thread.setDaemon(true);
        thread.start();
    }

    /** The address for ClientDevice.setText. */
    public String getAddress() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public boolean isUpdateComplete() {
        return updateComplete;
    }

    public synchronized byte[] getImage(int length) {
        return Arrays.copyOf(image, length);
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (client != null) client.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                client = socket;
                serve(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // connection closed; wait for the next one
            }
        }
    }

    /** Plays the HUD on the given streams, such as those of a Bluetooth socket; returns at their end. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream frame = null;
        int b;
        while ((b = in.read()) >= 0) {
            if (b != DLE) {
                if (frame != null) frame.write(b);
                continue;
            }
            int next = in.read();
            if (next == DLE) {
                if (frame != null) frame.write(DLE);
            } else if (next == ETX) {
                if (frame != null) handle(frame.toByteArray(), out);
                frame = null;
            } else if (next >= 0) {
                frame = new ByteArrayOutputStream();
                frame.write(next);
            }
        }
    }

    /** frame holds id, length, payload and checksum, unescaped */
    private void handle(byte[] frame, OutputStream out) throws IOException {
        int id = frame[0] & 0xFF;
        byte sum = 0;
        for (byte b : frame) sum += b;
        if (sum != 0 || frame.length != (frame[1] & 0xFF) + 3) {
            send(out, NAK, (byte) id);
            return;
        }
        ByteBuffer payload = ByteBuffer.wrap(frame, 2, frame.length - 3).slice().order(ByteOrder.LITTLE_ENDIAN);
        send(out, ACK, (byte) id);
        switch (id) {
            case PRODUCT_REQUEST:
                ByteBuffer data = ByteBuffer.allocate(5 + productName.length()).order(ByteOrder.LITTLE_ENDIAN);
                data.putShort((short) PRODUCT_NUMBER).putShort((short) SOFTWARE_VERSION).put(productName.getBytes("US-ASCII"));
                send(out, PRODUCT_DATA, data.array());
                break;
            case IOP:
                // mode 6 in the mode group restarts the HUD into its firmware updater
                if (payload.getShort(4) == MODE_GROUP && payload.getInt(6) == 6) productName = "GHUD BB2";
                break;
            case START_REGION:
                send(out, REGION_STATUS, (byte) 0, (byte) 0);
                break;
            case FIRMWARE_DATA:
                int offset = payload.getInt(0);
                synchronized (this) {
                    for (int i = 4; i < payload.limit(); i++) image[offset + i - 4] = payload.get(i);
                }
                break;
            case END_REGION:
                updateComplete = true;
                send(out, REGION_STATUS, (byte) 0, (byte) 0);
                break;
            default:
                break;
        }
    }

    private static void send(OutputStream out, int id, byte... payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] body = Arrays.copyOf(new byte[] {(byte) payload.length}, payload.length + 2);
        System.arraycopy(payload, 0, body, 1, payload.length);
        byte checksum = (byte) id;
        for (int i = 0; i <= payload.length; i++) checksum += body[i];
        body[payload.length + 1] = (byte) -checksum;
        frame.write(DLE);
        frame.write(id);
        for (byte b : body) {
            frame.write(b);
            if (b == DLE) frame.write(DLE);
        }
        frame.write(DLE);
        frame.write(ETX);
        out.write(frame.toByteArray());
        out.flush();
    }
}
