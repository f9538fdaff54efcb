package com.melravo.unity.purchasing;

public final class R {

    private R() { }
}
