/*
 * Holds a text value, content, with two int positions, start and end, through plain getters and
 * setters. Nothing ties the positions to the text.
 */
package com.obrevio.famcal.dao;

public class MemoPattersDao {
    private String content;
    private int start;
    private int end;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
