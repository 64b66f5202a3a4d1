/*
 * Carries one callback from a player to the UI handler: StreamPlayer.post wraps it in a Message
 * whose what equals type and whose obj is the record. Fields that a type does not use are left 0,
 * false or null, for example status for types 3 and 4.
 */
package com.ixrelor.ipcam.lib.stream;

/**
 * One callback record posted to DeviceConnectionManager's handler; the message what is type.
 * type 1 connection state (status 0 disconnected, 1 connecting, 2 connected, 3 wrong password),
 * 2 disconnect notice, 3 command sent (channel echoes the command's channel, result whether it
 * went out), 4 IO-control reply (payload: ints[0] reply type, bytes the body), 5 action.
 */
public class ActionData {
    public int type;
    public String did;
    public int status;
    public int channel;
    public boolean result;
    public IntBytePair payload;
    public Object extra;

    public ActionData(int type, String did, int status, int channel, boolean result, IntBytePair payload, Object extra) {
        this.type = type;
        this.did = did;
        this.status = status;
        this.channel = channel;
        this.result = result;
        this.payload = payload;
        this.extra = extra;
    }
}
