/*
 * A plain mutable holder for one row of the match list: four private fields, each read and written
 * through its own getter and setter. Nothing is checked, so any int is accepted for type and
 * state, and the name or date may be null.
 */
package com.dalvinor.itennismatcher.match;

/**
 * One row of the match list: type (0 ranking, 1 team), name, shown date and state.
 */
public class Match {
    private int matchType;
    private String matchName;
    private String matchDate;
    private int matchState;

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    public String getMatchName() {
        return matchName;
    }

    public void setMatchName(String matchName) {
        this.matchName = matchName;
    }

    public String getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(String matchDate) {
        this.matchDate = matchDate;
    }

    public int getMatchState() {
        return matchState;
    }

    public void setMatchState(int matchState) {
        this.matchState = matchState;
    }
}
