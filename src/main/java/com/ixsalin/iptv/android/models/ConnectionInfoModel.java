/*
 * Carries a connection through an Intent extra as a Parcelable that writes and reads back only its
 * uid.
 */
package com.ixsalin.iptv.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/** One saved connection; its uid keys every row of the local database. */
public class ConnectionInfoModel implements Parcelable {

    private long uid;

    public ConnectionInfoModel() {
    }

    /**
     * Fields must be read in the same order writeToParcel writes them, so a new field has to be
     * added to both at the same position.
     */
    protected ConnectionInfoModel(Parcel in) {
        uid = in.readLong();
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * getParcelableExtra finds this CREATOR to rebuild the model from the parcel.
     */
    public static final Creator<ConnectionInfoModel> CREATOR = new Creator<ConnectionInfoModel>() {
        @Override
        public ConnectionInfoModel createFromParcel(Parcel in) {
            return new ConnectionInfoModel(in);
        }

        @Override
        public ConnectionInfoModel[] newArray(int size) {
            return new ConnectionInfoModel[size];
        }
    };
}
