/*
 * A plain, non-stored transaction line whose date, item, quantity, price and tax are all strings.
 */
package com.ixtador.customerapp.datamodel;

public class MKSTransaction {
    public String date;
    public String item;
    public String qty;
    public String price;
    public String tax;

    public MKSTransaction() {};
}
