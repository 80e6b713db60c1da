package com.vallelio.azmonzaban.Entities;

import java.io.Serializable;

/**
 * One English word of a lesson. Synonym and type are stored as list text, e.g.
 * "['large', 'big', 'huge']" and "['n', 'v']". Progress runs 0 to 5, and 5 means learned.
 */
public class Word implements Serializable {

    private int id;
    private String word;
    private String meaning;
    private String synonym;
    private String type;
    private int progress;
    private int isLiked;
    private int isSeen;
    private int testDeadline;

    public Word(int id, String word, String meaning, String synonym, String type, int progress,
                int isLiked, int isSeen, int testDeadline) {
        this.id = id;
        this.word = word;
        this.meaning = meaning;
        this.synonym = synonym;
        this.type = type;
        this.progress = progress;
        this.isLiked = isLiked;
        this.isSeen = isSeen;
        this.testDeadline = testDeadline;
    }

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getSynonym() {
        return synonym;
    }

    public String getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public int getIsSeen() {
        return isSeen;
    }

    public void setIsSeen(int isSeen) {
        this.isSeen = isSeen;
    }

    public int getTestDeadline() {
        return testDeadline;
    }

    public void setTestDeadline(int testDeadline) {
        this.testDeadline = testDeadline;
    }
}
