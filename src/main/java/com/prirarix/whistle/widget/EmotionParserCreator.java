/*
 * Rebuilds SocialStreamEmotionParser objects by handing the Parcel to that class's Parcel
 * constructor; newArray returns an array of nulls of the size asked for.
 */
package com.prirarix.whistle.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator of SocialStreamEmotionParser.
 */
final class EmotionParserCreator implements Parcelable.Creator<SocialStreamEmotionParser> {

    @Override
    public SocialStreamEmotionParser createFromParcel(Parcel source) {
        return new SocialStreamEmotionParser(source);
    }

    @Override
    public SocialStreamEmotionParser[] newArray(int size) {
        return new SocialStreamEmotionParser[size];
    }
}
