package com.bytedance.applog;

/** Stand-in for AppLog's logger interface: receives each line the stand-in writes. */
public interface ILogger {
    void log(String msg, Throwable t);
}
