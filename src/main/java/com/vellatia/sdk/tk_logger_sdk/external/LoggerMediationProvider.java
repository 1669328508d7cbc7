package com.vellatia.sdk.tk_logger_sdk.external;

/**
 * Values for setAdMediation. They are stored as plain strings, and nothing checks the value
 * against this list.
 */
public final class LoggerMediationProvider
{

    /**
     * This constant represents the MAX mediation provider
     */
    public final static String MAX          = "max";

    /**
     * This constant represents the IRON SOURCE mediation provider
     */
    public final static String IRONSOURCE   = "ironsource";

    /**
     * This constant represents the GROMORE mediation provider
     */
    public final static String GROMORE      = "gromore";

}
