/*
 * Contract for adding string messages, reading them back as a list, and clearing them.
 */
package com.dramevik.logging.buffer;

import java.util.List;

public interface MessageQueue {
    public List<String> getMessages();
    void addMessage(String message);
    void clear();
}
