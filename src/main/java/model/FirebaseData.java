/*
 * Plain mutable holder; the token stays null until setFirebaseId is called.
 */
package model;

/**
 * What the game needs to report to Firebase itself: this device's messaging token.
 */
public class FirebaseData {
    private String firebaseId;

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }
}
