package com.dramevik.capturesdk;

import android.net.Uri;

import com.dramevik.smartsdk.experimental.api.biostore.User;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

/**
 * Users are keyed by UUID; getUser throws NoSuchElementException instead of returning null.
 */
public interface UserRepository {
    Uri addUser(User user);

    void clear();

    User getUser(UUID uuid) throws NoSuchElementException;

    List<User> listUsers();

    void removeUser(UUID uuid);

    /**
     * The returned int comes from the implementation and its meaning is not fixed here.
     */
    int updateUser(User user);
}
