/*
 * Data holder for one schedule entry that can be passed between components as a Parcelable. It
 * carries an index, a title, a description, a percent and a checked value. CREATOR rebuilds
 * entries through the Parcel constructor, which reads the fields back in the order writeToParcel
 * wrote them.
 */
package net.galtevan.bluelight.pro.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order is index, title, description, percent, checked. readFromParcel and writeToParcel
 * must keep the same order and types, or fields shift.
 */
public class ScheduleEntry implements Parcelable {

    /**
     * Android looks up this field by its name when unparceling. The raw Creator type returns
     * ScheduleEntry objects through the create and createArray helpers.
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
    private String title;
    private String description;
    private int percent;
    /**
     * Stored as an int rather than a boolean and parceled with writeInt.
     */
    private int checked;

    /**
     * Leaves the numbers at 0 and the strings at null until the setters run.
     */
    public ScheduleEntry() {

    }

    public ScheduleEntry(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        index = in.readInt();
        title = in.readString();
        description = in.readString();
        percent = in.readInt();
        checked = in.readInt();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getChecked() {
        return checked;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getIndex());
        // A null title or description is written as null and read back as null by readString.
        dest.writeString(getTitle());
        dest.writeString(getDescription());
        dest.writeInt(getPercent());
        dest.writeInt(getChecked());
    }
}
