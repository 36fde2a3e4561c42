/*
 * Stand-in for Chartboost's CBError (ad services can't be reached here): why an impression failed.
 */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        SESSION_NOT_STARTED
    }
}
