package com.ixrelor.ipcam.lib.stream;

import com.tutk.IOTC.Packet;

public final class PacketHeader {
  public int sessionId;
  public int channel;
  public int sequence;
  public int length;
  public byte[] payload = new byte[32];
  public boolean complete = false;

  /**
   * Reads four little-endian ints at offsets 0, 4, 8 and 12, then 32 payload bytes from 16, so
   * buffer needs at least 48 bytes.
   */
  public PacketHeader(byte[] buffer) {
    this.sessionId = Packet.byteArrayToInt_Little(buffer, 0);
    this.channel = Packet.byteArrayToInt_Little(buffer, 4);
    this.sequence = Packet.byteArrayToInt_Little(buffer, 8);
    this.length = Packet.byteArrayToInt_Little(buffer, 12);
    System.arraycopy(buffer, 16, this.payload, 0, this.payload.length);
  }

  public static int getHeaderSize() {
    return 48;
  }
}
