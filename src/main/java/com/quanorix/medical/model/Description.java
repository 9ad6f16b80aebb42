package com.quanorix.medical.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Description {
    @SerializedName("topic1")
    @Expose
    private String topic1;
    @SerializedName("desc1")
    @Expose
    private String desc1;
    @SerializedName("topic2")
    @Expose
    private String topic2;
    @SerializedName("desc2")
    @Expose
    private String desc2;
    @SerializedName("topic3")
    @Expose
    private String topic3;
    @SerializedName("desc3")
    @Expose
    private String desc3;
    @SerializedName("topic4")
    @Expose
    private String topic4;
    @SerializedName("desc4")
    @Expose
    private String desc4;

    /**
     * @return The topic1
     */
    public String getTopic1() {
        return topic1;
    }

    /**
     * @param topic1 The topic1
     */
    public void setTopic1(String topic1) {
        this.topic1 = topic1;
    }

    /**
     * @return The desc1
     */
    public String getDesc1() {
        return desc1;
    }

    /**
     * @param desc1 The desc1
     */
    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    /**
     * @return The topic2
     */
    public String getTopic2() {
        return topic2;
    }

    /**
     * @param topic2 The topic2
     */
    public void setTopic2(String topic2) {
        this.topic2 = topic2;
    }

    /**
     * @return The desc2
     */
    public String getDesc2() {
        return desc2;
    }

    /**
     * @param desc2 The desc2
     */
    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    /**
     * @return The topic3
     */
    public String getTopic3() {
        return topic3;
    }

    /**
     * @param topic3 The topic3
     */
    public void setTopic3(String topic3) {
        this.topic3 = topic3;
    }

    /**
     * @return The desc3
     */
    public String getDesc3() {
        return desc3;
    }

    /**
     * @param desc3 The desc3
     */
    public void setDesc3(String desc3) {
        this.desc3 = desc3;
    }

    /**
     * @return The topic4
     */
    public String getTopic4() {
        return topic4;
    }

    /**
     * @param topic4 The topic4
     */
    public void setTopic4(String topic4) {
        this.topic4 = topic4;
    }

    /**
     * @return The desc4
     */
    public String getDesc4() {
        return desc4;
    }

    /**
     * @param desc4 The desc4
     */
    public void setDesc4(String desc4) {
        this.desc4 = desc4;
    }
}
