/*
 * Holds one friend row and carries it between screens through a Parcel. The Parcel constructor
 * reads id, userId, friendId, the note name, the added flag and the nested User in exactly the
 * order writeToParcel writes them, because a Parcel keeps values only by position; a new field
 * must go into both methods at the same place. Only added has a setter, so a row can be marked
 * without rebuilding it.
 */
package com.renmenix.easyringv3.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One friend row as the friend server sends it: {id (the row id, sent back as shareId), userId
 * (the row's owner; in a request list the applicant), friendId, friendNickName (the owner's note
 * name for the friend), added, user{...}}. Parcelable so it can ride in the "friends" and "list"
 * extras.
 */
public class Friends implements Parcelable {
    private int id;
    private int userId;
    private int friendId;
    private String friendNickName;
    private boolean added;
    private User user;

    public Friends() {
    }

    protected Friends(Parcel in) {
        id = in.readInt();
        userId = in.readInt();
        friendId = in.readInt();
        friendNickName = in.readString();
        // The flag travels as one byte, written as 1 or 0; any nonzero byte reads back as true.
        added = in.readByte() != 0;
        // Read with User's class loader so the nested object is rebuilt through User.CREATOR; a
        // user written as null reads back as null.
        user = in.readParcelable(User.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getFriendId() {
        return friendId;
    }

    public String getFriendNickName() {
        return friendNickName;
    }

    public User getUser() {
        return user;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userId);
        dest.writeInt(friendId);
        dest.writeString(friendNickName);
        dest.writeByte((byte) (added ? 1 : 0));
        // The same flags are passed on so the nested User is written under the same rules as this
        // row.
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name to rebuild Friends objects from a Parcel;
     * newArray makes typed arrays for parcelled lists.
     */
    public static final Creator<Friends> CREATOR = new Creator<Friends>() {
        @Override
        public Friends createFromParcel(Parcel in) {
            return new Friends(in);
        }

        @Override
        public Friends[] newArray(int size) {
            return new Friends[size];
        }
    };
}
