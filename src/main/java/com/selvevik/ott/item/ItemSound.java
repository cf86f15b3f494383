/*
 * Holds a sound entry: a name and an int id that are fixed at construction, plus two flags, play
 * and choose, that change only through their setters. No other state or logic is involved.
 */
package com.selvevik.ott.item;

public class ItemSound {

    private String name;

    private int id;

    private boolean play;

    private boolean choose;

    public ItemSound(String name, int id, boolean play, boolean choose) {
        this.name = name;
        this.id = id;
        this.play = play;
        this.choose = choose;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
