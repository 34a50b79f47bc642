/*
 * Holds ad unit identifiers for two ad networks, one each for banner, interstitial and rewarded
 * formats, plus a test-ads status string. Callers read and write them through plain accessor pairs
 * that do no checking or conversion.
 */
package galvovik.formalsuit.menformalphotoeditor.utils;

/**
 * AdModel used to get All Ads details
 */

public class AdModel {
    private String admobBanner;
    private String admobInt;
    private String admobReward;
    private String fbBanner;
    private String fbInt;
    private String fbReward;
    /**
     * Kept as a String; nothing in this class interprets its value.
     */
    private String testAdsStatus;

    public String getadmobBanner() {
        return admobBanner;
    }

    public void setadmobBanner(String id) {
        admobBanner = id;
    }

    public String getadmobInt() {
        return admobInt;
    }

    public void setadmobInt(String id) {
        admobInt = id;
    }

    public String getadmobReward() {
        return admobReward;
    }

    public void setadmobReward(String id) {
        admobReward = id;
    }

    public String getfbBanner() {
        return fbBanner;
    }

    public void setfbBanner(String id) {
        fbBanner = id;
    }

    public String getfbInt() {
        return fbInt;
    }

    public void setfbInt(String id) {
        fbInt = id;
    }

    public String getfbReward() {
        return fbReward;
    }

    public void setfbReward(String id) {
        fbReward = id;
    }

    public String getTestAdsStatus() {
        return testAdsStatus;
    }

    public void setTestAdsStatus(String status) {
        testAdsStatus = status;
    }

}
