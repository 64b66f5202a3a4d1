/*
 * Manages one camera connection through the IOTC session and AV client calls. connect and
 * getStatus open and check the session and its AV channel, and the constructor starts two
 * long-lived threads: one sends queued CameraCommand objects, the other polls the AV channel for
 * control replies. Live video is pulled into frameQueue by videoThread (from stopPlaying) or
 * videoRecvThread (from setPlaying and startVideoRecv), and audio is pulled and played through
 * audioTrack by the receive threads from setAudioEnabled or setAudioPlayback. setSpeaking records
 * the microphone and sends it on a separately started AV server channel, and echo cancellation
 * ties the two audio directions together through echoDetected and echoFrameCount. Video frames and
 * decoded audio also feed audioFrameQueue, which the encoder thread from startRecording writes to
 * an MP4 file at the fps that FpsReporter measures each second.
 */
package com.ixrelor.ipcam.lib.stream;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.google.common.primitives.Bytes;
import com.icare.echo.EchoCancel;
import com.lib.icare.adpcm.ADPCMUtil;
import com.lib.icare.mp4.MP4Util;
import com.lib.icare.mp4.Mp4Frame;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;
import com.renmenix.easyringv3.util.ByteUtils;
import com.tutk.IOTC.St_SInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * The worker loops coordinate only through the plain boolean and int fields below, so clearing a
 * flag stops a loop at its next pass, after any blocking receive call has returned.
 */
public class CameraStream extends IpCamPlayer {

	// 通道0
	private final int initialChannel = 0;

	/**
	 * Saved by connect and reused by setPlaying when it opens a second AV client on the same
	 * session.
	 */
	private String password = "";

	// 会话编号
	private int sessionId = -1;
	/**
	 * Handle from IOTC_Get_SessionID; it is kept so a pending or failed connect can be stopped
	 * with IOTC_Connect_Stop_BySID. -1 means no handle.
	 */
	private int connectId = -1;

	// 通道
	public int avChannel = 0;
	/**
	 * AV client index for the main channel. Control sends and receives run only while both this
	 * and sessionId are >= 0.
	 */
	private int avIndex = -1;

	// 服务
	private int[] serviceType = {-1};

	// 状态
	private boolean streaming = false;
	/**
	 * Read by the videoRecvThread loop on every pass; while false the loop throws away its cached
	 * sps and idles.
	 */
	private boolean videoRecvOn = false;

	/**
	 * Thread started by stopPlaying; it reads frames from avIndex.
	 */
	private Thread videoThread = null;
	/**
	 * Thread started by startVideoRecv; it reads frames from decodeAvIndex.
	 */
	private Thread videoRecvThread = null;

	/**
	 * Set by the first startRecording call; after that, later calls only change recordEnabled and
	 * recordPath.
	 */
	private Thread encoderThread = null;

	// 打开和关闭
	private boolean audioRecvOn = false;
	/**
	 * Current audio receive thread. The setAudioEnabled loop also compares itself with this field,
	 * so a replaced thread leaves its loop.
	 */
	private Thread audioRecvThread = null;
	/**
	 * Last teardown thread from setAudioEnabled(false); a new receive thread joins it before it
	 * touches audioTrack again.
	 */
	private Thread audioStopThread = null;
	/**
	 * Loop condition of speakThread.
	 */
	private boolean speaking = false;

	// 编码id
	private int recvCodecId = -1;
	/**
	 * Codec used for talk-back. It stays 0 until sendThread receives a reply of type 0x032B and
	 * reads the int at offset 4; the speak thread picks its recorder and encoder from this value.
	 */
	private int sendCodecId = 0;

	// 对讲
	private int speakChannel = -1;
	/**
	 * AV server index on speakChannel. It stays -1 until the background avServStart call in
	 * setSpeaking returns, and the speak thread waits for that.
	 */
	private int speakAvIndex = -1;
	/**
	 * The speak thread; setSpeaking(true) starts a new one only when none is alive.
	 */
	private Thread speakThread = null;

	// 连接模式
	private int sessionMode = -1;

	// mp4处理
	protected ArrayBlockingQueue<Mp4Frame> audioFrameQueue = new ArrayBlockingQueue<Mp4Frame>(300);

	// 刷新频率
	private int fps = 10;

	// 视频通道
	private int videoAvIndex = -1;
	/**
	 * volatile because the caller of startVideoRecv writes it while videoRecvThread reads it on
	 * every pass.
	 */
	private volatile int decodeAvIndex = -1;

	/**
	 * Loop condition of videoThread; stopPlaying(false) clears it.
	 */
	private boolean receiving = false;

	// 前一个下标
	private int lastFrameNo = -1;
	/**
	 * Consecutive failed frame receives on videoThread; reset to 0 on every successful receive.
	 */
	private int noFrameCount = 0;

	/**
	 * Timestamp of the frame that opened the video gate in videoThread; it is only logged after
	 * that.
	 */
	private long lastITime = 0;
	private long lastPTime = 0;

	/**
	 * Set once the videoRecvThread has been started, so startVideoRecv does not start a second
	 * one.
	 */
	private boolean decoding = false;
	/**
	 * True while the speak thread is reading the microphone; the receive thread then runs voice
	 * detection and echo capture on played audio.
	 */
	private boolean sendingAudio = false;
	// 回音监测使用
	private boolean echoDetected = false;
	/**
	 * Grows by one for each 160-byte played chunk that voice detection flags, and shrinks by two
	 * for each 320-byte block the speak thread passes to EchoCancel.process.
	 */
	private int echoFrameCount = 0;
	EchoCancel echoCanceller = null;

	// mp4
	private boolean mp4Running = false;
	/**
	 * True from a successful initMp4Encoder until closeMp4Encoder; producers queue frames into
	 * audioFrameQueue only while it is set.
	 */
	private boolean mp4Recording = false;
	/**
	 * Recording request flag written by startRecording; the encoder thread also clears it when
	 * encoder setup fails.
	 */
	private boolean recordEnabled = false;
	/**
	 * Output path passed to initMp4Encoder when recording starts.
	 */
	private String recordPath = "";

	// 监视器
	private FpsReporter fpsReporter = null;

	/**
	 * Receives the MP4 init result and the per-second frame, online and bitrate figures.
	 */
	private RealLiveInfoInterface liveInfoListener;

	/**
	 * initSdk runs before any IOTC call; its static flag makes the global initialisation happen
	 * only on the first construction.
	 */
	public CameraStream(String deviceId, Handler pHandler) {
		super(deviceId, pHandler);

		initSdk();
		int[] version = { 1 };
		IOTCAPIs.IOTC_Get_Version(version);
		Log.i("MMMMB", "avVar - " + version[0] + "-------" + formatVersion(version[0]));

		// This thread blocks on commandQueue.take, so commands are sent one at a time in queue
		// order. Each outcome is posted to handler as ActionData type 3, carrying the command's
		// channel and the boolean from sendIoCtrl.
		audioThread = new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						CameraCommand cmd = commandQueue.take();
						boolean result = sendIoCtrl(cmd);
						if (handler != null) {
							ActionData data = new ActionData(3, deviceId, 0, cmd.channel,
									result, null, null);
							Message m = new Message();
							m.what = data.type;
							m.obj = data;
							handler.sendMessage(m);
						}
					} catch (InterruptedException e) {
						// An interrupt is the only way out of this loop. Other exceptions are
						// swallowed, so one failing command does not stop later ones.
						return;
					} catch (Exception e) {
					}
				}
			}
		};
		audioThread.start();

		// Polls control replies on the main channel while a session and AV client exist. Each
		// reply is copied to its exact length and posted as ActionData type 4 together with its
		// type.
		sendThread = new Thread() {
			public void run() {
				int[] type = new int[1];
				byte[] data = new byte[1024];
				while (true) {
					try {
						if (sessionId >= 0 && avIndex >= 0) {
							Arrays.fill(type, 0);
							Arrays.fill(data, (byte) 0);
							int result = AVAPIs.avRecvIOCtrl(avIndex, type, data, 1024, 0);
							if (result >= 0) {
								byte[] temp = new byte[result];
								System.arraycopy(data, 0, temp, 0, result);
								// Replies of this type change the talk-back codec; the first int
								// of the payload is read and not used.
								if (type[0] == 0x032B) {
									ByteUtils.readInt(temp, 0);
									int nCodecIdBi = ByteUtils.readInt(temp, 4);
									sendCodecId = nCodecIdBi;
								}

								if (handler != null) {
									IntBytePair bytePair = new IntBytePair(new int[]{type[0]}, temp);
									ActionData actionData = new ActionData(4, deviceId, 0, 0,
											false, bytePair, null);
									Message m = new Message();
									m.what = actionData.type;
									m.obj = actionData;
									handler.sendMessage(m);
								}
							}
						}
						// The sleep also runs while disconnected, so the thread waits for connect
						// without spinning.
						Thread.sleep(150);
					} catch (InterruptedException e) {
						// Released (DeviceConnectionManager.releaseAll): the command sender ends too.
						audioThread.interrupt();
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		sendThread.start();
	}

	private String formatVersion(long v) {
		long l1 = v >> 24 & 0xff;
		long l2 = v >> 16 & 0xff;
		long l3 = v >> 8 & 0xff;
		long l4 = v >> 0 & 0xff;
		return String.format("%d.%d.%d.%d", l1, l2, l3, l4);
	}
	
	/**
	 * Adds the current second of the minute times 1000 to the epoch time in seconds.
	 */
	private static long getTimeSeed() {
        Calendar calendar = Calendar.getInstance();
        long timeSeed = calendar.get(Calendar.SECOND) * 1000 + calendar.getTimeInMillis() / 1000;
        return timeSeed;
    }

	/**
	 * 静态单例 唯一一个IOTC_Initialize2接口
	 */
	private static boolean sdkInitialized = false;
	/**
	 * The static flag makes IOTC_Initialize2 and avInitialize(32) run only on the first call;
	 * later calls return 0. The seed stays in 10000..19999 while the time seed is positive, for
	 * example a time seed of 1234567 gives 10000 + 4567 = 14567.
	 */
	public static int initSdk() {
		if (!sdkInitialized) {
			sdkInitialized = true;
			int seed = (int) (10000 + getTimeSeed() % 10000);
			int iInitResult = IOTCAPIs.IOTC_Initialize2(seed);
			AVAPIs.avInitialize(32);
			return iInitResult;
		}
		return 0;
	}

	/**
	 * 发送一条排队的指令
	 */
	private synchronized boolean sendIoCtrl(CameraCommand cmd) {
		// synchronized, so calls from the command thread and direct calls from the audio and
		// talk-back methods take turns on this instance. The result is true only when session and
		// AV client are valid and avSendIOCtrl returns >= 0.
		boolean ret = false;
		int result = -1;
		if (sessionId >= 0 && avIndex >= 0) {
			int ioCtrlType = cmd.ioType;
			byte[] dataBuffer = cmd.data;
			result = AVAPIs.avSendIOCtrl(avIndex, ioCtrlType, dataBuffer, dataBuffer.length);
			ret = true;
		}
		return (result >= 0) ? ret : false;
	}

	/**
	 * Each step runs only if it has not already succeeded, so repeated calls resume the attempt:
	 * first the session, then the AV client. Returns 2 when both are valid, 3 when avClientStart2
	 * returned -20009, and 0 otherwise, after dropping the session handle.
	 */
	@Override
	public int connect(String pw, int serviceType) {

		this.password = pw;

		// 相机
		if (sessionId < 0) {
			connectId = IOTCAPIs.IOTC_Get_SessionID();
			if (connectId < 0) {
				connectState = 0;
				return this.connectState;
			}

			sessionId = IOTCAPIs.IOTC_Connect_ByUID_Parallel(deviceId, connectId);
			Log.i("MMMMB", "m_sid = " + sessionId);
		}

		// 唤醒
		if (sessionId == -64) {
			IOTCAPIs.IOTC_WakeUp_WakeDevice(deviceId);
		}

		// 通道
		if (sessionId >= 0 && avIndex < 0) {
			int[] resend = { 0 };
			Log.i("MMMMB", "m_service = " + this.serviceType[0] + "---nAvResend = " + resend + "----m_AVChannel = " + avChannel);

			avIndex = AVAPIs.avClientStart2(sessionId, "admin", this.password, 30, this.serviceType, avChannel, resend);

			// These results close the AV client, the session and the connect handle, so the next
			// connect builds a new session instead of retrying the AV client on this one.
			if (avIndex == -20015 || avIndex == -20016 || avIndex == -23 || avIndex == -22 || avIndex == -20011 || avIndex == -20002) {
				AVAPIs.avClientExit(sessionId, 0);
				IOTCAPIs.IOTC_Session_Close(sessionId);
				sessionId = -1;
				IOTCAPIs.IOTC_Connect_Stop_BySID(connectId);
				connectId = -1;
			}
		}

		if (sessionId >= 0 && avIndex >= 0) {
			// Clears buffered video so playback starts from fresh data.
			AVAPIs.avClientCleanVideoBuf(avIndex);
			connectState = 2;
		} else if (avIndex == -20009) {
			connectState = 3;
		} else {
			connectState = 0;
			sessionId = -1;
			IOTCAPIs.IOTC_Connect_Stop_BySID(connectId);
			connectId = -1;
		}

		return connectState;
	}

	/**
	 * Tears down from the inside out: the AV client first (or avClientExit when there is none),
	 * then the session, or the pending connect when there is no session. Always leaves
	 * connectState at 0.
	 */
	@Override
	public void resetConnectState() {
		if (avIndex >= 0) {
			AVAPIs.avClientStop(avIndex);
			avIndex = -1;
		} else {
			AVAPIs.avClientExit(sessionId, 0);
		}

		if (sessionId >= 0) {
			IOTCAPIs.IOTC_Session_Close(sessionId);
			sessionId = -1;
		} else {
			IOTCAPIs.IOTC_Connect_Stop_BySID(connectId);
			connectId = -1;
		}

		connectState = 0;
	}

	/**
	 * IOTC_Session_Check also fills the connection mode, saved in sessionMode; a negative result
	 * tears everything down through resetConnectState and reports 0.
	 */
	@Override
	public int getStatus() {
		int ret = 0;
		St_SInfo stSInfo = new St_SInfo();
		ret = IOTCAPIs.IOTC_Session_Check(sessionId, stSInfo);
		sessionMode = stSInfo.Mode;
		if (ret >= 0) {
			connectState = 2;
		} else {
			resetConnectState();
		}
		return connectState;
	}

	/***************** 启动预监 *********************/

	public void startVideoRecv(boolean vrOn, final int pVideoIndex) {
		// With vrOn true the reader switches to pVideoIndex and message 40 is posted with
		// maxFrameSize; the thread itself is started only on the first call.
		this.videoRecvOn = vrOn;
		if (vrOn) {
			decodeAvIndex = pVideoIndex;
			// MaxFrameSize
			HandlerUtil.post(40, maxFrameSize);
		}

		if (!decoding) {
			if (videoRecvThread == null || !videoRecvThread.isAlive()) {
				decoding = true;
				videoRecvThread = new Thread() {
					public void run() {

						int[] frmSize = new int[1];
						int[] frmNo = new int[1];
						byte[] frameInfo = new byte[24];
						int[] outBufSize = new int[1];
						int[] outFServId = new int[1];
						byte[] sps = new byte[20];
						byte[] sps2 = new byte[20];
						int spsLength = 0;
						boolean isGetIdrFrame = false;

						while (decoding) {

							if (videoRecvOn) {
								// A new 256 KiB buffer for each frame, because the FrameData
								// object itself goes into frameQueue.
								FrameData frame = new FrameData(0, 256 * 1024);

								int res = AVAPIs.avRecvFrameData2(decodeAvIndex, frame.data, frame.data.length, frmSize, frmNo,
										frameInfo, 24, outBufSize, outFServId);
								if (res >= 0) {
									// Frames are held back until the stream is primed with an sps,
									// marked by the low five bits of byte 4 being 7.
									if (!isGetIdrFrame) {
										// A large frame primes the stream if it carries the sps
										// marker itself, or if a cached sps fits in front of it.
										if (res > 50) {
											byte[] psBuf = new byte[50];
											System.arraycopy(frame.data, 0, psBuf, 0, 50);
											String psStr = Arrays.toString(psBuf);
											if ((psBuf[4] & 0x1f) == 7) {
												// 7 sps
												isGetIdrFrame = true;
											} else {
												String spsStr = Arrays.toString(sps);
												String sps2Str = Arrays.toString(sps2);
												// 缓存的sps放到第一帧前面
												if ((sps[4] & 0x1f) == 7 && spsLength + res <= frame.data.length) {
													byte[] tempFrame = new byte[res];
													byte[] spsFrame = new byte[spsLength];
													System.arraycopy(sps, 0, spsFrame, 0, spsLength);
													System.arraycopy(sps2, 0, spsFrame, spsLength, 0);
													System.arraycopy(frame.data, 0, tempFrame, 0, res);

													System.arraycopy(spsFrame, 0, frame.data, 0, spsFrame.length);
													System.arraycopy(tempFrame, 0, frame.data, spsFrame.length,
															res);
													res += spsFrame.length;
													isGetIdrFrame = true;
												}
											}
										} else {
											// Frames of up to 50 bytes that carry the marker are
											// cached as the sps. The array grows when needed, and
											// res > 4 keeps index 4 in range.
											byte[] psBuf = new byte[res];
											System.arraycopy(frame.data, 0, psBuf, 0, res);
											String psStr = Arrays.toString(psBuf);
											if (res > 4 && (psBuf[4] & 0x1f) == 7) {
												// 7 sps
												if (res > sps.length) {
													sps = new byte[res];
												}
												System.arraycopy(psBuf, 0, sps, 0, res);
												spsLength = res;
											}
										}
									}

									// Once primed, every frame is queued with its header parsed
									// from the 24-byte frameInfo.
									if (isGetIdrFrame) {
										frame.dataLength = res;
										frame.header.fillFromBytes(frameInfo, res);
										frame.channelId = 0;
										frameQueue.offer(frame);
									}

								} else {
									// A failed receive backs off 100 ms before the next try.
									try {
										// 100ms
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							} else {
								// 300ms
								sps = new byte[20];
								sps2 = new byte[20];
								try {
								Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								spsLength = 0;
								isGetIdrFrame = false;
							}

						}// end of while

					}
				};
				videoRecvThread.start();
			}
		}
	}

	/**
	 * Mode saved by the last getStatus call; -1 before the first one.
	 */
	public int getSessionMode() {
		return sessionMode;
	}

	/**
	 * Pauses or resumes videoRecvThread without changing the index it reads from.
	 */
	public void setStreamEnabled(boolean enabled) {
		videoRecvOn = enabled;
	}

	public void setLiveInfoListener(RealLiveInfoInterface listener) {
		liveInfoListener = listener;
	}

	// 查看视频总开关
	@Override
	public void setPlaying(boolean playing, int channel) {
		// With playing true and a valid session, opens a second AV client on the given channel and
		// feeds it to startVideoRecv. In every other case the reader is paused and videoAvIndex is
		// stopped and exited.
		super.setPlaying(playing, channel);
		streaming = playing;

		if (playing) {
			// 直播
			if (sessionId >= 0 && channel >= 0) {
				int[] resend = { 0 };
				// Each such call starts a new AV client and a new polling thread; the streaming
				// flag is what ends those threads.
				videoAvIndex = AVAPIs.avClientStart2(sessionId, "admin", password, 30, serviceType, channel, resend);
				startVideoRecv(true, videoAvIndex);

				// Polls control replies on videoAvIndex every 500 ms while streaming and posts
				// them as ActionData type 4, like sendThread does for the main channel.
				Thread thread = new Thread() {
					@Override
					public void run() {
						int[] ioType = new int[1];
						byte[] ioBytes = new byte[1024];
						while (streaming) {
							try {
								if (sessionId >= 0 && videoAvIndex >= 0) {
									Arrays.fill(ioType, 0);
									Arrays.fill(ioBytes, (byte) 0);
									int result = AVAPIs.avRecvIOCtrl(videoAvIndex, ioType, ioBytes, 1024, 0);
									if (result >= 0) {
										byte[] temp = new byte[result];
										System.arraycopy(ioBytes, 0, temp, 0, result);
										if (handler != null) {
											IntBytePair bytePair = new IntBytePair(new int[]{ioType[0]}, temp);
											ActionData actionData = new ActionData(4, deviceId, 0,
													0, false, bytePair, null);
											Message m = new Message();
											m.what = actionData.type;
											m.obj = actionData;
											handler.sendMessage(m);
										}
									}
								}
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				thread.start();
			} else {
				// 关闭
				startVideoRecv(false, videoAvIndex);
				AVAPIs.avClientStop(videoAvIndex);
				AVAPIs.avClientExit(sessionId, videoAvIndex);
				videoAvIndex = -1;
			}
		} else {
			// 关闭
			startVideoRecv(false, videoAvIndex);
			AVAPIs.avClientStop(videoAvIndex);
			AVAPIs.avClientExit(sessionId, videoAvIndex);
			videoAvIndex = -1;
		}// end of if
	}

	// 开启关闭音频

	public void setAudioEnabled(boolean enabled) {
		// Disabling runs teardown on a thread. Enabling presets echoDetected and clears the client
		// audio buffer, then starts a receive thread if one is needed.
		audioRecvOn = enabled;
		if (!enabled) {
			audioReady = false;
			// Captured before any new receive thread replaces audioRecvThread, so the stop thread
			// waits for the old loop, which writes to audioTrack, before releasing the track.
			final Thread writer = audioRecvThread;
			Thread thread = new Thread() {
				@Override
				public void run() {
					// Command 769 is sent for avIndex before teardown, paired with the 768 sent
					// when a receive thread starts.
					CameraCommand checkStreamChannelReq = new CameraCommand(deviceId, 1003, 769,
							AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(avIndex));
					sendIoCtrl(checkStreamChannelReq);
					try {
						if (writer != null) {
							writer.join();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (audioTrack != null) {
						try {
							audioTrack.stop();
							audioTrack.release();
							audioTrack = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			audioStopThread = thread;
			thread.start();
		} else if (enabled) {
			// Starting true means the speak thread runs its echo and noise path from the first
			// block.
			echoDetected = true;
			AVAPIs.avClientCleanAudioBuf(avIndex);
		}

		if (audioRecvOn) {
			// A new thread is also created while a stop thread is still running, so a quick
			// off-then-on does not lose audio; the new thread joins that stopper first.
			if (audioRecvThread == null || !audioRecvThread.isAlive()
					|| (audioStopThread != null && audioStopThread.isAlive())) {
				final Thread stopper = audioStopThread;
				audioRecvThread = new Thread() {
					@Override
					public void run() {
						try {
							if (stopper != null) {
								stopper.join();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						CameraCommand getStreamCtrlCmd = new CameraCommand(deviceId, 1003, 768,
								AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(avIndex));
						sendIoCtrl(getStreamCtrlCmd);

						byte[] frameBytes = new byte[1280];
						byte[] frameInfo = new byte[24];
						int[] frameVersion = new int[1];
						byte[] pcmData = new byte[1024];
						byte[] pcmDate = new byte[160];

						List<Byte> pcmArrayList = new ArrayList<Byte>();
						int pcmSize = 0;
						boolean firstAudio = true;
						boolean echoOpened = false;

						int captureTime = 0;
						int nReadBytes = 0;

						byte[] proPcmData = null;

						// Comparing with audioRecvThread lets an older thread leave even when
						// audioRecvOn has already been set back to true for its replacement.
						while (audioRecvOn && audioRecvThread == this) {
							int audioFrameSize = AVAPIs.avRecvAudioData(avIndex, frameBytes, 1280, frameInfo, 24,
									frameVersion);

							if (audioFrameSize > 0) {
								byte[] frameBuf = new byte[audioFrameSize];
								System.arraycopy(frameBytes, 0, frameBuf, 0, audioFrameSize);
								AVFrame avFrame = new AVFrame(frameVersion[0], (byte) 0, frameInfo, frameBuf,
										audioFrameSize);
								short codecId = avFrame.getCodecId();
								recvCodecId = codecId;
								// The first frame with one of these codec ids creates an 8000 Hz
								// track. If creation fails, the loop ends and no audio plays until
								// the next enable.
								if (firstAudio && !audioReady && (codecId == 142
										|| codecId == 141 || codecId == 139
										|| codecId == 140 || codecId == 143
										|| codecId == 138 || codecId == 137)) {
									int samplerate = AVFrame.getSamplerate(avFrame.getFlags());
									int bitwidth = avFrame.getFlags() & 0x02;
									int stream = avFrame.getFlags() & 0x01;

									audioTrack = EchoCancel.createAudioTrack(8000, 4, 2, 640);
									Log.i("SYSEchoCancel", "base_AudioTrack:" + audioTrack);

									if (audioTrack == null)
										break;

									audioTrack.play();
									EchoCancel.setplayertospeaker(context);
									echoOpened = true;
									firstAudio = false;
								}
								// 自动识别 解码
								if (codecId == 138) {
									nReadBytes = MP4Util.decodeG711A(pcmData, audioFrameSize * 2, frameBytes, audioFrameSize);
									proPcmData = new byte[nReadBytes];
									System.arraycopy(pcmData, 0, proPcmData, 0, nReadBytes);

									if (sendingAudio) {
										int i = 0;
										// While talking, the decoded PCM is played in 160-byte
										// chunks with voice detection on each. For example 640
										// bytes give chunks at 0, 160, 320 and 480, and a tail
										// shorter than 160 bytes is not written.
										for (; nReadBytes >= 160; nReadBytes -= 160) {
											int index = i * 160;
											int ret = EchoCancel.vad(Arrays.copyOfRange(proPcmData, index, index + 160),
													160);
											if (ret == 1) {
												captureTime++;
												byte[] captureData = new byte[160];
												System.arraycopy(proPcmData, index, captureData, 0, 160);
												EchoCancel.capture(captureData, 160);
												audioTrack.write(proPcmData, index, 160);
												echoDetected = true;
												echoFrameCount++;
												Log.i("nReadBytes", "echoframe：" + echoFrameCount + "--capturetime:--" + captureTime);
											} else {
												audioTrack.write(proPcmData, index, 160);
											}
											i++;
										}
									} else {
										audioTrack.write(proPcmData, 0, proPcmData.length);
									}

									// Decoded PCM is queued as type 1 for the MP4 audio encoder.
									if (mp4Recording) {
										Mp4Frame frame = new Mp4Frame();
										frame.data = proPcmData;
										frame.type = 1;
										audioFrameQueue.offer(frame);
									}
								} else if (codecId == 140) {
									List<Byte> beatSplit = Bytes.asList(frameBuf);
									pcmArrayList.addAll(beatSplit);
									pcmSize = pcmArrayList.size();
									while (pcmSize >= 320) {
										List<Byte> beatSplit2 = null;
										// subList is a view, so clearing it below removes the 320
										// bytes from pcmArrayList. For example 500 collected bytes
										// give one block and leave 180.
										beatSplit2 = pcmArrayList.subList(0, 320);
										proPcmData = Bytes.toArray(beatSplit2);
										if (sendingAudio) {
											int i = 0;
											for (int left = 320; left >= 160; left -= 160) {
												int index = i * 160;
												int ret = EchoCancel.vad(Arrays.copyOfRange(proPcmData, index,
														index + 160), 160);
												if (ret == 1) {
													captureTime++;
													byte[] captureData = new byte[160];
													System.arraycopy(proPcmData, index, captureData, 0, 160);
													EchoCancel.capture(captureData, 160);
													audioTrack.write(proPcmData, index, 160);
													echoDetected = true;
													echoFrameCount++;
													Log.i("nReadBytes", "echoframe：" + echoFrameCount + "--capturetime:--" + captureTime);
												} else {
													audioTrack.write(proPcmData, index, 160);
												}
												i++;
											}
										} else {
											audioTrack.write(proPcmData, 0, 320);
										}
										beatSplit2.clear();
										pcmSize = pcmArrayList.size();
									}
								}
							} else {
								try {
									Thread.sleep(5);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						// Only the current receive thread clears echoDetected, so a replaced
						// thread cannot switch echo handling off for its successor.
						if (audioRecvThread == this) {
							echoDetected = false;
						}
					}
				};
				audioRecvThread.start();
				return;
			}
		}
		audioRecvOn = false;
	}

	/**
	 * Same receive-and-play flow as setAudioEnabled but on videoAvIndex, without echo handling;
	 * the track is set up by startAudio, and the stop thread does not wait for the receive loop.
	 */
	public void setAudioPlayback(boolean enabled) {
		audioRecvOn = enabled;
		if (!enabled) {
			audioReady = false;
			Thread thread = new Thread() {
				@Override
				public void run() {
					CameraCommand checkStreamChannelReq = new CameraCommand(deviceId, 1003, 769,
							AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(videoAvIndex));
					sendIoCtrl(checkStreamChannelReq);
					try {
						if (audioTrack != null) {
							Log.i("stop_test", "22222-------");
							audioTrack.stop();
							audioTrack.release();
							audioTrack = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("stop_test", "22222-------bbbbbb = " + e.getLocalizedMessage());
					}
				}
			};
			thread.start();
		} else if (enabled) {
			AVAPIs.avClientCleanAudioBuf(videoAvIndex);
		}
		if (audioRecvOn) {
			if (audioRecvThread == null || !audioRecvThread.isAlive()) {
				audioRecvThread = new Thread() {
					@Override
					public void run() {
						CameraCommand getStreamCtrlCmd = new CameraCommand(deviceId, 1003, 768,
								AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(videoAvIndex));
						sendIoCtrl(getStreamCtrlCmd);
						byte[] frameBytes = new byte[1280];
						byte[] frameInfo = new byte[24];
						int[] frameVersion = new int[1];
						byte[] pcmData = new byte[1024];
						int nReadBytes = 0;

						boolean firstAudio = true;
						while (audioRecvOn) {
							int audioFrameSize = AVAPIs.avRecvAudioData(videoAvIndex, frameBytes, 1280, frameInfo, 24,
									frameVersion);
							if (audioFrameSize > 0) {
								byte[] frameBuf = new byte[audioFrameSize];
								System.arraycopy(frameBytes, 0, frameBuf, 0, audioFrameSize);
								AVFrame avFrame = new AVFrame(frameVersion[0], (byte) 0, frameInfo, frameBuf,
										audioFrameSize);
								short codecId = avFrame.getCodecId();
								recvCodecId = codecId;
								if (firstAudio && !audioReady && (codecId == 142
										|| codecId == 141 || codecId == 139
										|| codecId == 140 || codecId == 143
										|| codecId == 138 || codecId == 137)) {
									int samplerate = AVFrame.getSamplerate(avFrame.getFlags());
									// Flags bit 1 becomes 0 or 1 and bit 0 is the stream value;
									// for example flags 0x03 give bitwidth 1 and stream 1.
									int bitwidth = (avFrame.getFlags() & 0x02) / 2;
									int stream = avFrame.getFlags() & 0x01;
									// If startAudio fails, the thread ends.
									boolean ok = startAudio(samplerate, stream, bitwidth, codecId);
									if (ok) {
										firstAudio = false;
									} else {
										break;
									}
								}

								// Only codec 138 frames reach audioTrack here.
								if (codecId == 138) {
									nReadBytes = MP4Util.decodeG711A(pcmData, audioFrameSize * 2, frameBytes, audioFrameSize);
									audioTrack.write(pcmData, 0, nReadBytes);
								}

							} else {
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				};
				audioRecvThread.start();
				return;
			}
		}
		audioRecvOn = false;
	}

	// 停看视频总开关 控制videoThread
	@Override
	public void stopPlaying(boolean playing, Handler tipHander, byte bufferStart, byte bufferEnd) {
		// With playing true, message 40 is posted, command 511 is sent for channel 0, and the
		// video gate and frame counters are reset; with false, videoThread and FpsReporter are
		// told to stop.
		super.stopPlaying(playing, tipHander, bufferStart, bufferEnd);
		streaming = playing;

		if (playing) {
			HandlerUtil.post(40, maxFrameSize);
			CameraCommand closeChannelReq = new CameraCommand(deviceId, 1001, 511, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(0));
			sendIoCtrl(closeChannelReq);
			audioEnabled = false;

			lastFrameNo = -1;
			noFrameCount = 0;
			lastITime = -1;
			lastPTime = -1;
		} else {
			receiving = false;
			noFrameCount = 0;
			lastITime = -1;
			lastPTime = -1;
			// The reporter leaves its loop at its next one-second wake-up.
			if (fpsReporter != null) {
				try {
					fpsReporter.stopCounting();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Joins any previous videoThread first, so two readers never pull from avIndex at once.
		if (playing && !receiving) {
			if (videoThread != null) {
				try {
					videoThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (videoThread == null || !videoThread.isAlive()) {
				receiving = true;
				videoThread = new Thread() {
					public void run() {

						int[] frmSize = new int[1];
						int[] frmNo = new int[1];
						byte[] frameInfo = new byte[24];
						int[] outBufSize = new int[1];
						int[] outFServId = new int[1];

						while (receiving) {
							FrameData frame = new FrameData(0, 256 * 1024);

							int res = AVAPIs.avRecvFrameData2(avIndex, frame.data, frame.data.length, frmSize, frmNo,
									frameInfo, 24, outBufSize, outFServId);
							if (res >= 0) {
								noFrameCount = 0;

								frame.header.fillFromBytes(frameInfo, res);

								// Tracks the frame sequence; for example lastFrameNo 10 and a next
								// value of 11 give 11, while 15 logs the gap and jumps to 15.
								if (lastFrameNo + 1 != outFServId[0]) {
									Log.i("test_new_decode2", "lastframeNO = " + lastFrameNo + " pFrmNo:" + outFServId[0]);
									lastFrameNo = outFServId[0];
								} else {
									lastFrameNo++;
								}
								// Frames are dropped until one with header.flag 1 arrives.
								// audioEnabled is reused here as that gate, which the playing
								// branch above resets.
								if (!audioEnabled) {
									if (frame.header.flag == 1) {
										audioEnabled = true;
										lastITime = frame.header.timeStamp;
										lastPTime = lastITime;
									} else {
										Log.i("test_new_decode", "11111 hhhhhh----22222:" + frame.data[4] + "" + frame.header.dataSize + " time:" + lastITime);
									}
								}
								if (!audioEnabled) {
									continue;
								}

								Log.i("test_new_decode2", "正常网络:last I帧time:" + lastITime + "last P帧time:" + lastPTime + "当前帧time:" + frame.header.timeStamp);

								frame.channelId = 0;
								frame.dataLength = res;
								frameQueue.offer(frame);

								// mp4录像
								if (mp4Recording) {
									Mp4Frame mp4Frame = new Mp4Frame();
									byte[] audioBytes = new byte[res];
									System.arraycopy(frame.data, 0, audioBytes, 0, audioBytes.length);
									mp4Frame.data = audioBytes;
									mp4Frame.type = 0;
									audioFrameQueue.offer(mp4Frame);
								}

								// 帧率
								if (fpsReporter == null || !fpsReporter.isAlive()) {
									fpsReporter = new FpsReporter();
									fpsReporter.start();
								}
								fpsReporter.frameCount++;
								fpsReporter.byteCount += res;
								fpsReporter.onlineCount = frame.header.onlineNum;
							} else {
								// A failed receive counts toward noFrameCount and backs off 20 ms.
								noFrameCount++;
								try {
									// 20ms
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}// end of loop
					}
				};
				videoThread.start();
			}
		}
	}

	// mp4
	public void startRecording(boolean enabled, String path, int width, int height) {
		// width and height are captured by the encoder thread from the first call only.
		recordEnabled = enabled;
		recordPath = path;
		if (!mp4Running && encoderThread == null) {
			mp4Running = true;

			encoderThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Three states: not requested (close any open file and drop queued frames),
					// recording (drain one queued frame per pass), or requested but not started
					// (open the encoder).
					while (mp4Running) {
						if (!recordEnabled) {
							try {
								if (mp4Recording) {
									MP4Util.closeMp4Encoder();
									audioFrameQueue.clear();
									mp4Recording = false;
								}
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else if (mp4Recording) {
							if (audioFrameQueue.size() > 0) {
								Mp4Frame frame = audioFrameQueue.poll();
								if (frame != null) {
									byte[] frameBuffer = frame.data;
									switch (frame.type) {
									case 0:
										// fps comes from FpsReporter; 0 is replaced by 1 before
										// encoding.
										MP4Util.mp4VEncode(frameBuffer, frameBuffer.length, fps == 0 ? 1 : fps);
										break;
									case 1:
										MP4Util.mp4AEncode(frameBuffer, frameBuffer.length, 8000);
										break;
									}
								}
							}
						} else {
							if (recordEnabled && !mp4Recording) {
								// Only a result of 1 starts recording; any other result clears the
								// request, so the caller must ask again. Either way the listener
								// gets the result.
								int initResult = MP4Util.initMp4Encoder(recordPath, width, height, 8000, 0);
								if (initResult == 1) {
									mp4Recording = true;
								} else {
									recordEnabled = false;
								}
								if (liveInfoListener != null) {
									liveInfoListener.onInitMp4Res(initResult);
								}
							} else {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			});
			encoderThread.start();
		}// if
	}

	// 对讲
	public void setSpeaking(boolean speaking) {
		// true reserves a channel, sends open command 848, sets up echo cancelling and starts the
		// AV server. false stops the server and sends close command 849, and only when a session
		// and channel exist.
		this.speaking = speaking;
		if (!speaking) {
			if (sessionId < 0) {
				Log.e("error", "startSpeak invalidate param !");
				return;
			}
			if (speakChannel < 0) {
				Log.e("error", "startSpeak invalidate param !");
				return;
			}
			CameraCommand closeTalkingChannelReq = new CameraCommand(deviceId, 1004, 849,
					AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(speakChannel));
			// The AV server stops before the close command is sent, and both indices are then
			// reset to -1.
			AVAPIs.avServStop(speakAvIndex);
			sendIoCtrl(closeTalkingChannelReq);
			speakChannel = -1;
			speakAvIndex = -1;
		} else if (speaking) {
			speakChannel = IOTCAPIs.IOTC_Session_Get_Free_Channel(sessionId);
			CameraCommand openTalkingChannelReq = new CameraCommand(deviceId, 1004, 848,
					AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(speakChannel));
			sendIoCtrl(openTalkingChannelReq);
			String APILicense = "YOUR_ECHO_CANCEL_LICENSE";
			// The echo canceller is set up for 8000 Hz, and config 1 is applied only when init
			// returns 0.
			int ret=EchoCancel.init(context, APILicense,	null, 8000);
			Log.i("IcareEchoCancel"," EchoCancel init ret = " + ret + "echoCancelType");
			if(ret == 0){
				EchoCancel.setConfig(1);
			}
			
			// avServStart runs on its own thread; speakAvIndex stays -1 until it returns, and the
			// speak loop sleeps in 100 ms steps until then.
			Thread startServiceThread = new Thread() {
				@Override
				public void run() {
					speakAvIndex = AVAPIs.avServStart(sessionId, null, null, 30, 0, speakChannel);
					Log.i("avIndexForSendAudio", "avIndexForSendAudio = " + speakAvIndex);
				}
			};
			startServiceThread.start();
		}

		if (this.speaking) {
			if (speakThread == null || !speakThread.isAlive()) {
				speakThread = new Thread() {
					@Override
					public void run() {
						boolean startSend = false;
						int minBufferSize = 0;

						// The recorder starts only for codec ids 139, 138, 137 and 140, each at
						// 8000 Hz mono 16-bit; for any other value the loop exits on its first
						// pass once the server index is valid.
						if (sendCodecId == 139) {
							startSend = true;
							ADPCMUtil.resetEncoder();
							minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
									AudioFormat.ENCODING_PCM_16BIT);
						} else if (sendCodecId == 138) {
							startSend = true;
							minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
									AudioFormat.ENCODING_PCM_16BIT);
						} else if (sendCodecId == 137) {
							startSend = true;
							minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
									AudioFormat.ENCODING_PCM_16BIT);
						} else if (sendCodecId == 140) {
							startSend = true;
							minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
									AudioFormat.ENCODING_PCM_16BIT);
						}

						AudioRecord mAudioRecorder = null;
						if (startSend) {
							mAudioRecorder = EchoCancel.createAudioRecorder(8000, AudioFormat.CHANNEL_IN_MONO,
									AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
							if(mAudioRecorder != null){
								mAudioRecorder.startRecording();
							}
						}

						// 320 bytes are 160 16-bit samples, which is 20 ms at 8000 Hz mono.
						byte[] tpByte = new byte[320];
						byte[] aacBuf = new byte[1024];
						int aacEncBufSize = 0;
						int processTime = 0;
						while (CameraStream.this.speaking) {
							if (speakAvIndex < 0) {
								try {
									Thread.sleep(100);
								} catch (Exception e) {
								}
							} else {
								if (mAudioRecorder == null)
									break;
								sendingAudio = true;
								int nReadBytes = 0;
								nReadBytes = mAudioRecorder.read(tpByte, 0, 320);
								Log.i("nReadBytes", "nReadBytes-----------" + nReadBytes);

								if (nReadBytes > 0) {
									byte[] audioBuf1 = new byte[320];
									// echoDetected selects echo processing. Full process runs only
									// when at least two flagged playback chunks are pending;
									// otherwise only noise suppression runs.
									if (echoDetected) {
										if(echoFrameCount>1) {
											processTime++;
											EchoCancel.process(tpByte, 320, audioBuf1);
											// One 320-byte block matches two 160-byte captured
											// playback chunks, so two are consumed.
											echoFrameCount = echoFrameCount - 2;
											Log.i("nReadBytes", "echoframe:" + echoFrameCount + "--processtime:--" + processTime);
										}else {
											EchoCancel.ns(tpByte, 320, audioBuf1, 1);
											Log.i("nReadBytes", "echoframe:" + echoFrameCount + "--processtime:--" + processTime + "no process");
										}
									} else {
										audioBuf1 = tpByte;
									}
									// Codec 138 is encoded with encodeG711A and codec 140 is sent
									// as raw 320-byte PCM, each with a 16-byte frame info from
									// SFrameInfo.
									if (sendCodecId == 138) {
										aacEncBufSize = MP4Util.encodeG711A(aacBuf, nReadBytes / 2, audioBuf1,
												nReadBytes);
										byte[] audioFrameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent(
												(short) 138, (byte) 0, (byte) 0, (byte) 0,
												(int) System.currentTimeMillis());
										AVAPIs.avSendAudioData(speakAvIndex, aacBuf, aacEncBufSize, audioFrameInfo,
												16);
									} else if (sendCodecId == 140) {
										byte[] audioFrameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent(
												(short) 140, (byte) 0, (byte) 0, (byte) 0,
												(int) System.currentTimeMillis());
										AVAPIs.avSendAudioData(speakAvIndex, audioBuf1, 320, audioFrameInfo, 16);
									}
								}
							}
						}
						// Cleanup runs when the loop ends: the recorder is stopped and released,
						// the echo canceller is destroyed, and sendingAudio is cleared.
						if (mAudioRecorder != null) {
							mAudioRecorder.stop();
							mAudioRecorder.release();
							EchoCancel.clearRecorder();
							Log.i("SYSEchoCancel", "speak record.stop");
						}
						int ret=EchoCancel.destroy();
						Log.i("IcareEchoCancel", "EchoCancel_destroy ret:" + ret);
						sendingAudio = false;
					}
				};
				speakThread.start();
				return;
			}
		}
		this.speaking = false;
	}

	/***************** 监视器 *********************/
	private class FpsReporter extends Thread {

		/**
		 * Counters written by videoThread for each frame and read and reset once per second by
		 * run.
		 */
		public int onlineCount;
		public int frameCount;
		public int byteCount;

		private boolean running = true;
		private Object lock = new Object();

		/**
		 * The loop exits after its current one-second wait.
		 */
		public void stopCounting() {
			running = false;
		}

		@Override
		public void run() {
			super.run();
			while (running) {
				try {
					synchronized (lock) {
						try {
							// wait(1000) works as a one-second timer; nothing in this class
							// notifies lock.
							lock.wait(1000);
							int v = frameCount;
							fps = v;
							// frameCount over the last second becomes fps for the MP4 encoder.
							// Bitrate is whole KiB times 8; for example 51200 bytes give 50 * 8 =
							// 400.
							liveInfoListener.onUpdateFpsAndOnlines(frameCount, onlineCount, (byteCount / 1024) * 8);
							frameCount = 0;
							byteCount = 0;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}// end of synch
				} catch (Exception e) {
					e.printStackTrace();
				}
			}// end of while
			// Counters are zeroed on exit so a late read does not see stale figures.
			if (!running) {
				frameCount = 0;
				onlineCount = 0;
				byteCount = 0;
			}
		}// end of run
	}

}
