/*
 * Returns a number from 0 to 99 using a fresh Random.
 */
package com.selrazo.Util;

import java.util.Random;

public class MyRandom {
    public int mRandom() {
        return new Random().nextInt(100);
    }
}
