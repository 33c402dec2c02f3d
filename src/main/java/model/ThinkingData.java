/*
 * Holds one mutable field, null until setDistinctId is called; nothing here checks the id.
 */
package model;

/**
 * What the game needs to report to ThinkingData itself: the distinct id the SDK reports under.
 */
public class ThinkingData {
    private String distinctId;

    public String getDistinctId() {
        return distinctId;
    }

    public void setDistinctId(String distinctId) {
        this.distinctId = distinctId;
    }
}
