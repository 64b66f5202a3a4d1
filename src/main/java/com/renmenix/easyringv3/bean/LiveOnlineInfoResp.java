/*
 * Wraps a response made of a status string, an error string and a list of LiveOnlineInfo entries.
 * Each entry holds a url, a stream name and an online count. Every value is a String, including
 * the count, so numbers must be parsed before arithmetic.
 */
package com.renmenix.easyringv3.bean;

import java.util.List;

public class LiveOnlineInfoResp {
    private String status;
    private String error;
    private List<LiveOnlineInfo> list;

    /**
     * Leaves status, error and list null.
     */
    public LiveOnlineInfoResp() {

    }

    public String getError() {
        return error;
    }

    public List<LiveOnlineInfo> getList() {
        return list;
    }

    public String getStatus() {
        return status;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setList(List<LiveOnlineInfo> list) {
        this.list = list;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public LiveOnlineInfoResp(String status, String error, List<LiveOnlineInfo> list) {
        this.status = status;
        this.error = error;
        this.list = list;
    }

    /**
     * Static nested, so instances are created without an outer LiveOnlineInfoResp.
     */
    public static class LiveOnlineInfo {
        private String url;
        private String streamName;
        /**
         * A String, so comparing two counts with compareTo orders them as text: "12" sorts before
         * "9".
         */
        private String onlineNum;

        public LiveOnlineInfo() {

        }

        public String getOnlineNum() {
            return onlineNum;
        }

        public String getStreamName() {
            return streamName;
        }

        public String getUrl() {
            return url;
        }

        public void setOnlineNum(String onlineNum) {
            this.onlineNum = onlineNum;
        }

        public void setStreamName(String streamName) {
            this.streamName = streamName;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public LiveOnlineInfo(String url, String streamName, String onlineNum) {
            this.url = url;
            this.streamName = streamName;
            this.onlineNum = onlineNum;
        }
    }
}
