// Stand-in for the PPCS P2P SDK: the notice message a device sends, as a Parcelable.
package com.p2p.pppp_api;

import android.os.Parcel;
import android.os.Parcelable;

public class AVNotify {

    public static class SIoctrlNotifyMessage implements Parcelable {
        public int action;
        public int value;

        public SIoctrlNotifyMessage(int action, int value) {
            this.action = action;
            this.value = value;
        }

        protected SIoctrlNotifyMessage(Parcel in) {
            action = in.readInt();
            value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(action);
            dest.writeInt(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "SIoctrlNotifyMessage{action=" + action + ", value=" + value + "}";
        }

        public static final Creator<SIoctrlNotifyMessage> CREATOR = new Creator<SIoctrlNotifyMessage>() {
            @Override
            public SIoctrlNotifyMessage createFromParcel(Parcel in) {
                return new SIoctrlNotifyMessage(in);
            }

            @Override
            public SIoctrlNotifyMessage[] newArray(int size) {
                return new SIoctrlNotifyMessage[size];
            }
        };
    }
}
