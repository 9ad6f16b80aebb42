/*
 * Holds string settings that Gson fills by reflection from a JSON object, with getters and setters
 * for most fields. Each field takes the value of the key named in its @SerializedName annotation.
 * Values are kept as the raw JSON strings; only getTopLogoOnline converts one of them, to a
 * Boolean.
 */
package com.quanorix.medical.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LayoutColors {
    @Expose
    @SerializedName("kioskbg")
    private String kioskbg;

    /**
     * The JSON key comes from the annotation, not the field name: changing the annotation value
     * changes which key is read, while renaming the field does not.
     */
    @SerializedName("banersrc")
    private String banersrc;
    @SerializedName("banerurl")
    private String banerurl;

    public String getL1() {
        return l1;
    }

    public void setL1(String l1) {
        this.l1 = l1;
    }

    public String getL2() {
        return l2;
    }

    public void setL2(String l2) {
        this.l2 = l2;
    }

    public String getL3() {
        return l3;
    }

    public void setL3(String l3) {
        this.l3 = l3;
    }

    public String getL4() {
        return l4;
    }

    public void setL4(String l4) {
        this.l4 = l4;
    }

    /**
     * l1 to l4 map to the keys of the same names and keep the unparsed strings; a key absent from
     * the JSON leaves its field null.
     */
    @SerializedName("l1")
    private String l1;
    @SerializedName("l2")
    private String l2;
    @SerializedName("l3")
    private String l3;
    @SerializedName("l4")
    private String l4;

    public String getLt1() { return lt1; }

    public void setLt1(String lt1) {this.lt1 = lt1; }

    public String getLt2() {return lt2; }

    public void setLt2(String lt2) {this.lt2 = lt2; }

    public String getLt3() {return lt3; }

    public void setLt3(String lt3) {this.lt3 = lt3; }

    public String getLt4() { return lt4; }

    public void setLt4(String lt4) { this.lt4 = lt4; }

    @SerializedName("lt1")
    private String lt1;
    @SerializedName("lt2")
    private String lt2;
    @SerializedName("lt3")
    private String lt3;
    @SerializedName("lt4")
    private String lt4;

    @SerializedName("bookmarkslabelstext")
    private String bookmarkslabelstext;
    @SerializedName("bookmarkslabeltop")
    private String bookmarkslabeltop;


    @SerializedName("topbar_icon_color")
    private String topbar_icon_color;

    @SerializedName("toplogo_online")
    private String toplogo_online;

    public String getKiosk_shadow_color() {
        return kiosk_shadow_color;
    }

    public void setKiosk_shadow_color(String kiosk_shadow_color) {
        this.kiosk_shadow_color = kiosk_shadow_color;
    }

    @SerializedName("kiosk_shadow_color")
    private String kiosk_shadow_color;

    public String getTopbar_icon_color() {
        return topbar_icon_color;
    }

    public void setTopbar_icon_color(String topbar_icon_color) {
        this.topbar_icon_color = topbar_icon_color;
    }



    /**
     * Boolean.valueOf(String) gives true only for "true" in any letter case. "TRUE" yields true,
     * while "1", "yes" or a null field yield false, so this never returns null.
     */
    public Boolean getTopLogoOnline() {
        return Boolean.valueOf(toplogo_online);

    }

    /**
     * Stores the raw string; getTopLogoOnline interprets it again on each read.
     */
    public void setTopLogoOnline(String topLogoOnline) {
        this.toplogo_online = topLogoOnline;
    }


    public String getKioskbg() {
        return kioskbg;
    }

    public void setKioskbg(String kioskbg) {
        this.kioskbg = kioskbg;
    }

    @SerializedName("topbarbg")
    private String topbarbg;
    @SerializedName("topbarlinebg")
    private String topbarlinebg;

    public String getTopbarbg() {
        return topbarbg;
    }

    public void setTopbarbg(String topbarbg) {
        this.topbarbg = topbarbg;
    }

    public String getTopbarlinebg() {
        return topbarlinebg;
    }

    public void setTopbarlinebg(String topbarlinebg) {
        this.topbarlinebg = topbarlinebg;
    }

    public String getKiosklinepion() {
        return kiosklinepion;
    }

    public void setKiosklinepion(String kiosklinepion) {
        this.kiosklinepion = kiosklinepion;
    }

    public String getKiosktext() {
        return kiosktext;
    }

    public void setKiosktext(String kiosktext) {
        this.kiosktext = kiosktext;
    }

    public String getKiosktexttitle() {
        return kiosktexttitle;
    }

    public void setKiosktexttitle(String kiosktexttitle) {
        this.kiosktexttitle = kiosktexttitle;
    }

    public String getKiosktextcover() {
        return kiosktextcover;
    }

    public void setKiosktextcover(String kiosktextcover) {
        this.kiosktextcover = kiosktextcover;
    }

    public String getKiosktextstrzalka() {
        return kiosktextstrzalka;
    }

    public void setKiosktextstrzalka(String kiosktextstrzalka) {
        this.kiosktextstrzalka = kiosktextstrzalka;
    }

    @SerializedName("kiosklinepion")
    private String kiosklinepion;
    @SerializedName("kiosktext")
    private String kiosktext;
    @SerializedName("kiosktexttitle")
    private String kiosktexttitle;
    @SerializedName("kiosktextcover")
    private String kiosktextcover;
    @SerializedName("kiosktextstrzalka")
    private String kiosktextstrzalka;
    @SerializedName("kioskthumbtextsize")
    private String kioskthumbtextsize;

    public String getBanersrc() {
        return banersrc;
    }

    public void setBanersrc(String banersrc) {
        this.banersrc = banersrc;
    }

    public String getBanerurl() {
        return banerurl;
    }

    public void setBanerurl(String banerurl) {
        this.banerurl = banerurl;
    }
}
