/*
 * Pairs a Friends record with share details so it can be listed by the index-bar library, which
 * works on the nickname returned by getTarget.
 */
package com.renmenix.easyringv3.dto;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

public class FriendsDto extends BaseIndexPinyinBean {
    private Friends friend;
    //是否有分享
    private int shareId;
    //是否分享
    private boolean isShared;

    public FriendsDto(Friends friend, int shareId, boolean isShared) {
        this.friend = friend;
        this.shareId = shareId;
        this.isShared = isShared;
    }

    public Friends getFriend() {
        return friend;
    }

    public void setFriend(Friends friend) {
        this.friend = friend;
    }

    public int getShareId() {
        return shareId;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    @Override
    public String getTarget() {
        // Throws NullPointerException if the friend is null, because the nickname is read without
        // a check.
        return friend.getFriendNickName();
    }
}
