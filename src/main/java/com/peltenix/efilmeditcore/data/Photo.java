package com.peltenix.efilmeditcore.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked image or video, or a template slot it fills: id is the shot id of the slot, type a MIME
 * type such as "image/jpeg" or "video/mp4", duration and modelDuration (the slot's length) in
 * milliseconds, 0 for a still image.
 */
public class Photo implements Parcelable {
    public long id;
    public String path;
    public String replacePath;
    public String type;
    public long size;
    public long duration;
    public long modelDuration;
    public boolean selected;

    public Photo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Change both together, or
     * every field after the change is read wrong.
     */
    protected Photo(Parcel in) {
        id = in.readLong();
        path = in.readString();
        replacePath = in.readString();
        type = in.readString();
        size = in.readLong();
        duration = in.readLong();
        modelDuration = in.readLong();
        // selected travels as one byte; any nonzero value means true.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(replacePath);
        dest.writeString(type);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeLong(modelDuration);
        // The last field written. New fields go after it here and in the reading constructor
        // alike.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
