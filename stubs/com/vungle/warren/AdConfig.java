package com.vungle.warren;

/** Stand-in for Vungle's AdConfig (ad service): the options of a load or play; none is used. */
public class AdConfig {
}
