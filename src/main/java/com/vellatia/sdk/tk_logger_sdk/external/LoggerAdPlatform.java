/*
 * Ad platform identifiers; LoggerSdkSettings uses the name of unknown as its default ad mediation
 * string.
 */
package com.vellatia.sdk.tk_logger_sdk.external;

public enum LoggerAdPlatform {

    unknown,

    fb_an,
    applovin,
    admob,
    fyber,
    ironsource,
    mintegral,
    tapjoy,
    unity,
    vungle,
    mopub,
    chartboost,
    adcolony,
    pangle_global,
    pangle_cn,
    tencent,
    baidu,
    sigmob,
    inmobi

}
