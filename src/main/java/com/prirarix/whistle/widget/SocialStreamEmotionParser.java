/*
 * Holds a list of emotion texts split in two at splitIndices[0] and compiles a regex alternation
 * for one or both parts, as chosen by mode. The state travels through a Parcel. writeToParcel
 * writes the index array, the map, the text count, each text and the mode, and readFromParcel
 * reads them back in that same order. The first parcel read builds a single static instance. Every
 * parser made from a Parcel copies that instance's fields, so they all share its patterns and
 * lists.
 */
package com.prirarix.whistle.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirarix.whistle.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

public final class SocialStreamEmotionParser implements Parcelable {
	
	
    private Pattern pattern = null;
    private HashMap<String, ?> emotionMap = null;
    private ArrayList<String> emotionTexts = null;
    private ArrayList<String> secondPartTexts = null;
    private ArrayList<String> firstPartTexts = null;
    private Pattern secondPattern = null;
    private Pattern firstPattern = null;
    private int mode = 0;
    private int[] splitIndices;
    /**
     * Created only once, on the first readFromParcel; later reads leave it as it is.
     */
    private static SocialStreamEmotionParser instance = null;
    
    public SocialStreamEmotionParser(Parcel in) {
        readFromParcel(in);
        // readFromParcel has set instance by this point, on this call or an earlier one, so these
        // copies do not read from null.
        pattern = instance.pattern;
        emotionMap = instance.emotionMap;
        emotionTexts = instance.emotionTexts;
        secondPartTexts = instance.secondPartTexts;
        firstPartTexts = instance.firstPartTexts;
        secondPattern = instance.secondPattern;
        firstPattern = instance.firstPattern;
        mode = instance.mode;
        splitIndices = instance.splitIndices;
    }

    private SocialStreamEmotionParser(int[] indices, int i, ArrayList<String> arraylist, HashMap<String, ?> hashmap) {
        splitIndices = indices;
        mode = i;
        emotionTexts = arraylist;
        emotionMap = hashmap;
        // splitIndices[0] must lie between 0 and the list size. With five texts and an index of 2,
        // the first part holds texts 0 and 1, and the second holds texts 2 to 4.
        firstPartTexts = new ArrayList<String>(emotionTexts.subList(0, splitIndices[0]));
        secondPartTexts = new ArrayList<String>(emotionTexts.subList(splitIndices[0], emotionTexts.size()));
        // Mode 0 or below builds both patterns, 1 builds only the first, 2 only the second, and
        // any larger value builds neither, so those patterns stay null.
        if (mode <= 0) {
            buildSecondPattern();
            buildFirstPattern();
        } else if (mode == 1) {
            buildFirstPattern();
        } else if (mode == 2) {
            buildSecondPattern();
        }
    }

    private boolean buildSecondPattern() {
        if (secondPartTexts != null) {
            secondPattern = buildPattern(secondPartTexts);
            return true;
        } else {
            return false;
        }
    }

    private boolean buildFirstPattern() {
        if (firstPartTexts != null) {
            firstPattern = buildPattern(firstPartTexts);
            return true;
        } else {
            return false;
        }
    }
    
    
    private static Pattern buildPattern(ArrayList<String> arraylist) {
        if (arraylist != null) {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append('(');
            Iterator<String> iterator = arraylist.iterator();
        
            while (iterator.hasNext()) {
                String s = (String) iterator.next();
                // Pattern.quote makes each text match literally, so symbols such as brackets
                // inside a text are not read as regex syntax.
                stringbuilder.append(Pattern.quote(s));
                stringbuilder.append('|');
            }
        
            // Replaces the trailing '|' with ')': the texts "a" and "b" give (\Qa\E|\Qb\E).
            stringbuilder.replace(
	        		stringbuilder.length() - 1, 
	        		stringbuilder.length(), 
	        		")");
            
            return Pattern.compile(stringbuilder.toString());
        } else {
            LogUtils.debug("SNSEmotionParser", "buildPattern smileyText  == null");
            return null;
        }
    }
    
    
    
  
    public static final Creator<SocialStreamEmotionParser> CREATOR = new EmotionParserCreator();

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        if (parcel != null) {
            parcel.writeIntArray(splitIndices);
            parcel.writeMap(emotionMap);
            // emotionTexts must be non-null here. Writing the count before the strings lets
            // readFromParcel rebuild the list.
            int j = emotionTexts.size();
            parcel.writeInt(j);
            for (int k = 0; k < j; k++) {
                parcel.writeString(emotionTexts.get(k));
            }
            parcel.writeInt(mode);
        }
    }
    
    
   
    
    private static void readFromParcel(Parcel parcel) {
        // Parcel.readIntArray needs the written array to have this length, so the splitIndices
        // written by writeToParcel must hold exactly two values.
        int indices[] = new int[2];
        parcel.readIntArray(indices);
        HashMap<String, String> hashmap = new HashMap<String, String>();
        parcel.readMap(hashmap, SocialStreamEmotionParser.class.getClassLoader());
        int j = parcel.readInt();
        ArrayList<String> arraylist = new ArrayList<String>();
        for (int i = 0; i < j; i++) {
            String s = new String();
            arraylist.add(parcel.readString());
        }
        // The mode is read last, matching writeToParcel's order; any change in that order would
        // shift every later value.
        int k = parcel.readInt();
        if (instance == null) {
            LogUtils.debug("com.mediatek.widget", "SNSEmotionParser:create entry");
            instance = new SocialStreamEmotionParser(indices, k, arraylist, hashmap);
            LogUtils.debug("com.mediatek.widget", "SNSEmotionParser:create leave");
        }
    }   
}
