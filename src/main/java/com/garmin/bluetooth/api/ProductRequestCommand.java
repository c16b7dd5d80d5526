/*
 * Sends a request with no payload and reads the reply in parseResponse, which fills in the product
 * number, software version and optional name that the getters return. isEqualTo always returns
 * false, and getPayloadSize reports -1.
 */
package com.garmin.bluetooth.api;

import com.garmin.firmware.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ProductRequestCommand implements Command, DataCommand {
	protected int productNumber;
	protected int softwareVersion;
	protected String productName = null;

	public ProductRequestCommand(){}

	@Override
	public ByteBuffer encode(Packet pkt) {
		pkt.setCommand(this);
		return pkt.build();
	}

	@Override
	public boolean isEqualTo(Command command) {
		return false;
	}

	@Override
	public int getCommandId() {
		return 32;
	}

	@Override
	public String toString() {
		return "[ProductRequestCommand]";
	}

	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public int getGroupId() {
		return 254;
	}

	public boolean hasProductName() {
		return productName != null;
	}

	@Override
	public int getPayloadSize() {
		return -1;
	}

	@Override
	public CommandListener.CommandStatus parseResponse(int payload_id, long payload_checksum, ByteBuffer payload_data) {
		CommandListener.CommandStatus ack;

		if (payload_id == 0xFF) {
			// Both shorts are read little-endian and masked to 0 to 65535; order() also leaves the
			// caller's buffer set to little-endian.
			setProductNumber(payload_data.order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF);
			setSoftwareVersion(payload_data.order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF);
			if (payload_data.remaining() > 1) {
				// Every byte but the last becomes one char of the name, so 6 bytes left give a
				// 5-character name and the final byte is not read.
				int size = payload_data.remaining() - 1;
				char[] name = new char[size];
				int index=0;
				while(payload_data.remaining()>1) {
					name[index] = (char)payload_data.get();
					index++;
				}
				setProductName(new String(name));
			}
			ack = CommandListener.CommandStatus.COMMAND_SEND_OK;
		} else {
			ack = CommandListener.CommandStatus.COMMAND_RECEIVE_FAIL_PARSING_RESPONSE;
		}
		return ack;
	}

	public String getProductName() {
		return productName;
	}

	private void setProductName(String productName) {
		this.productName = productName;
	}

	public int getProductNumber() {
		return productNumber;
	}

	private void setProductNumber(int productNumber) {
		this.productNumber = productNumber;
	}

	/**
	 * Splits the version as major times 100 plus minor, so 250 gives major 2 and minor 50.
	 */
	public int getSoftwareMajor() {
		return softwareVersion / 100;
	}

	public int getSoftwareMinor() {
		return softwareVersion % 100;
	}

	private void setSoftwareVersion(int softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
}
