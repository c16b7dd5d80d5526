package com.garmin.firmware;

/**
 * Marks the side of the link that turns received bytes into packets.
 */
public interface PacketFrame {
}
