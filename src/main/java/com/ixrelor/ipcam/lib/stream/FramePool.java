/*
 * Preallocates FrameData buffers: the constructor makes count frames of 524288 bytes each, frame i
 * getting frameType i, and release clears a frame's keyFrame flag; both methods synchronize on the
 * pool.
 */
package com.ixrelor.ipcam.lib.stream;

public class FramePool {
  private FrameData[] frames = new FrameData[0];
  private int frameCount = 0;

  public FramePool(int count) {
    allocate(count, 524288);
  }

  public synchronized void allocate(int count, int bufSize) {
    this.frames = new FrameData[count];
    this.frameCount = count;
    for (int i = 0; i < count; i++) {
      this.frames[i] = new FrameData(i, bufSize);
      release(this.frames[i]);
    }
  }

  public synchronized void release(FrameData frameInfo) {
    if (frameInfo != null) {
      frameInfo.keyFrame = false;
    }
  }
}
