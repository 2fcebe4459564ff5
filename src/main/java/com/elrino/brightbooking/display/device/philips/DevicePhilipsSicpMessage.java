/*
 * Builds and parses SICP frames laid out as a size byte, control byte, group byte, data bytes and
 * one XOR checksum byte. Create makes an outgoing frame with control 1 and group 0, computing size
 * and checksum, and getBytes lays it out in that order. Parse reads the fields back from received
 * bytes and sets isValid by recomputing the checksum. The text and hex helpers decode the data
 * part for logging.
 */
package com.elrino.brightbooking.display.device.philips;

import java.nio.charset.StandardCharsets;

public class DevicePhilipsSicpMessage {
    private static final Integer HEADER_LENGTH = 3;
    private static final Integer CHECKSUM_LENGTH = 1;

    public byte control;
    public byte group;
    public boolean isValid;
    public byte[] data;
    public int dataSize;
    public int messageSize;
    public byte checksum;

    private DevicePhilipsSicpMessage() {
    }

    private DevicePhilipsSicpMessage(byte control, byte group, byte[] data) {
        this.control = control;
        this.group = group;
        this.data = data;
        this.dataSize = data.length;
        this.messageSize = calculateMessageSize();
        this.checksum = calculateChecksum();
    }

    /**
     * Example: 2 data bytes give 3 + 2 + 1 = 6.
     */
    private int calculateMessageSize() {
        return HEADER_LENGTH + this.dataSize + CHECKSUM_LENGTH;
    }

    /**
     * XOR of the size, control, group and every data byte. Example: size 5, control 1, group 0 and
     * data {0x19} give 5^1^0^0x19 = 0x1D.
     */
    private byte calculateChecksum() {
        byte checksum = (byte) this.messageSize;
        checksum = (byte) (checksum ^ this.control);
        checksum = (byte) (checksum ^ this.group);

        for (byte b : this.data) {
            checksum = (byte) (checksum ^ b);
        }

        return checksum;
    }

    public byte[] getBytes() {
        byte[] result = new byte[this.messageSize];

        byte[] header = {(byte) this.messageSize, this.control, this.group};
        System.arraycopy(header, 0, result, 0, header.length);

        if (this.dataSize >= 0) {
            System.arraycopy(this.data, 0, result, HEADER_LENGTH, this.dataSize);
        }

        // The checksum is always the last byte, at index 3 + dataSize.
        result[HEADER_LENGTH + this.dataSize] = this.checksum;

        return result;
    }

    public boolean hasData() {
        // A single data byte counts as no data. Only the command byte and at least one more byte
        // count.
        return this.data.length > 1;
    }

    /**
     * The client switches on this first data byte to choose how to decode the reply.
     */
    public byte getResponseDataCommand() {
        return this.data[0];
    }

    public String getDataAsHex(boolean skipFirstByte) {
        StringBuilder sb = new StringBuilder(this.data.length * 2);
        for (int i = skipFirstByte ? 1 : 0; i < this.data.length; i++) {
            byte b = this.data[i];
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public String getDataAsUTF8(boolean skipFirstByte) {
        byte[] bytes = new byte[this.data.length - (skipFirstByte ? 1 : 0)];
        System.arraycopy(this.data, skipFirstByte ? 1 : 0, bytes, 0, this.data.length - (skipFirstByte ? 1 : 0));
        String str = new String(bytes, StandardCharsets.UTF_8);
        // Question marks are removed and surrounding whitespace is trimmed.
        return str.replaceAll("\\?", "").trim();
    }

    /**
     * startIndex is inclusive and endIndex exclusive, and both index into data.
     */
    public String getDataAsUTF8(Integer startIndex, Integer endIndex) {
        byte[] bytes = new byte[endIndex - startIndex];
        System.arraycopy(this.data, startIndex, bytes, 0, endIndex - startIndex);
        String str = new String(bytes, StandardCharsets.UTF_8);
        return str.replaceAll("\\?", "").trim();
    }

    public static DevicePhilipsSicpMessage Create(byte[] data) {
        return new DevicePhilipsSicpMessage((byte) 1, (byte) 0, data);
    }

    public static DevicePhilipsSicpMessage Parse(byte[] data) {
        DevicePhilipsSicpMessage message = new DevicePhilipsSicpMessage();
        // Masking with 0xff makes a size byte above 127 read as a positive length.
        message.messageSize = data[0] & 0xff;
        message.control = data[1];
        message.group = data[2];
        // The data length comes only from the size byte, so the input must be at least messageSize
        // bytes long.
        message.dataSize = message.messageSize - HEADER_LENGTH - CHECKSUM_LENGTH;
        message.data = new byte[message.dataSize];

        System.arraycopy(data, HEADER_LENGTH, message.data, 0, message.dataSize);
        message.checksum = data[HEADER_LENGTH + message.dataSize];
        message.isValid = message.checksum == message.calculateChecksum();

        return message;
    }
}
