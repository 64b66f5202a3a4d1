/*
 * Holds one bank card: a numeric bank type, the card number and the card type, all required by the
 * single constructor and changeable through setters.
 */
package com.renmenix.easyringv3.bean;

/**
 * 银行卡
 *
 */
public class BankBean {

    //银行类型
    private int bankType;

    //卡号码
    private String cardNumber;

    //卡类型
    private String cardType;

    /**
     * With no no-argument constructor, each instance starts with all three values supplied.
     */
    public BankBean(int bankType, String cardNumber, String cardType) {
        super();
        this.bankType = bankType;
        this.cardNumber = cardNumber;
        this.cardType = cardType;
    }

    public int getBankType() {
        return bankType;
    }

    public void setBankType(int bankType) {
        this.bankType = bankType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
