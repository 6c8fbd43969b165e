package com.solsano.cpprhgj.entity;

/** A row of the room picker: a building, unit or room. */
public class One {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
