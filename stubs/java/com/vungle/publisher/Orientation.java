/*
 * Stand-in for Vungle's Orientation (ad services can't be reached here).
 */
package com.vungle.publisher;

public enum Orientation {
    matchVideo
}
