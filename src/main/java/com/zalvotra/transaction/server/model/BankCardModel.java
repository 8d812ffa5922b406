/*
 * Read-only withdrawal account holding the holder's name, the bank and the card number, all as
 * strings.
 */
package com.zalvotra.transaction.server.model;

import java.io.Serializable;

/**
 * 提现账户
 */

public class BankCardModel implements Serializable {

    private String name;
    private String bank;
    private String card;

    public String getName() {
        return name;
    }

    public String getBank() {
        return bank;
    }

    public String getCard() {
        return card;
    }
}
