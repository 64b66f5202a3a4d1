/*
 * Carries one user account between screens. The Parcel constructor must read id, username, phone
 * and email in the same order writeToParcel writes them, since a Parcel holds values only by
 * position; a new field has to go into both at the same place.
 */
package com.renmenix.easyringv3.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user account as the friend server sends it ({id, username, phone, email}). Parcelable so it
 * can ride in the "user" extra of FriendDetailActivity.
 */
public class User implements Parcelable {
    private int id;
    private String username;
    private String phone;
    private String email;

    public User() {
    }

    protected User(Parcel in) {
        id = in.readInt();
        username = in.readString();
        phone = in.readString();
        email = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(username);
        dest.writeString(phone);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name when it rebuilds a User, including the one
     * nested inside Friends.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public String toString() {
        // Phone and email are left out of this text.
        return "User{id=" + id + ", username=" + username + "}";
    }
}
