package com.talratra.ionut.bizzy.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user, kept in the Users table and on Firebase under Users/{uid}. Firebase
 * reads and writes it through the bean properties id, email, deleted and unlockedOptions, so the
 * field names must stay equal to those property names.
 */
public class UserModel {

    private String id;

    private String email;

    private boolean deleted;

    /**
     * Codes of EnumTypes.UserUnlockedOption the user owns. Locally it is Java-serialised into the
     * OptionsUnlocked column, so it must be a Serializable list (an ArrayList).
     */
    private List<Integer> unlockedOptions;

    public UserModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Never returns null: Firebase leaves out empty lists, so a user read from there may have none.
     * An empty ArrayList is then built and kept, so options added to it stay on this user.
     */
    public List<Integer> getUnlockedOptions() {
        if (unlockedOptions == null) {
            unlockedOptions = new ArrayList<>();
        }
        return unlockedOptions;
    }

    public void setUnlockedOptions(List<Integer> unlockedOptions) {
        this.unlockedOptions = unlockedOptions;
    }
}
