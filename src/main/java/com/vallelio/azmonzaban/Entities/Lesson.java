package com.vallelio.azmonzaban.Entities;

import java.io.Serializable;

/**
 * A lesson of 12 words taught over 4 levels of 3. Progress counts the finished levels (4: lesson
 * complete), and learned is the running total of the study screen's bar.
 */
public class Lesson implements Serializable {

    private int id;
    private String name;
    private String count;
    private int progress;
    private int learned;
    private int currentLevelId;

    public Lesson(int id, String name, String count, int progress, int learned, int currentLevelId) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.progress = progress;
        this.learned = learned;
        this.currentLevelId = currentLevelId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public int getProgress() {
        return progress;
    }

    public int getLearned() {
        return learned;
    }

    public int getCurrentLevelId() {
        return currentLevelId;
    }
}
