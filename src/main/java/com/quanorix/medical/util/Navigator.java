package com.quanorix.medical.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quanorix.medical.database.tables.DataItemEntity;

import java.util.Stack;

/**
 * Class helper, using for user navigation between folders
 * in Documents gallery
 */
public final class Navigator {

    private static final String PATH_SEPARATOR = "/";

    /**
     * Path stack stores selected folders, thus implements navigation in
     * documents panel
     */
    private static final Stack<DataItemEntity> mPathItems = new Stack<DataItemEntity>();

    public static void startActivity(Activity _activity, Intent _activityIntent){
        startActivity(_activity, _activityIntent, false);
    }

    /**
     * Starting nothing while the activity is finishing avoids launching a screen from an activity
     * that is already closing.
     */
    public static void startActivity(Activity _activity, Intent _activityIntent, boolean _forResult){
        if(_activity.isFinishing()){
            return;
        }
        if(_forResult){
            // Request code 0 is always used, so results cannot be told apart by request code.
            _activity.startActivityForResult(_activityIntent, 0);
        } else{
            _activity.startActivity(_activityIntent);
        }
    }

    /**
     * Method returns formatted current full path as string
     * @return current path in format: main  >  Categories  >  ..
     */
    public static String getCurrentPath() {
        StringBuilder fullPath = new StringBuilder("main");

        for (int i = 0; i < mPathItems.size(); i++) {
            fullPath.append("  >  " + mPathItems.get(i).getName());
        }
        return fullPath.toString();
    }

    /**
     * Gives the on-disk folder matching the current navigation, e.g. "<external
     * files>/UNIQUE/A/B". It assumes external storage is available, since getExternalFilesDir is
     * used without a null check.
     */
    public static String getStoragePath(Context _context) {
        StringBuilder fullPath = new StringBuilder(_context.getExternalFilesDir(null).getPath() + "/UNIQUE");

        for (DataItemEntity entity : mPathItems) {
            fullPath.append("/" + entity.getName());
        }
        return fullPath.toString();
    }

    public static void clearPathStack() {
        mPathItems.clear();
    }

    /**
     * Returns true only at the top level, when the stack is empty.
     */
    public static boolean handleBackPress() {
        // if we're in the main folder
        if (mPathItems.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static DataItemEntity getCurrentFolder() {
        return mPathItems.size() > 0 ? mPathItems.get(mPathItems.size() - 1) : null;
    }

    /**
     * Goes back to the previous folder
     */
    public static void moveBackward(){
        // Popping an empty stack throws EmptyStackException, so callers should check
        // handleBackPress first.
        mPathItems.pop();
    }

    /**
     * When user enters some folder location,
     * it should be pushed to the stack
     */
    public static void moveForward(DataItemEntity dataItem) {
        mPathItems.push(dataItem);
    }

}
