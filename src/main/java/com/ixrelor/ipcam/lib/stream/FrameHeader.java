/*
 * Holds a frame's codec, online count, flag, size and timestamp, filled from an AVFrameHead or
 * from raw bytes: codec short at 0, flag byte 2, count byte 4, timestamp int at 12.
 */
package com.ixrelor.ipcam.lib.stream;

import com.p2p.pppp_api.AVFrameHead;
import com.renmenix.easyringv3.util.ByteUtils;

public class FrameHeader {
  public int codecId = 0;
  public byte onlineNum = 0;
  public byte flag = 0;
  public long dataSize = 0L;
  public long timeStamp = 0L;

  public void fillFromHead(AVFrameHead frame_info) {
    this.codecId = frame_info.getCodecID();
    this.onlineNum = toByte(frame_info.getOnlineNum());
    this.flag = toByte(frame_info.getFlag());
    this.dataSize = frame_info.getDataSize();
    this.timeStamp = frame_info.getTimeStamp();
  }

  public void fillFromBytes(byte[] head, long lenth) {
    this.codecId = ByteUtils.readShort(head, 0);
    this.flag = head[2];
    this.onlineNum = head[4];
    this.timeStamp = ByteUtils.readInt(head, 12);

    // dataSize comes from the length argument, not from the header bytes.
    this.dataSize = lenth;
  }

  /**
   * Keeps only the low 8 bits, e.g. 300 becomes 44.
   */
  private byte toByte(int value) {
    return (byte) value;
  }
}
