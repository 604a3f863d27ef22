/*
 * Plain holder for one depot piece entry, where every field but id is text.
 */
package app.model;

public class DepotPiece
{
    public int id;
    public String depotName;
    public String depotCode;
    public String pieceNumber;
    public String priceFree;
    public String status;
    public String date;
}
