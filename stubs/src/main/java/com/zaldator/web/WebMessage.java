package com.zaldator.web;

/**
 * Stand-in for the platform's WebMessage.
 */
public class WebMessage {

    public enum MessageType {
        INFO, SUCCESS, WARNING, ERROR
    }
}
