/*
 * Holds one media frame: a FrameHeader, a payload array sized at construction and an empty
 * FrameBuffer, with frameType from the constructor and channelId starting at -1.
 */
package com.ixrelor.ipcam.lib.stream;

import java.nio.ByteBuffer;

public class FrameData {
  public int frameType;
  public boolean keyFrame;
  public int channelId;
  public FrameHeader header;
  public byte[] data;
  public int dataLength;
  public byte[] extraData;
  public boolean corrupt;
  public FrameBuffer info;

  public FrameData(int frameType, int dataLength) {
    this.frameType = 0;
    this.keyFrame = false;
    this.channelId = 0;

    this.header = null;
    this.data = null;
    this.dataLength = 0;
    this.extraData = null;
    this.corrupt = false;
    this.info = null;

    this.frameType = frameType;
    this.channelId = -1;
    this.header = new FrameHeader();
    // data gets the full requested size while dataLength stays 0; dispatchFrame copies only the
    // first dataLength bytes.
    this.data = new byte[dataLength];
    this.info = new FrameBuffer(0, 0, ByteBuffer.allocateDirect(0));
  }
}
