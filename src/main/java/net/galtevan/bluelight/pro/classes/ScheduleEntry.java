package net.galtevan.bluelight.pro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order is index, packageName, label, startTime, endTime. readFromParcel and writeToParcel
 * must keep the same order and types, or fields shift.
 */
public class ScheduleEntry implements Parcelable {

    /**
     * Raw Creator type. Unmarshalling uses createFromParcel, which builds the entry from the
     * parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ScheduleEntry createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public ScheduleEntry[] newArray(int size) {
            return createArray(size);
        }

        public ScheduleEntry create(Parcel in) {
            return new ScheduleEntry(in);
        }

        public ScheduleEntry[] createArray(int size) {
            return new ScheduleEntry[size];
        }
    };

    private int index;
    private String packageName;
    private String label;
    private int startTime;
    private int endTime;

    /**
     * All fields default to 0 or null until set.
     */
    public ScheduleEntry() {

    }

    public ScheduleEntry(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        index = in.readInt();
        packageName = in.readString();
        label = in.readString();
        startTime = in.readInt();
        endTime = in.readInt();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getIndex());
        dest.writeString(getPackageName());
        dest.writeString(getLabel());
        dest.writeInt(getStartTime());
        dest.writeInt(getEndTime());
    }
}
