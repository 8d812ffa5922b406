/*
 * Holds one read-only rate value, which is assigned only by reflective field access because there
 * is no setter or constructor.
 */
package com.zalvotra.transaction.server.model;

/**
 * 平台交易费比例
 */

public class RateModel {

    private double rate;

    public double getRate() {
        return rate;
    }
}
