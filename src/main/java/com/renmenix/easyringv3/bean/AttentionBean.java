/*
 * Describes one follow record: the follower and followed user fields, a creation time, a state,
 * and an attached topic held as a nested Topiccontent. Both classes are Serializable, so the
 * nested topic goes along when an AttentionBean is serialized. Every field is reached only through
 * plain getters and setters, with no checks or derived values.
 */
package com.renmenix.easyringv3.bean;

import java.io.Serializable;

public class AttentionBean  implements Serializable{
    /**
     * Kept as text; nothing here parses or checks it.
     */
    private String createTm;
    /**
     * followUserId, followUserName and userId are stored exactly as given; nothing here links them
     * or checks them against each other.
     */
    private int followUserId;
    private String followUserName;
    private int id;
    private String state;
    private int userId;
    /**
     * Null until setTopicContent is called.
     */
    private Topiccontent topicContent;

    public String getCreateTm() {
        return createTm;
    }

    public int getFollowUserId() {
        return followUserId;
    }

    public String getFollowUserName() {
        return followUserName;
    }

    public int getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public Topiccontent getTopicContent() {
        return topicContent;
    }

    public int getUserId() {
        return userId;
    }

    public void setCreateTm(String createTm) {
        this.createTm = createTm;
    }

    public void setFollowUserId(int followUserId) {
        this.followUserId = followUserId;
    }

    public void setFollowUserName(String followUserName) {
        this.followUserName = followUserName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTopicContent(Topiccontent topicContent) {
        this.topicContent = topicContent;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Static nested, so it holds no reference to an enclosing AttentionBean and can be built and
     * serialized on its own.
     */
    public static class Topiccontent  implements Serializable{

        private String createTm;
        private int createPerson;
        private String followState;
        private int id;
        /**
         * Latitude and longitude are kept as strings, and no numeric check is done on them here.
         */
        private String latitude;
        private String longitude;
        /**
         * shareCnt, zanCnt and zanId are plain ints; nothing here keeps them non-negative or in
         * step with each other.
         */
        private int shareCnt;
        private int zanCnt;
        private int zanId;
        private String ipAddr;
        private String platform;
        /**
         * A String, while the outer field with the same name holds this whole object.
         */
        private String topicContent;

        public int getCreatePerson() {
            return createPerson;
        }

        public String getCreateTm() {
            return createTm;
        }

        public String getFollowState() {
            return followState;
        }

        public int getId() {
            return id;
        }

        public String getIpAddr() {
            return ipAddr;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getPlatform() {
            return platform;
        }

        public int getShareCnt() {
            return shareCnt;
        }

        public String getTopicContent() {
            return topicContent;
        }

        public int getZanCnt() {
            return zanCnt;
        }

        public int getZanId() {
            return zanId;
        }

        public void setCreatePerson(int createPerson) {
            this.createPerson = createPerson;
        }

        public void setCreateTm(String createTm) {
            this.createTm = createTm;
        }

        public void setFollowState(String followState) {
            this.followState = followState;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIpAddr(String ipAddr) {
            this.ipAddr = ipAddr;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setShareCnt(int shareCnt) {
            this.shareCnt = shareCnt;
        }

        public void setTopicContent(String topicContent) {
            this.topicContent = topicContent;
        }

        public void setZanCnt(int zanCnt) {
            this.zanCnt = zanCnt;
        }

        public void setZanId(int zanId) {
            this.zanId = zanId;
        }
    }
}
