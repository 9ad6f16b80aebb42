/*
 * Holds one record of display flags read from a Gson JsonObject. The static buildItem factory is
 * the only way to set the id, because setId is private; every other value is a single byte with a
 * public getter and setter.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonObject;

public final class Settings {
    private int mId;
    private byte mSwipeType;
    private byte mSpisPage;
    private byte mPrice;
    private byte mAudio;
    private byte mVideo;
    private byte mGallery;
    private byte mLink;

    public int getId() {
        return mId;
    }

    private void setId(int _id) {
        mId = _id;
    }

    public byte getLink() {
        return mLink;
    }

    public void setLink(byte mLink) {
        this.mLink = mLink;
    }

    public byte getSwipeType() {
        return mSwipeType;
    }

    public void setSwipeType(byte mSwipeType) {
        this.mSwipeType = mSwipeType;
    }

    public byte getSpisPage() {
        return mSpisPage;
    }

    public void setSpisPage(byte mSpisPage) {
        this.mSpisPage = mSpisPage;
    }

    public byte getPrice() {
        return mPrice;
    }

    public void setPrice(byte mPrice) {
        this.mPrice = mPrice;
    }

    public byte getAudio() {
        return mAudio;
    }

    public void setAudio(byte mAudio) {
        this.mAudio = mAudio;
    }

    public byte getVideo() {
        return mVideo;
    }

    public void setVideo(byte mVideo) {
        this.mVideo = mVideo;
    }

    public byte getGallery() {
        return mGallery;
    }

    public void setGallery(byte mGallery) {
        this.mGallery = mGallery;
    }

    /**
     * Reads issue_id as an int and six other keys as bytes. A missing key makes get return null,
     * so the chained call throws a NullPointerException. A JSON number too big for a byte is
     * narrowed, so 300 becomes 44.
     */
    public static Settings buildItem(final JsonObject _parseObject) {

        Settings  currentSettings = new Settings();


        currentSettings.setId(_parseObject.get("issue_id").getAsInt());
        currentSettings.setSwipeType(_parseObject.get("swipe_type").getAsByte());
        currentSettings.setSpisPage(_parseObject.get("spistresci_page").getAsByte());
        currentSettings.setAudio(_parseObject.get("audio").getAsByte());
        currentSettings.setVideo(_parseObject.get("video").getAsByte());
        currentSettings.setGallery(_parseObject.get("gallery").getAsByte());
        currentSettings.setLink(_parseObject.get("link").getAsByte());

        return currentSettings;
    }
}
