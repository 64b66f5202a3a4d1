/*
 * Carries one post as a Serializable record. It holds the post's text, origin and location
 * strings, counters, creator, a list of Images attachments and a list of Replys. Both nested types
 * are Serializable as well, which Java serialization needs when it writes the elements of imgs and
 * replys. Two fields have two accessor spellings each, ipAddr/Ipaddr and shareCnt/Sharecnt. Both
 * spellings of a pair read and write the same field, so a value set through one is seen through
 * the other. imgType starts at 0 explicitly, and every other field starts at its type default.
 */
package com.renmenix.easyringv3.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding or
 * renaming members changes it, and copies serialized before such a change then fail to
 * deserialize.
 */
public class CircleListBean implements Serializable{

    private String topicContent;


    private String ipAddr;

    /**
     * Null until setImgs is called, since the class has only the implicit no-argument constructor.
     */
    private List<Images> imgs;
    private int zanCnt;
    private int shareCnt;
    private int id;
    private String platform;
    /**
     * Starts at 0, the same as the int default. setImgType at the end of the class is its only
     * writer.
     */
    private int imgType = 0;
    public int getImgType() {
        return imgType;
    }

    private String latitude;
    private String longitude;
    private String createTm;
    private String createPersonName;
    private int followState;

    /**
     * Null until setReplys is called. The list reference is stored as given, not copied.
     */
    private List<Replys> replys;
    private int zanId;
    private int createPerson;


    public int getCreatePerson() {
        return createPerson;
    }

    public void setCreatePerson(int createPerson) {
        this.createPerson = createPerson;
    }

    public String getCreatePersonName() {
        return createPersonName;
    }

    public int getZanId() {
        return zanId;
    }

    public void setZanId(int zanId) {
        this.zanId = zanId;
    }

    public void setImgs(List<Images> imgs) {
        this.imgs = imgs;
    }

    public List<Images> getImgs() {
        return imgs;
    }

    /**
     * One attachment. Every field is a String, including id and imgSort, so comparing two imgSort
     * values with compareTo orders them as text: "10" comes before "9".
     */
    public static class Images implements Serializable{
        private String id;
        private String imgUrl;
        private String imgSort;
        private String contentType;

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getId() {
            return id;
        }

        public String getImgSort() {
            return imgSort;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImgSort(String imgSort) {
            this.imgSort = imgSort;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        /**
         * Declared explicitly because the two-argument constructor below removes the implicit
         * no-argument one.
         */
        public Images(){}

        /**
         * Sets only imgUrl and contentType; id and imgSort stay null.
         */
        public Images(String imgUrl, String contentType) {
            this.imgUrl = imgUrl;
            this.contentType = contentType;
        }
    }

    public String getTopicContent() {
        return topicContent;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }


    public String getIpAddr() {
        return ipAddr;
    }

    /**
     * Second spelling of getIpAddr, returning the same field.
     */
    public String getIpaddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    /**
     * Writes the same field as setIpAddr, so whichever of the two runs last decides the value.
     */
    public void setIpaddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }



    public int getZanCnt() {
        return zanCnt;
    }

    public int getShareCnt() {
        return shareCnt;
    }

    /**
     * Second spelling of getShareCnt, returning the same field.
     */
    public int getSharecnt() {
        return shareCnt;
    }

    public void setZanCnt(int zanCnt) {
        this.zanCnt = zanCnt;
    }

    public void setShareCnt(int shareCnt) {
        this.shareCnt = shareCnt;
    }

    /**
     * Writes the same field as setShareCnt.
     */
    public void setSharecnt(int shareCnt) {
        this.shareCnt = shareCnt;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCreateTm() {
        return createTm;
    }

    public void setCreateTm(String createTm) {
        this.createTm = createTm;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public void setCreatePersonName(String createPersonName) {
        this.createPersonName = createPersonName;
    }

    public List<Replys> getReplys() {
        return replys;
    }

    public void setReplys(List<Replys> replys) {
        this.replys = replys;
    }

    /**
     * One reply. Person ids are ints and person names are separate Strings, each set by its own
     * setter, so nothing keeps an id and its name in step. With no explicit constructor, instances
     * start empty and are filled through setters.
     */
    public static class Replys implements Serializable{
        private String replyContent;
        private String toPersonName;
        private String createPersonName;
        private int toPerson;
        private int id;
        private int createPerson;

        private String createTm;

        public int getCreatePerson() {
            return createPerson;
        }

        public String getCreatePersonName() {
            return createPersonName;
        }

        public String getCreateTm() {
            return createTm;
        }

        public int getId() {
            return id;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public int getToPerson() {
            return toPerson;
        }

        public String getToPersonName() {
            return toPersonName;
        }

        public void setCreatePerson(int createPerson) {
            this.createPerson = createPerson;
        }

        public void setCreatePersonName(String createPersonName) {
            this.createPersonName = createPersonName;
        }

        public void setCreateTm(String createTm) {
            this.createTm = createTm;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setReplyContent(String replyContent) {
            this.replyContent = replyContent;
        }

        public void setToPerson(int toPerson) {
            this.toPerson = toPerson;
        }

        public void setToPersonName(String toPersonName) {
            this.toPersonName = toPersonName;
        }
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }
}
