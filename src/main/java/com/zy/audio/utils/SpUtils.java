/*
 * Singleton wrapper over SharedPreferences that reads and writes typed values and JSON-encoded
 * track lists. Most accessors have a short form that targets the file named NAME and a long form
 * that takes the file name. Every write ends in commit. Lists go through Gson: putList and getList
 * handle MusicFile lists, putListBc and getListBc handle MusicInfo lists, all in NAME. Preferences
 * come from BaseApplication.context, which must be set before any call.
 */
package com.zy.audio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.zy.audio.base.BaseApplication;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.bean.MusicInfo;

import java.util.ArrayList;
import java.util.List;

public class SpUtils {

    /**
     * Created lazily by getInstance; the instance holds no state of its own.
     */
    private static SpUtils mSpUtils;
    public static String TIMETYPE = "timeType";
    public static String MOBETYPE = "mobeType";
    /**
     * Private mode: only this app can read the preference files.
     */
    private static int MODE=Context.MODE_PRIVATE;
    public static final String NAME = "USER";

    public static SpUtils getInstance() {
        // The lock is taken only while no instance exists, and the second null check stops a
        // caller that was waiting on the lock from creating another.
        if (mSpUtils == null) {
            synchronized (SpUtils.class) {
                if (mSpUtils == null) {
                    mSpUtils = new SpUtils();
                }
            }
        }
        return mSpUtils;
    }

    public void put(String key,Object value){
           // Only String and Integer values are stored; any other type, or null, is ignored
           // without error.
           if(value instanceof String){
               putString(key, (String) value);
           }else if(value instanceof Integer){
               putInt(key, (Integer) value);
           }
    }


    public void putInt(String key, int value) {
        putInt(NAME, key, value);
    }

    public void putString(String key, String value) {
        putString(NAME, key, value);
    }

    public void putString(String name, String key, String value) {
        SharedPreferences.Editor editor = getSharePrefer(name).edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the write finishes; its
        // boolean result is dropped.
        editor.commit();
    }
    public void putInt(String name, String key, int value) {
        SharedPreferences.Editor editor = getSharePrefer(name).edit();
        editor.putInt(key, value);
        editor.commit();

    }
    public void putLong(String key, long value) {
        putLong(NAME, key, value);
    }

    public void putLong(String name, String key, long value) {
        SharedPreferences.Editor editor = getSharePrefer(name).edit();
        editor.putLong(key, value);
        editor.commit();
    }
    public void putFloat(String key, float value) {
        putFloat(NAME, key, value);
    }
    public void putFloat(String name, String key, float value) {
        SharedPreferences.Editor editor = getSharePrefer(name).edit();
        editor.putFloat(key, value);
        editor.commit();
    }
    public float getFloat(String key, float defaultValue){
        return getFloat(NAME,key,defaultValue);
    }
    public float getFloat(String name, String key, float defaultValue){
        return getSharePrefer(name).getFloat(key, defaultValue);
    }
    public int getInt(String key, int defaultValue){
        return getInt(NAME,key,defaultValue);
    }

    /**
     * Returns a boxed Long, auto-boxed from the primitive preference value.
     */
    public Long getLong(String key, long defaultValue){
        return getLong(NAME,key,defaultValue);
    }
    public Long getLong(String name, String key, long defaultValue){
        return getSharePrefer(name).getLong(key, defaultValue);
    }

    public int getInt(String name, String key, int defaultValue){
        return getSharePrefer(name).getInt(key, defaultValue);
    }
    public String getString(String key){
        // A missing key yields an empty string, not null.
        return getString(NAME,key,"");
    }
    public String getString(String key,String defaultValue){
        return getString(NAME,key,defaultValue);
    }
    public String getString(String name,String key,String defaultValue){
        return getSharePrefer(name).getString(key, defaultValue);
    }
    private  SharedPreferences getSharePrefer(String name) {
        // The file is looked up by name on every call; the same name gives the same preferences
        // instance.
        return BaseApplication.context.getSharedPreferences(name, MODE);
    }

    public  void putList(String key,List<MusicFile> list) {

        Gson gson = new Gson();
        SharedPreferences.Editor editor = getSharePrefer(NAME).edit();

        // A null list is stored as the JSON text null, which getList then parses back to null
        // instead of an empty list.
        String strJson = gson.toJson(list);

        editor.putString(key, strJson);

        editor.commit();

    }
    public  List<MusicFile> getList(String key) {
        SharedPreferences preferences =getSharePrefer(NAME);

        String strJson = preferences.getString(key, null);

        // Only a missing key gives a fresh empty list; stored text is parsed as it is.
        if (strJson == null) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();

        // The anonymous Guava TypeToken subclass carries the generic List<MusicFile> type, so Gson
        // builds MusicFile elements rather than maps.
        List<MusicFile> list = gson.fromJson(strJson, new TypeToken<List<MusicFile>>(){}.getType());

        return list;

    }

    public  List<MusicInfo> getListBc(String key) {
        SharedPreferences preferences = getSharePrefer(NAME);

        String strJson = preferences.getString(key, null);

        if (strJson == null) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();

        // Same steps as getList but with MusicInfo elements; a key written by putList would be
        // read here as MusicInfo fields.
        List<MusicInfo> list = gson.fromJson(strJson, new TypeToken<List<MusicInfo>>(){}.getType());

        return list;

    }

    public  void putListBc(String key,List<MusicInfo> list) {

        Gson gson = new Gson();
        SharedPreferences.Editor editor = getSharePrefer(NAME).edit();

        // Stored in the same NAME file as putList and the scalar values, so all these keys share
        // one namespace.
        String strJson = gson.toJson(list);

        editor.putString(key, strJson);

        editor.commit();

    }

}
