/*
 * Plain data holder for one settings record: strings named for admob and fb placements, store and
 * policy links, a title and package name, plus int values such as app_version, game_status,
 * app_call and fullscreen_count. It has no logic, only a getter and setter for each field, and
 * AdsModel holds it under the "data" key. Its fields carry no annotations, so under Gson's default
 * naming they are matched to JSON keys by their exact names, and renaming a field changes which
 * key fills it.
 */
package com.cymelio.livetalkrandome.retromodel;

public class AdsDataModel {

    /**
     * Every field starts at its Java default, null for strings and 0 for ints, and keeps that
     * value until a setter or a parser writes it.
     */
    private String id;
    private String package_name;
    private String title;
    private int app_version;
    /**
     * add_status is a String, while game_status and app_call are ints, so code reading them
     * compares text for the first and numbers for the others.
     */
    private String add_status;
    /**
     * The five admob_ fields and the four fb_ fields are independent strings, and nothing here
     * checks that they are set or non-empty, so callers must handle null.
     */
    private String admob_appid;
    private String admob_add_banner;
    private String admob_full_screen;
    private String admob_native;
    private String admob_reward;
    private String fb_add_banner;
    private String fb_full_screen;
    private String fb_native;
    private String fb_rectangle_banner;
    private int game_status;
    private String developer_acc_link;
    private String samsung_developer_acc_link;
    private String privacy_policy_link;
    private int app_call;
    /**
     * AdsUtil compares Constant.fullscreenAdCounter with the literal 3 and does not read this
     * field.
     */
    private int fullscreen_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns 0 when no version was set, which a caller must not mistake for a real version.
     */
    public int getApp_version() {
        return app_version;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }

    public String getAdd_status() {
        return add_status;
    }

    public void setAdd_status(String add_status) {
        this.add_status = add_status;
    }

    public String getAdmob_appid() {
        return admob_appid;
    }

    public void setAdmob_appid(String admob_appid) {
        this.admob_appid = admob_appid;
    }

    public String getAdmob_add_banner() {
        return admob_add_banner;
    }

    public void setAdmob_add_banner(String admob_add_banner) {
        this.admob_add_banner = admob_add_banner;
    }

    public String getAdmob_full_screen() {
        return admob_full_screen;
    }

    public void setAdmob_full_screen(String admob_full_screen) {
        this.admob_full_screen = admob_full_screen;
    }

    public String getAdmob_native() {
        return admob_native;
    }

    public void setAdmob_native(String admob_native) {
        this.admob_native = admob_native;
    }

    public String getAdmob_reward() {
        return admob_reward;
    }

    public void setAdmob_reward(String admob_reward) {
        this.admob_reward = admob_reward;
    }

    public String getFb_add_banner() {
        return fb_add_banner;
    }

    public void setFb_add_banner(String fb_add_banner) {
        this.fb_add_banner = fb_add_banner;
    }

    public String getFb_full_screen() {
        return fb_full_screen;
    }

    public void setFb_full_screen(String fb_full_screen) {
        this.fb_full_screen = fb_full_screen;
    }

    public String getFb_native() {
        return fb_native;
    }

    public void setFb_native(String fb_native) {
        this.fb_native = fb_native;
    }

    public String getFb_rectangle_banner() {
        return fb_rectangle_banner;
    }

    public void setFb_rectangle_banner(String fb_rectangle_banner) {
        this.fb_rectangle_banner = fb_rectangle_banner;
    }

    public int getGame_status() {
        return game_status;
    }

    public void setGame_status(int game_status) {
        this.game_status = game_status;
    }

    public String getDeveloper_acc_link() {
        return developer_acc_link;
    }

    public void setDeveloper_acc_link(String developer_acc_link) {
        this.developer_acc_link = developer_acc_link;
    }

    public String getSamsung_developer_acc_link() {
        return samsung_developer_acc_link;
    }

    public void setSamsung_developer_acc_link(String samsung_developer_acc_link) {
        this.samsung_developer_acc_link = samsung_developer_acc_link;
    }

    public String getPrivacy_policy_link() {
        return privacy_policy_link;
    }

    public void setPrivacy_policy_link(String privacy_policy_link) {
        this.privacy_policy_link = privacy_policy_link;
    }

    public int getApp_call() {
        return app_call;
    }

    public void setApp_call(int app_call) {
        this.app_call = app_call;
    }

    public int getFullscreen_count() {
        return fullscreen_count;
    }

    /**
     * Stores the value as given, with no range check, so a zero or negative count is kept
     * unchanged.
     */
    public void setFullscreen_count(int fullscreen_count) {
        this.fullscreen_count = fullscreen_count;
    }
}
