package com.zaldator.web.rfws;

/**
 * Stand-in for the platform's web-layer WsType: the HTTP method of a web-service call.
 */
public enum WsType {
    get, put, post, delete
}
