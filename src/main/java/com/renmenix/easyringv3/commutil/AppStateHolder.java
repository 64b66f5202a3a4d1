/*
 * One static field shared across the whole process; it holds null until some code assigns it.
 */
package com.renmenix.easyringv3.commutil;

/**
 * Process-wide state: which push channel delivered the token ("gcm_push").
 */
public class AppStateHolder {
    public static String cachedValue;
}
