/*
 * Data holder for one room record: the room's id and status, names and device ids for a user1 slot
 * and a user2 slot, a demo_video string, a block flag, two int counters and a list of
 * StunServerModel entries. It has only getters and setters, with no checks or derived values.
 */
package com.cymelio.livetalkrandome.retromodel;

import java.util.ArrayList;

public class VideoCallUserModel {

    /**
     * All ids, including room_id and user_id, are strings, so compare them with equals rather than
     * ==.
     */
    private String room_id;
    private String room_status;
    private String user_id;
    private String user1_name;
    private String user1_device_id;
    private String user2_name;
    private String user2_device_id;
    private String demo_video;
    /**
     * Defaults to false, and video_count and app_call default to 0, when never set.
     */
    private boolean block_status;
    private int video_count;
    private int app_call;
    /**
     * Null until set; getStun_server returns this same list object, so changes made through it
     * change the model.
     */
    private ArrayList<StunServerModel> stun_server;

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getRoom_status() {
        return room_status;
    }

    public void setRoom_status(String room_status) {
        this.room_status = room_status;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser1_name() {
        return user1_name;
    }

    public void setUser1_name(String user1_name) {
        this.user1_name = user1_name;
    }

    public String getUser1_device_id() {
        return user1_device_id;
    }

    public void setUser1_device_id(String user1_device_id) {
        this.user1_device_id = user1_device_id;
    }

    public String getUser2_name() {
        return user2_name;
    }

    public void setUser2_name(String user2_name) {
        this.user2_name = user2_name;
    }

    public String getUser2_device_id() {
        return user2_device_id;
    }

    public void setUser2_device_id(String user2_device_id) {
        this.user2_device_id = user2_device_id;
    }

    public String getDemo_video() {
        return demo_video;
    }

    public void setDemo_video(String demo_video) {
        this.demo_video = demo_video;
    }

    public boolean isBlock_status() {
        return block_status;
    }

    public void setBlock_status(boolean block_status) {
        this.block_status = block_status;
    }

    public int getVideo_count() {
        return video_count;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    public int getApp_call() {
        return app_call;
    }

    public void setApp_call(int app_call) {
        this.app_call = app_call;
    }

    public ArrayList<StunServerModel> getStun_server() {
        return stun_server;
    }

    /**
     * Stores the given list reference as is, and null is accepted.
     */
    public void setStun_server(ArrayList<StunServerModel> stun_server) {
        this.stun_server = stun_server;
    }

}
