// Stand-in for the Adjust SDK (not served here): the log level a config asks for.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
