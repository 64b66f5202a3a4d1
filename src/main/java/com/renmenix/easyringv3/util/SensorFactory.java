/*
 * Maps an integer sensor type to a SensorBase subclass that carries its type id, display title and
 * two icon resource ids. create switches on the sixteen SENSOR_TYPE constants 0 to 15 and calls
 * the matching constructor. It passes the Context only to classes that load their title from
 * string resources; the other classes use a fixed English label. Each subclass sets the inherited
 * type, title, defaultIcon and defaultLeftIcon in its constructor, and several also store the
 * Context. AllSensor has type -1 and is never produced by create.
 */
package com.renmenix.easyringv3.util;

import android.content.Context;

import com.renmenix.easyringv3.R;

public class SensorFactory {
    /**
     * Values run 0 to 15 with no gaps and double as each subclass's typeId; the switch in create
     * needs them to be distinct compile-time constants.
     */
    public static final int SENSOR_TYPE_SOS = 0;
    public static final int SENSOR_TYPE_IRC = 1;
    public static final int SENSOR_TYPE_WTR = 2;
    public static final int SENSOR_TYPE_BTP = 3;
    public static final int SENSOR_TYPE_THM = 4;
    public static final int SENSOR_TYPE_DOR = 5;
    public static final int SENSOR_TYPE_SMK = 6;
    public static final int SENSOR_TYPE_IMG = 7;
    public static final int SENSOR_TYPE_GAS = 8;
    public static final int SENSOR_TYPE_CO = 9;
    public static final int SENSOR_TYPE_SWT_1 = 10;
    public static final int SENSOR_TYPE_SWT_2 = 11;
    public static final int SENSOR_TYPE_SWT_3 = 12;
    public static final int SENSOR_TYPE_SWC = 13;
    public static final int SENSOR_TYPE_SRN = 14;
    public static final int SENSOR_TYPE_SND = 15;
    /**
     * Any type outside 0 to 15, including AllSensor's -1, falls to default and returns null, so
     * callers must check the result. For example, create(5, ctx) returns a DoorSensor with type 5
     * and the door title. A null Context for types 0, 4, 5, 6, 7, 13 or 14 throws
     * NullPointerException at getString.
     */
    public static SensorBase create(int type , Context context) {
        SensorBase sensor = null;
        switch (type) {
            case SENSOR_TYPE_SOS:
                sensor = new SosSensor(context);
                break;
            case SENSOR_TYPE_IRC:
                sensor = new InfraredSensor();
                break;
            case SENSOR_TYPE_WTR:
                sensor = new WaterSensor();
                break;
            case SENSOR_TYPE_BTP:
                sensor = new BodyTempSensor();
                break;
            case SENSOR_TYPE_THM:
                sensor = new TempHumiditySensor(context);
                break;
            case SENSOR_TYPE_DOR:
                sensor = new DoorSensor(context);
                break;
            case SENSOR_TYPE_SMK:
                sensor = new SmokeSensor(context);
                break;
            case SENSOR_TYPE_IMG:
                sensor = new PirSensor(context);
                break;
            case SENSOR_TYPE_GAS:
                sensor = new GasSensor();
                break;
            case SENSOR_TYPE_CO:
                sensor = new CoSensor();
                break;
            case SENSOR_TYPE_SWT_1:
                sensor = new SwitchOneSensor();
                break;
            case SENSOR_TYPE_SWT_2:
                sensor = new SwitchTwoSensor();
                break;
            case SENSOR_TYPE_SWT_3:
                sensor = new SwitchThreeSensor();
                break;
            case SENSOR_TYPE_SWC:
                sensor = new SocketSensor(context);
                break;
            case SENSOR_TYPE_SRN:
                sensor = new AlarmSensor(context);
                break;
            case SENSOR_TYPE_SND:
                sensor = new SoundSensor();
                break;
            default:
                break;
        }

        return sensor;
    }

    public static class AllSensor extends SensorBase {
        /**
         * -1 matches SensorBase's default type and is outside create's cases, so this class is
         * only built directly with a Context.
         */
        public static int typeId = -1;

        public AllSensor(Context context) {
            type = typeId;
            this.context = context;
            // A null Context throws NullPointerException here; only the title is set, so
            // defaultIcon and defaultLeftIcon stay 0.
            this.title = context.getString(R.string.sensor_all);
        }
    }

    public static class SosSensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_SOS;
        /**
         * icon and leftIcon repeat defaultIcon and defaultLeftIcon as subclass fields; code
         * holding a SensorBase reference sees only the inherited ones.
         */
        public int icon = R.mipmap.sensor_sos_icon;
        public int leftIcon = R.drawable.sensor_sos_left;

        public SosSensor(Context context) {
            // type is copied from the static typeId when the object is built; typeId is not final,
            // so if it were reassigned, only later instances would get the new value.
            type = typeId;
            defaultIcon = R.mipmap.sensor_sos_icon;
            defaultLeftIcon = R.drawable.sensor_sos_left;
            this.context = context;
            // getString resolves against the current locale, so this title is translated, unlike
            // the fixed English labels of the no-argument classes.
            title = context.getString(R.string.sensor_sos);
        }

    }

    public static class InfraredSensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_IRC;
        /**
         * Field initializers run before the rest of the constructor body, so title receives
         * "Infrared" rather than null.
         */
        public String label = "Infrared";
        public int icon = R.mipmap.sensor_sos_icon;
        public int leftIcon = R.drawable.sensor_sos_left;

        public InfraredSensor() {
            type = typeId;
            title = label;
            // Infrared reuses the SOS icons, as do the water, body temperature,
            // temperature-humidity, gas, CO, three switch and sound classes.
            defaultIcon = R.mipmap.sensor_sos_icon;
            defaultLeftIcon = R.drawable.sensor_sos_left;
        }

    }

    public static class WaterSensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_WTR;
        public String label = "Water";
        public int icon = R.mipmap.sensor_sos_icon;
        public int leftIcon = R.drawable.sensor_sos_left;

        public WaterSensor() {
            type = typeId;
            title = label;
            defaultIcon = R.mipmap.sensor_sos_icon;
            defaultLeftIcon = R.drawable.sensor_sos_left;
        }

    }

    public static class BodyTempSensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_BTP;
        public String label = "BodyTemp";
        public int icon = R.mipmap.sensor_sos_icon;
        public int leftIcon = R.drawable.sensor_sos_left;

        public BodyTempSensor() {
            type = typeId;
            title = label;
            defaultIcon = R.mipmap.sensor_sos_icon;
            defaultLeftIcon = R.drawable.sensor_sos_left;
        }

    }

    public static class TempHumiditySensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_THM;
        public int icon = R.mipmap.sensor_sos_icon;
        public int leftIcon = R.drawable.sensor_sos_left;

        /**
         * Unlike the other constructors that take a Context, this one reads the title but does not
         * keep the Context, so its context field stays null.
         */
        public TempHumiditySensor(Context context) {
            type = typeId;
            title = context.getString(R.string.sensor_th);
            defaultIcon = R.mipmap.sensor_sos_icon;
            defaultLeftIcon = R.drawable.sensor_sos_left;
        }

    }

    public static class DoorSensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_DOR;
        /**
         * Door, smoke, PIR, socket and alarm each have their own icon pair, and both the subclass
         * field and the inherited default are set to the same resources.
         */
        public int icon = R.mipmap.sensor_menci_icon;
        public int leftIcon = R.drawable.sensor_menci_left;

        public DoorSensor(Context context) {
            type = typeId;
            title = context.getString(R.string.sensor_door);
            defaultIcon = R.mipmap.sensor_menci_icon;
            defaultLeftIcon = R.drawable.sensor_menci_left;
            this.context = context;
        }

    }

    public static class SmokeSensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_SMK;
        public int icon = R.mipmap.sensor_smock_icon;
        public int leftIcon = R.drawable.sensor_smock_left;

        public SmokeSensor(Context context) {
            type = typeId;
            title = context.getString(R.string.sensor_smoke);
            defaultIcon = R.mipmap.sensor_smock_icon;
            defaultLeftIcon = R.drawable.sensor_smock_left;
            this.context = context;
        }

    }

    public static class PirSensor extends SensorBase {
        /**
         * Its type is SENSOR_TYPE_IMG, 7, so create maps 7 to this class.
         */
        public static int typeId = SENSOR_TYPE_IMG;
        public int icon = R.mipmap.sensor_rthw_icon;
        public int leftIcon = R.drawable.sensor_rthw_left;

        public PirSensor(Context context) {
            type = typeId;
            title = context.getString(R.string.sensor_pir);
            defaultIcon = R.mipmap.sensor_rthw_icon;
            defaultLeftIcon = R.drawable.sensor_rthw_left;
            this.context = context;
        }

    }

    public static class GasSensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_GAS;
        public String label = "Gas";
        public int icon = R.mipmap.sensor_sos_icon;
        public int leftIcon = R.drawable.sensor_sos_left;

        public GasSensor() {
            type = typeId;
            title = label;
            defaultIcon = R.mipmap.sensor_sos_icon;
            defaultLeftIcon = R.drawable.sensor_sos_left;
        }

    }

    public static class CoSensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_CO;
        public String label = "CO";
        public int icon = R.mipmap.sensor_sos_icon;
        public int leftIcon = R.drawable.sensor_sos_left;

        public CoSensor() {
            type = typeId;
            title = label;
            defaultIcon = R.mipmap.sensor_sos_icon;
            defaultLeftIcon = R.drawable.sensor_sos_left;
        }

    }

    /**
     * 开关传感器
     */
    public static class SwitchOneSensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_SWT_1;
        public String label = "Switch One";
        public int icon = R.mipmap.sensor_sos_icon;
        public int leftIcon = R.drawable.sensor_sos_left;

        /**
         * The three switch classes differ only in typeId and label.
         */
        public SwitchOneSensor() {
            type = typeId;
            title = label;
            defaultIcon = R.mipmap.sensor_sos_icon;
            defaultLeftIcon = R.drawable.sensor_sos_left;
        }

    }

    public static class SwitchTwoSensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_SWT_2;
        public String label = "Switch Two";
        public int icon = R.mipmap.sensor_sos_icon;
        public int leftIcon = R.drawable.sensor_sos_left;

        public SwitchTwoSensor() {
            type = typeId;
            title = label;
            defaultIcon = R.mipmap.sensor_sos_icon;
            defaultLeftIcon = R.drawable.sensor_sos_left;
        }

    }

    public static class SwitchThreeSensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_SWT_3;
        public String label = "Switch Three";
        public int icon = R.mipmap.sensor_sos_icon;
        public int leftIcon = R.drawable.sensor_sos_left;

        public SwitchThreeSensor() {
            type = typeId;
            title = label;
            defaultIcon = R.mipmap.sensor_sos_icon;
            defaultLeftIcon = R.drawable.sensor_sos_left;
        }

    }


    public static class SocketSensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_SWC;
        public int icon = R.mipmap.sensor_chatou_icon;
        public int leftIcon = R.drawable.sensor_chatou_left;

        public SocketSensor(Context context) {
            type = typeId;
            title = context.getString(R.string.sensor_socket);
            defaultIcon = R.mipmap.sensor_chatou_icon;
            defaultLeftIcon = R.drawable.sensor_chatou_left;
            this.context = context;
        }

    }

    public static class AlarmSensor extends SensorBase {
        /**
         * Type SENSOR_TYPE_SRN, 14; like SocketSensor, it keeps the Context after reading its
         * title.
         */
        public static int typeId = SENSOR_TYPE_SRN;
        public int icon = R.mipmap.sensor_alarm_icon;
        public int leftIcon = R.drawable.sensor_alarm_left;

        public AlarmSensor(Context context) {
            type = typeId;
            title = context.getString(R.string.sensor_alarm);
            defaultIcon = R.mipmap.sensor_alarm_icon;
            defaultLeftIcon = R.drawable.sensor_alarm_left;
            this.context = context;
        }

    }

    /**
     * Type 15, the highest value create accepts.
     */
    public static class SoundSensor extends SensorBase {
        public static int typeId = SENSOR_TYPE_SND;
        public String label = "Sound";
        public int icon = R.mipmap.sensor_sos_icon;
        public int leftIcon = R.drawable.sensor_sos_left;

        public SoundSensor() {
            type = typeId;
            title = label;
            defaultIcon = R.mipmap.sensor_sos_icon;
            defaultLeftIcon = R.drawable.sensor_sos_left;
        }

    }


    /**
     * 所有同一种类型的传感器
     */
    public static class SensorBase {
        /**
         * Stays null unless a subclass constructor stores it; InfraredSensor, WaterSensor and the
         * other no-argument classes never set it.
         */
        public Context context;
        /**
         * -1 is also AllSensor's type id; the SENSOR_TYPE constants used by create run from 0 to
         * 15.
         */
        public int type = -1;
        /**
         * Every subclass replaces this with a string resource or its label, so "All" shows only on
         * a plain SensorBase.
         */
        public String title = "All";
        /**
         * 0 means no resource; AllSensor and a plain SensorBase keep it.
         */
        public int defaultIcon = 0;
        public int defaultLeftIcon = 0;
    }
}
