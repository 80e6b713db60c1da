package com.vallelio.azmonzaban.Entities;

/**
 * An example sentence of a word, in English and in Persian.
 */
public class Mem {

    private String english;
    private String persian;

    public Mem(String english, String persian) {
        this.english = english;
        this.persian = persian;
    }

    public String getEnglish() {
        return english;
    }

    public String getPersian() {
        return persian;
    }
}
