package com.zaldator.core.share.restful.base;

/**
 * Stand-in for the platform's core WsType: the HTTP method of a web-service call.
 */
public enum WsType {
    get, put, post, delete
}
