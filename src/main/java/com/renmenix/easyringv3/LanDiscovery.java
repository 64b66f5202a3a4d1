package com.renmenix.easyringv3;

import android.util.Log;

import com.renmenix.easyringv3.util.DeviceInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;

/**
 * lan searching messages send and receive.
 */
class LanDiscovery {
  /**
   * LAN device search. Requests are broadcast from datagramSocket, and replies are read on that
   * same socket. multicastSocket is bound to port 18523.
   */
  MulticastSocket multicastSocket;
  DatagramSocket datagramSocket;
  InetAddress broadcastAddress;

  /**
   * Create a class that does the searching job and take care of the response.
   * <p>
   * When the instance created, it also setup a broadcast socket and then wait for the packets
   * received
   */
  public LanDiscovery() {
    // If any socket creation fails, the later fields stay null, and subsequent sends or receives
    // fail inside their own catch blocks.
    try {
      multicastSocket = new MulticastSocket(18523);
      broadcastAddress = InetAddress.getByName(System.getProperty("lan.broadcast", "255.255.255.255"));
      datagramSocket = new DatagramSocket();
    } catch (Exception e) {
      System.out.println("*****lanSend初始化失败*****" + e.toString());
    }
  }

  /**
   * Reads a 2-byte little-endian value; any other length gives 0. For example, {0x59, 0x48} gives
   * 0x4859, which is 18521.
   */
  public static int bytesToInt(byte[] bytes) {
    int res = 0;
    if (bytes.length == 2) {
      res = bytes[0] & 0xFF | (bytes[1] & 0xFF) << 8;
    }

    return res;
  }

  /**
   * Convert byte array to hex string for easy printing
   *
   * @param bytes the bytes to convert
   * @return hex string, or null for a null or empty array
   */
  public static String bytesToHex(byte[] bytes) {
    // Each byte becomes two lowercase hex digits plus a space. For example, {0x59, 0x48, 0x01,
    // 0x01} gives "59 48 01 01 ".
    StringBuilder sb = new StringBuilder("");

    if (bytes == null || bytes.length <= 0) {
      return null;
    }
    for (int i = 0; i < bytes.length; i++) {
      int v = bytes[i] & 0xFF;
      String hv = Integer.toHexString(v);
      if (hv.length() < 2) {
        sb.append(0);
      }
      sb.append(hv);
      sb.append(" ");
    }
    return sb.toString();
  }

  /**
   * The receiver thread loops until its socket is missing or closed.
   */
  void startReceiver() {
    try {
      LanReceiver lanReceiver = new LanReceiver();
      Thread rcvTd = new Thread(lanReceiver);
      rcvTd.start();
    } catch (Exception e) {
      System.out.println("*****加入组播失败*****");
    }
  }

  /**
   * Broadcast one search request packet.
   */
  void sendSearchRequest() {
    // The packet is 4 bytes, 59 48 01 01, sent to the broadcast address on port 18523.
    try {
      //send out the search command: start code followed by 01, 01
      byte[] sndPkt = intToBytes(18521);
      sndPkt[2] = (byte) 0x01;
      sndPkt[3] = (byte) 0x01;

      DatagramPacket packet =
          new DatagramPacket(sndPkt, sndPkt.length, broadcastAddress, 18523);
      System.out.println(bytesToHex(sndPkt));
      datagramSocket.send(packet);
      System.out.println("*****已发送请求*****");
    } catch (Exception e) {
      System.out.println("*****查找出错*****");
    }
  }

  /**
   * Writes the low 16 bits of the value in little-endian order into a 4-byte array.
   *
   * @param value the int number to be converted to bytes
   * @return a bytes array for the integer
   */
  public static byte[] intToBytes(int value) {
    // Only bytes 0 and 1 are filled, and bytes 2 and 3 stay 0. For example, 18521 gives {0x59,
    // 0x48, 0, 0}.
    byte[] src = new byte[4];
    src[1] = (byte) ((value >>> 8) & 0xFF);
    src[0] = (byte) ((value >>> 0) & 0xFF);
    return src;
  }

  /**
   * Function runs in a thread for receiving the broadcast packets.
   */
  class LanReceiver implements Runnable {
    @Override
    public void run() {
      // The layout is read from a fixed 52-byte buffer: start code at 0-1, IP text at 4-19, cid at
      // 20-39 and MAC at 40-51. getData returns the whole buffer, so a shorter packet leaves zero
      // bytes there, which trim removes from the strings.
      byte[] startBytes = new byte[2];
      while (true) {
        try {
          byte[] receiveBytes = new byte[52];
          DatagramPacket packet = new DatagramPacket(receiveBytes, receiveBytes.length);
          // An exception for one packet is printed and the loop moves on to the next packet.
          datagramSocket.receive(packet);

          byte[] data = packet.getData();
          if (data.length > 0) {
            //get the start code, the first two bytes
            System.arraycopy(data, 0, startBytes, 0, startBytes.length);
            int startcode = bytesToInt(startBytes);

            System.out.println("startcode:" + startcode);

            if (startcode == 18521) {
              //the mac is the last 12 bytes of the packet
              byte[] mac = Arrays.copyOfRange(data, data.length - 12, data.length);
              System.out.println("mac:" + mac);
              //check if the sender[mac] is already among the found devices
              boolean macIsInSearchedGroup = false;
              // A device counts as new only if its 12-byte tail matches no found device's payload,
              // so the first reply from each device wins.
              for (DeviceInfo device : AddHostActivity.foundDevices) {
                byte[] macGot = device.getPayload();
                boolean result = Arrays.equals(macGot, mac);
                if (result) {
                  macIsInSearchedGroup = true;
                  break;
                }
              }
              if (!macIsInSearchedGroup) {
                //add new local device to the list,
                String devIP = new String(Arrays.copyOfRange(data, 4, 20)).trim();

                String cid = new String(Arrays.copyOfRange(data, 20, 40)).trim();
                DeviceInfo newDev = new DeviceInfo(cid, devIP, mac, 0);

                // Online here means the device uid is already known to AddHostActivity.isDidAdded.
                boolean isDidAdded = AddHostActivity.isDidAdded(newDev.getUid());
                newDev.setOnline(isDidAdded);
                AddHostActivity.foundDevices.add(newDev);
                Log.i("aaaa", "ip:" + devIP.trim() + "--cid:" + cid.trim());
              }
            }
          } else {
            //packet data received in an empty array
            Log.i("aaaa", "resp data error");
          }
        } catch (Exception e3) {
          System.out.println("线程出错 " + e3);
          if (datagramSocket == null || datagramSocket.isClosed()) {
            break;
          }
        }
      }

    }
  }

}
