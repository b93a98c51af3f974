/*
 * Holds the Retrofit RestAdapter log level, set here to log nothing.
 */
package com.jalvizo.imoji.config;

import retrofit.RestAdapter;

/**
 * Debugging configuration
 */
public class Config {

    public static final RestAdapter.LogLevel LOG_LEVEL = RestAdapter.LogLevel.NONE;

}
