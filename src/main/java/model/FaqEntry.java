/*
 * Mutable tree node filled through setters. Every field stays null until set, and children lists
 * nest to any depth.
 */
package model;

import java.util.List;

/**
 * One node of the public FAQ tree: a title, its text and its sub-entries.
 */
public class FaqEntry {
    private String name;
    private String desc;
    private List<FaqEntry> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** Null for a leaf. */
    public List<FaqEntry> getChildren() {
        return children;
    }

    public void setChildren(List<FaqEntry> children) {
        this.children = children;
    }
}
