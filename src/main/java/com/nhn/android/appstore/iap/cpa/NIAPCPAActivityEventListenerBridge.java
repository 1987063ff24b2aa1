package com.nhn.android.appstore.iap.cpa;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import com.nhn.mgc.cpa.CPACommonEventListener;

/**
 * Carries a listener object in an intent extra. Only the bridge's number is written to the parcel,
 * so reading it back returns the bridge sent, while this process keeps it.
 */
public class NIAPCPAActivityEventListenerBridge implements Parcelable {

    public static final String EVENT_LISTENER_BRIDGE_KEY = "EVENT_LISTENER_BRIDGE";

    private CPACommonEventListener eventListener;
    private static final HashMap<Integer, NIAPCPAActivityEventListenerBridge> objects = new HashMap<Integer, NIAPCPAActivityEventListenerBridge>();
    private static int count;
    private final int number;

    public NIAPCPAActivityEventListenerBridge(CPACommonEventListener eventListener) {
        // Each bridge is kept under its own number until its screen reads it back.
        number = ++count;
        objects.put(number, this);
        this.eventListener = eventListener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CPACommonEventListener getEventListener() {
        return this.eventListener;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
    }

    public static final Parcelable.Creator<NIAPCPAActivityEventListenerBridge> CREATOR = new Parcelable.Creator<NIAPCPAActivityEventListenerBridge>() {
        @Override
        public NIAPCPAActivityEventListenerBridge createFromParcel(Parcel source) {
            return objects.remove(source.readInt());
        }

        @Override
        public NIAPCPAActivityEventListenerBridge[] newArray(int size) {
            return new NIAPCPAActivityEventListenerBridge[size];
        }
    };

}
