package com.dalvinor.itennismatcher.player;

/**
 * A player's name and, within a group, points.
 */
public class Player {
    private String name;
    private int point;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
