package com.renmenix.easyringv3;

/**
 * Searching the LAN devices.
 */
public class LocalUserLoader {
  /**
   * Sends 4 search requests 500 ms apart, blocking the caller for about 2 seconds. The receiver
   * thread keeps running after this returns.
   */
  public static void load() {
    try {
      LanDiscovery lanDiscovery = new LanDiscovery();
            /* start a thread to receive the broadcast packet */
      lanDiscovery.startReceiver();

            /* send out the search request for a few seconds */
      int time_for_loader = 4;
			/* milliseconds */
      long start_cur = System.currentTimeMillis();

      for (int i = 0; i < time_for_loader; i++) {
        lanDiscovery.sendSearchRequest();
        Thread.currentThread().sleep(500);
      }
    } catch (Exception e) {
      System.out.println("*****获取本地用户信息出错*****");
    }
  }

}
