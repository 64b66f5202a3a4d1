/*
 * Parses a packet header: ints at offsets 0, 4, 8 and 12 give session, channel, sequence and
 * length, and 32 payload bytes come from offset 16, so the buffer needs 48 bytes, as getHeaderSize
 * returns.
 */
package com.ixrelor.ipcam.lib.stream;

import com.renmenix.easyringv3.util.ByteUtils;

public final class PacketHeader {
  public int sessionId;
  public int channel;
  public int sequence;
  public int length;
  public byte[] payload = new byte[32];
  public boolean complete = false;

  public PacketHeader(byte[] buffer) {
    this.sessionId = ByteUtils.readInt(buffer, 0);
    this.channel = ByteUtils.readInt(buffer, 4);
    this.sequence = ByteUtils.readInt(buffer, 8);
    this.length = ByteUtils.readInt(buffer, 12);
    System.arraycopy(buffer, 16, this.payload, 0, this.payload.length);
  }

  public static int getHeaderSize() {
    return 48;
  }
}
