/*
 * Runs one camera session over the PPCS P2P library. startConnectThread starts a loop that every
 * 2.5 s either rechecks the session or opens a new one through DeviceConnectionManager, posting
 * each change of connectState to the Handler. While playing, a frame thread takes FrameData from a
 * 40-slot queue and hands each frame to the H.264 or H.265 callback by codec, after announcing an
 * output size once. setPlaying and stopPlaying start that thread, or stop it and clear the size;
 * startAudio sets up an AudioTrack once.
 */
package com.ixrelor.ipcam.lib.stream;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.decoder.util.H264Decoder;
import com.lib.icare.adpcm.ADPCMUtil;
import com.p2p.pppp_api.PPCS_APIs;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class IpCamPlayer {

  public int streamType;
  public int maxFrameSize = 512 * 512;
  public String deviceId;
  public String password;
  public String deviceName;
  public boolean audioEnabled;
  public Context context;
  public int videoQuality;
  public AudioTrack audioTrack;
  public boolean audioReady;
  protected Handler handler;
  public int frameWidth;
  public int frameHeight;
  public FrameCallbackH264 h264Callback;
  public FrameCallbackH265 h265Callback;

  protected Thread audioThread;
  protected Thread sendThread;
  protected FramePool frameBufferPool;
  /**
   * Capacity frameQueueSize (40); the frame thread polls it while playing and empties it while
   * paused.
   */
  protected ArrayBlockingQueue<FrameData> frameQueue;
  /**
   * Starts at -1, which differs from the initial connectState of 1, so the first
   * notifyConnectState call always posts a message.
   */
  protected int lastConnectState;
  protected int connectState;

  protected final int commandQueueSize;
  protected ArrayBlockingQueue<CameraCommand> commandQueue;

  private boolean running;

  protected final int frameQueueSize;
  private boolean playing;
  /**
   * outputWidth and outputHeight stay 0x0 until the first frame while playing sets them; while
   * they are 0x0 no frame reaches a callback.
   */
  private int outputWidth;
  private int outputHeight;
  /**
   * Volatile because the frame loop keeps checking it against its own thread while setPlaying and
   * stopPlaying null it from another thread.
   */
  private volatile Thread frameThread;
  private Thread connectThread;
  private ByteBuffer frameBuffer;
  protected final int packetSize;
  private int lastFrameType;
  private H264Decoder decoder;
  public int retryLimit;

  public IpCamPlayer(String did, Handler handler) {
    this.streamType = 0;
    this.maxFrameSize = (512 * 512);

    this.deviceId = "";
    this.deviceName = "";
    this.audioEnabled = false;
    this.videoQuality = 7;
    this.audioTrack = null;
    this.audioReady = false;
    this.handler = null;
    this.frameWidth = 0;
    this.frameHeight = 0;
    this.h265Callback = null;
    this.h264Callback = null;

    this.audioThread = null;
    this.sendThread = null;
    this.frameBufferPool = new FramePool(0);
    this.frameQueueSize = 40;
    this.frameQueue = new ArrayBlockingQueue<FrameData>(this.frameQueueSize);
    this.lastConnectState = -1;
    this.connectState = 1;
    this.commandQueueSize = 20;
    this.commandQueue = new ArrayBlockingQueue<CameraCommand>(this.commandQueueSize);

    this.decoder = null;
    this.running = true;
    this.playing = false;
    this.outputWidth = 0;
    this.outputHeight = 0;
    this.frameThread = null;
    this.connectThread = null;
    this.frameBuffer = null;
    this.packetSize = 256;
    this.retryLimit = 10;

    this.deviceId = did;
    this.handler = handler;
  }

  /**
   * Static and without arguments, so the call does not depend on this player's deviceId or state.
   */
  public static void breakConnection() {
    PPCS_APIs.PPCS_Connect_Break();
  }

  public static void deinitP2P() {
    Log.i("aaaa", "ppcsret:" + PPCS_APIs.PPCS_DeInitialize());
  }

  /**
   * Frames reach a callback only after outputWidth and outputHeight are set, which happens on the
   * first frame while playing with frameWidth and frameHeight both positive; they come from
   * setFrameSize, or from the default that startFrameThread sets when playing starts without one.
   */
  private void dispatchFrame(FrameData frame) {
    if (frame != null) {
      int codecId = frame.header.codecId;
      // Recorded for every non-null frame, including frames that match no branch and are dropped.
      this.lastFrameType = codecId;
      // Codec 4 goes to the H.264 callback, codecs 78 and 3 to the H.265 callback in stream type 1.
      if (codecId == 4) {
        // Once the size is set the frame is sent whatever onFrameChange returns: true sends it
        // here, false falls through to the send below because outputWidth is now positive. E.g.
        // frameWidth 1280, frameHeight 720 and onFrameChange false give an output of 1280x720 and
        // the frame is still sent.
        if ((this.outputWidth == 0) && (this.outputHeight == 0) && this.playing) {
          this.frameBuffer = ByteBuffer.allocateDirect(frame.dataLength);
          this.frameBuffer.put(frame.data, 0, frame.dataLength);
          int frame_w = this.frameWidth;
          int frame_h = this.frameHeight;
          Log.i("test_new_decode", "55555 hhhhhh----frame_w = " + frame_w + "-----frame_h = " + frame_h + "------ret = ");
          if ((frame_w > 0) && (frame_h > 0)) {
            this.outputWidth = frame_w;
            this.outputHeight = frame_h;
            if ((this.h264Callback != null) && (this.h264Callback.onFrameChange(this, frame_w, frame_h))) {
              this.h264Callback.sendRawBuf(this, frame);
              return;
            }
          }
        }
        // Steady state: each frame goes to the callback once a size is set; after playing stops
        // the size is 0x0 again and frames are dropped.
        if ((this.outputWidth > 0) && (this.outputHeight > 0) && (this.h264Callback != null)) {
          this.h264Callback.sendRawBuf(this, frame);
        }
      } else if (((frame.header.codecId == 78) || (frame.header.codecId == 3)) &&
              (this.streamType == 1)) {
        if ((this.outputWidth == 0) && (this.outputHeight == 0) && this.playing) {
          this.frameBuffer = ByteBuffer.allocateDirect(frame.dataLength);
          this.frameBuffer.put(frame.data, 0, frame.dataLength);
          int frame_w = this.frameWidth;
          int frame_h = this.frameHeight;
          Log.i("test_new_decode", "55555 hhhhhh----frame_w = " + frame_w + "-----frame_h = " + frame_h + "------ret = ");
          if ((frame_w > 0) && (frame_h > 0)) {
            this.outputWidth = frame_w;
            this.outputHeight = frame_h;
            if ((this.h265Callback != null) &&
                    (this.h265Callback.onFrameChange(this, frame_w, frame_h))) {
              this.h265Callback.sendRawBuf(this, frame);
              return;
            }
          }
        }
        if ((this.outputWidth > 0) && (this.outputHeight > 0) && (this.h265Callback != null))
          this.h265Callback.sendRawBuf(this, frame);
      }
    }
  }

  /**
   * Posts only when connectState differs from the last posted value, so a state that stays 2
   * across checks is posted once; what carries the ActionData type and obj the ActionData itself.
   */
  private void notifyConnectState() {
    if (this.lastConnectState == this.connectState) {
      return;
    }

    this.lastConnectState = this.connectState;
    ActionData p2p_Action_Data = new ActionData(1, this.deviceId, this.connectState, 0, false, null, null);
    Message message = new Message();
    message.what = p2p_Action_Data.type;
    message.obj = p2p_Action_Data;
    this.handler.sendMessage(message);
    Log.i("aaaa", "p2p_Action_Data.action_Type:" + p2p_Action_Data.type);
  }

  /**
   * Sets up audio only once: after audioReady is set every call returns false. A failed setup
   * returns false with audioReady still false, so a later call tries again. channel is used as the
   * sample rate in Hz.
   */
  protected synchronized boolean startAudio(int channel, int channelNum, int bitWidth, int codec) {
    if (!this.audioReady) {
      // channelNum 1 selects stereo and any other value mono; bitWidth 1 selects 16-bit PCM and
      // any other value 8-bit.
      int audioChannel = (channelNum == 1) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
      int audioFormat = (bitWidth == 1) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
      //创建AudioTrack
      int bufferSize = AudioTrack.getMinBufferSize(channel, audioChannel, audioFormat);
      // getMinBufferSize reports unsupported parameters as ERROR_BAD_VALUE or ERROR, which end
      // setup before any AudioTrack is built.
      if ((bufferSize != AudioTrack.ERROR_BAD_VALUE) && (bufferSize != AudioTrack.ERROR)) {
        try {
          audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, channel, audioChannel, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
          return false;
        }
      } else {
        return false;
      }
      // For codecs 139 and 140 the ADPCM decoder state is reset before playback starts.
      if ((codec == 139) || (codec == 140)) {
        ADPCMUtil.resetDecoder();
      }
      audioTrack.setStereoVolume(1.0F, 1.0F);
      audioTrack.play();
      this.audioReady = true;
      return true;
    }
    return false;
  }

  public int startConnectThread() {
    // Only one connect thread runs; a call while it is alive keeps that thread running and still
    // returns 0.
    this.running = true;
    if ((this.connectThread == null) || (!this.connectThread.isAlive())) {
      this.connectThread = new Thread() {
        public void run() {
          while (IpCamPlayer.this.running) {
            try {
              // State 2 is rechecked, state 3 is left alone, any other state starts a new connection.
              switch (IpCamPlayer.this.connectState) {
                // queryState's result replaces connectState, so any result other than 2 or 3 leads
                // to a new connection on the next pass.
                case 2: {
                  int session_State = DeviceConnectionManager.queryState(IpCamPlayer.this);
                  IpCamPlayer.this.connectState = session_State;

                  IpCamPlayer.this.notifyConnectState();
                  Log.i("aaaa", "sessionCheck:" + IpCamPlayer.this.connectState + "did:" + IpCamPlayer.this.deviceId);
                  break;
                }
                case 3:
                  break;
                // State 1 is posted before the blocking connect call and the result after it, so
                // the handler sees both changes.
                default: {
                  IpCamPlayer.this.connectState = 1;
                  IpCamPlayer.this.notifyConnectState();
                  Log.i("aaaa", "connect start--base_connect:" + IpCamPlayer.this.connectState + "did:" + IpCamPlayer.this.deviceId);

                  int device_States = DeviceConnectionManager.startConnection(IpCamPlayer.this);
                  IpCamPlayer.this.connectState = device_States;
                  IpCamPlayer.this.notifyConnectState();
                  Log.i("aaaa", "connect end:" + device_States + "base_connect:" + IpCamPlayer.this.connectState + "did:" + IpCamPlayer.this.deviceId);
                }
              }
              Thread.sleep(2500L);
            } catch (InterruptedException e) {
              Log.i("aaaa", "强制中断连接线程与sessionCheck:" + IpCamPlayer.this.connectState + "did:" + IpCamPlayer.this.deviceId);
              e.printStackTrace();
            }
          }
          // Clearing the reference lets the next startConnectThread build a new thread.
          IpCamPlayer.this.connectThread = null;
        }
      };
      this.connectThread.start();
    }
    return 0;
  }

  protected void startFrameThread() {
    // Without a size from the screen (reply 2), frames are handed on at 1280x720; the decoder
    // takes the real size from the stream.
    if ((this.frameWidth <= 0) || (this.frameHeight <= 0)) {
      setFrameSize(1280, 720);
    }
    // A new frame thread is made only when none exists or the last has ended, e.g. after
    // setPlaying(false) nulled it.
    if ((this.frameThread == null) || (!this.frameThread.isAlive())) {
      // Frames queued while no frame thread ran are discarded rather than shown later.
      this.frameQueue.clear();
      this.frameThread = new Thread(new Runnable() {
        public void run() {
          // This loop exits once playing stops and this thread is no longer the frame thread.
          while (IpCamPlayer.this.frameThread == Thread.currentThread()) {
            // Paused: the queue is emptied every 50 ms, so frames from before the pause are not
            // shown when playing resumes.
            if (!IpCamPlayer.this.playing) {
              if (IpCamPlayer.this.frameQueue.size() > 0) {
                IpCamPlayer.this.frameQueue.clear();
                Log.i("test_new_decode", "11111 hhhhhh----33333:");
              }
              try {
                Thread.sleep(50);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            } else {
              // One frame per pass with a 5 ms sleep, so at most about 200 frames a second reach
              // dispatchFrame; a faster source fills the 40 slots.
              FrameData fd = IpCamPlayer.this.frameQueue.poll();
              if (fd != null) {
                IpCamPlayer.this.dispatchFrame(fd);
              }
              try {
                Thread.sleep(5);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }
        }
      });
      this.frameThread.start();
    }
  }

  /**
   * State 0 falls into the connect loop's default branch, so its next pass opens a new connection.
   */
  public void resetConnectState() {
    this.connectState = 0;
  }

  public int getStatus() {
    return 0;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setStreamType(int type) {
    this.streamType = type;
  }

  public void setH265Callback(FrameCallbackH265 callback) {
    this.h265Callback = callback;
  }

  public void setH264Callback(FrameCallbackH264 callback) {
    this.h264Callback = callback;
  }

  public void setFrameSize(int width, int height) {
    this.frameWidth = width;
    this.frameHeight = height;
  }

  /**
   * Stopping clears the output size, so the next first frame calls onFrameChange again, and nulls
   * frameThread, ending that thread's loop. Turning playing back on makes a new thread, and the
   * old one exits because it is no longer frameThread.
   */
  public void setPlaying(boolean playing, int streamType) {
    this.playing = playing;
    if (!this.playing) {
      this.outputWidth = 0;
      this.outputHeight = 0;
      this.frameThread = null;
    } else {
      startFrameThread();
    }
  }


  /**
   * Same effect as setPlaying, with keepPlaying as the new playing flag.
   */
  public void stopPlaying(boolean keepPlaying, Handler handler, byte option1, byte option2) {
    this.playing = keepPlaying;
    if (!this.playing) {
      this.outputWidth = 0;
      this.outputHeight = 0;
      Log.i("H265Decoder_136 stop", "out_width:" + this.outputWidth + "out_height" + this.outputHeight);
      this.frameThread = null;
    } else {
      startFrameThread();
    }
  }

  public boolean addCommand(CameraCommand command) {
    if (this.commandQueue == null) {
      return false;
    }
    // ArrayBlockingQueue.add throws IllegalStateException rather than returning false once all 20
    // slots are taken.
    return this.commandQueue.add(command);
  }

  /**
   * The interrupt cuts the 2.5 s sleep short; with running false the loop then ends.
   */
  public void stopConnectThread() {
    this.running = false;
    if (this.connectThread != null) {
      this.connectThread.interrupt();
    }
  }

  public int getConnectState() {
    return this.connectState;
  }

  public int connect(String did, int password) {
    return 0;
  }
}
