/*
 * Receives an IpCamPlayer's codec 4 frames, plus one onFrameChange call with the output size
 * before the first frame.
 */
package com.ixrelor.ipcam.lib.stream;

public abstract interface FrameCallbackH264 {
  public abstract void sendRawBuf(IpCamPlayer cameraIP, FrameData frameInfo);

  public abstract boolean onFrameChange(IpCamPlayer cameraIP, int frameW, int frameH);
}
