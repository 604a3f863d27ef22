/*
 * Plain holder for one depot part a technician holds, with its counts and price kept as text.
 */
package app.model;

public class TechnicianDepot
{
    public int id;
    public String name;
    public String code;
    public String number;
    public String pieceBrokenNumber;
    public String priceFree;
    public String updatedAt;
}
