/*
 * Gathers what is sent to finish a service: the token, device details, prices and satisfaction as
 * text, a location as two doubles, the guarantee flag and the pieces used. technicianPieces stays
 * null until assigned.
 */
package app.model;

import java.util.ArrayList;

public class ServiceRequest
{
    public String token;
    public String billNumber;
    public String technicianDescription;
    public String deviceModel;
    public String deviceSerial;
    public String deviceSerialTwo;
    public String nationCode;
    public String hashName;
    public String transportationPrice;
    public String customerSatisfaction;
    public double lat;
    public double lng;
    public boolean guarantee;
    public ArrayList<TechnicianPiece> technicianPieces;
}
