/*
 * Gson fills every field except first, which only setFirst changes. Serializable on both the post
 * and its nested image class lets a whole post be put into a Bundle.
 */
package com.renmenix.easyringv3.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One forum post of a user's post list ({id, topicContent, createtm, imgs[{imgUrl}], …}). "first"
 * is set on the app side for the first post of each day.
 */
public class TopicListBean implements Serializable {
    private int id;
    private String topicContent;
    private String createtm;
    private List<Images> imgs;
    /**
     * Defaults to false, so unless the app marks the post, the adapter shows no date header for
     * it.
     */
    private boolean first;

    public int getId() {
        return id;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public String getCreatetm() {
        return createtm;
    }

    public List<Images> getImgs() {
        return imgs;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public static class Images implements Serializable {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
