/*
 * Holds one robot's entry in an AI car selection list: the REVRobot, whether it is selected and
 * connected, and its badge and background image views. It has only getters and setters with no
 * logic. The constructor sets only the robot, so the flags start false and the views null until
 * they are set.
 */
package com.cyvetro.rev.utils;

import android.widget.ImageView;

import com.cyvetro.bluetoothrobotcontrollib.rev.REVRobot;

public class SelectAICar {
    ImageView badgeImage;
    boolean selected;
    boolean isConnected;
    REVRobot revRobot;
    ImageView bg;

    public SelectAICar(REVRobot revRobot) {
        this.revRobot = revRobot;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ImageView getBadgeImage() {
        return badgeImage;
    }

    public void setBadgeImage(ImageView badgeImage) {
        this.badgeImage = badgeImage;
    }

    public REVRobot getRevRobot() {
        return revRobot;
    }

    public void setRevRobot(REVRobot revRobot) {
        this.revRobot = revRobot;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public ImageView getBg() {
        return bg;
    }

    public void setBg(ImageView bg) {
        this.bg = bg;
    }
}
