/*
 * Builds a transparent overlay view for one ActionEntity and decides, from its action type, mark
 * type and icon flag, whether to place an ImageView button inside it and which icon that button
 * shows. The constructor stores the entity and listener and then runs the type switch once, so the
 * look is fixed at construction. Taps are not detected here: a caller invokes itemClicked, which
 * passes the stored entity to the listener.
 */
package com.quanorix.medical.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.ActionEntity;

public final class InteractiveLayout extends RelativeLayout {

    private ImageView mInteractiveButton;
    private ActionEntity mActionEntity;
    private int mActionTypeId;
    /**
     * Last flag passed to setShowButton; stays false when no button was ever requested.
     */
    private boolean mShowButton = false;
    private InteractiveClickListener mClickListener;

    public InteractiveLayout(Context context, ActionEntity actionEntity, InteractiveClickListener _clickListener) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        // Both fields must be set before setButtonActionType runs, because it reads mActionEntity
        // throughout.
        mActionEntity = actionEntity;
        mClickListener = _clickListener;
        //Create new interactive view.
        setButtonActionType(mActionEntity.getActionTypeId());
    }

    /**
     * Each call with true builds and adds a fresh ImageView and overwrites mInteractiveButton, so
     * callers check for an existing button before asking again; false leaves any earlier button in
     * place.
     */
    private void setShowButton(boolean flag) {
        mShowButton = flag;
        if (flag) {
            //Create button
            mInteractiveButton = new ImageView(getContext());
            // Keeps the image's aspect ratio while CENTER_CROP fills the view, trimming the
            // overflow on the longer side.
            mInteractiveButton.setAdjustViewBounds(true);
            mInteractiveButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mInteractiveButton);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setButtonActionType(int actionTypeId){
        this.mActionTypeId = actionTypeId;
        // Action types not matched below leave the layout empty with its transparent background.
        switch (mActionTypeId){
            case ActionEntity.ACTION_TYPE_GALLERY : {
                boolean showButton = true;
                // Mark type 1 means a bare frame with no button; for example markTypeId 1 with
                // iconHided 0 still ends in the else branch, since showButton is false.
                if(mActionEntity.getMarkTypeId() == 1){
                    showButton = false;
                }
                setShowButton(showButton);
                if(showButton && mActionEntity.getIconHided() == 0){
                    //Show icon for button
                    mInteractiveButton.setImageResource(R.drawable.gallery_interactive_icon);
                }else{
                    //Show frame with transparent background
                    setBackgroundColor(Color.TRANSPARENT);
                }
                break;
            }
            case ActionEntity.ACTION_TYPE_LINK : {
                //A numeric link gets no button
                if(isNumber(mActionEntity.getFullLink())){
                    setBackgroundColor(Color.TRANSPARENT);
                }else{
                    boolean showButton = true;
                    if(mActionEntity.getMarkTypeId() == 1){
                        showButton = false;
                    }
                    setShowButton(showButton);
                    if(showButton && mActionEntity.getIconHided() == 0){
                        //Show icon for button
                        mInteractiveButton.setImageResource(R.drawable.link_interactive_icon);
                    }else{
                        //Show frame with transparent background
                        setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                break;
            }
            case ActionEntity.ACTION_TYPE_VIDEO : {
                // Mark type 1 passes false, so no ImageView is created at this step and
                // mInteractiveButton stays null for the checks below.
                setShowButton(mActionEntity.getMarkTypeId()!=1);
                if(mActionEntity.getIconHided() == 0){
                    //Show icon for button, which mark type 1 does not have
                    if(mInteractiveButton != null){
                        mInteractiveButton.setImageResource(R.drawable.video_interactive_icon);
                    }
                }else{
                    // With a hidden icon the button is created regardless of mark type, giving a
                    // blank tappable frame; one that the mark type already created is kept.
                    if(mInteractiveButton == null){
                        setShowButton(true);
                    }
                    //Show frame with transparent background
                    setBackgroundColor(Color.TRANSPARENT);
                }
                break;
            }
            case ActionEntity.ACTION_TYPE_TEL : {
                // Same rules as the video case: a nonzero iconHided creates a blank button even
                // for mark type 1, and the null check prevents a second ImageView.
                setShowButton(mActionEntity.getMarkTypeId() != 1);
                if(mActionEntity.getIconHided() == 0){
                    //Show icon for button, which mark type 1 does not have
                    if(mInteractiveButton != null){
                        mInteractiveButton.setImageResource(R.drawable.tel_interactive_icon);
                    }
                }else{
                    if(mInteractiveButton == null){
                        setShowButton(true);
                    }
                    //Show frame with transparent background
                    setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * True only when Long.parseLong accepts the whole string, meaning digits with an optional
     * leading sign within the long range; null, empty, text and over-long digit strings all throw
     * and give false.
     */
    public static boolean isNumber(String num){
        boolean isNumber = false;
        try{
            Long.parseLong(num);
            isNumber = true;
        }catch(Exception ex){}
        return isNumber;
    }

    public void itemClicked(){
        // With no listener the tap is dropped without effect.
        if(mClickListener != null){
            mClickListener.onInteractiveViewClicked(mActionEntity);
        }
    }
}
