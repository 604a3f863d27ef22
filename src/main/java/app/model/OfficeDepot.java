/*
 * Plain holder for one office depot part, with its prices, column and row kept as text.
 */
package app.model;

public class OfficeDepot
{
    public int id;
    public String depotCode;
    public String depotName;
    public String depotNumber;
    public String pricePurchase;
    public String salePartner;
    public String saleFree;
    public String col;
    public String row;
}
