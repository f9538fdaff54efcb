package com.facebook.ads;

/** Stand-in for Audience Network's Ad (ad service). */
public interface Ad {
}
