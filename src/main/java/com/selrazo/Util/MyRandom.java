package com.selrazo.Util;

import java.util.Random;

public class MyRandom {
    public int mRandom() {
        Random mRandom = new Random();
        return mRandom.nextInt(100);
    }
}
