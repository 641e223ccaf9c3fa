/*
 * Holds one timeline note as plain mutable fields that NoteData fills when reading and reads when
 * writing.
 */
package com.dradaza.ngay.yeu.android.love.counter.obj;

/**
 * One note of the timeline. The image is a uri string, "" when none was picked, and the date is
 * d/M/yyyy text as the screens write it.
 */
public class SpecialEvent {
    /**
     * Zero until set; NoteData sets it from the row id, and inserting ignores it.
     */
    private int id;
    private String title;
    private String content;
    private String image;
    private String date;

    /**
     * Leaves every text field null and the id zero.
     */
    public SpecialEvent() {
    }

    /**
     * Leaves the id at zero, since the database assigns the real id on insert.
     */
    public SpecialEvent(String title, String content, String image, String date) {
        this.title = title;
        this.content = content;
        this.image = image;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
