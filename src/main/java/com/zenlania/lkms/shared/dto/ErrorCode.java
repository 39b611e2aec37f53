/*
 * Each of the three constants fixes its message text in the constructor, and getMessage returns
 * that text unchanged.
 */
package com.zenlania.lkms.shared.dto;

/**
 * The error codes that the licence server answers with, each with its message.
 */
public enum ErrorCode {
    UNAUTHORIZED("The API key is not accepted"),
    PROFILE_NOT_FOUND("No such profile"),
    ACTIVATION_REFUSED("The licence server refused the activation");

    private final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
