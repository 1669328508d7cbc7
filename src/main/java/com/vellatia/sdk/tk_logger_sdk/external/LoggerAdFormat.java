/*
 * Ad formats; the int-taking log methods pick one by ordinal, so their order matters.
 */
package com.vellatia.sdk.tk_logger_sdk.external;

public enum LoggerAdFormat
{
    Rewarded,
    Interstitial,
    Banner,
    Native
}
