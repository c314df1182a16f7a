package com.solberia.flex.payment;

/**
 * The extras of one POS result broadcast, as MyBroadCast copies them.
 */
public class Response {
    public String ER;
    public String TO;
    public String SC;
    public String BR;
    public String CP;
    public String PS;
    public String MI;
    public String RS;
    /**
     * GI and PO are arrays; every other extra is kept as a string.
     */
    public String[] GI;
    public String[] PO;
    public String trxType;
    public String CN;
    public String _RRN;
    public String SN;
    public String TN;
    public String DT;
}
