/*
 * Plain holder for one service order's details: customer contact, device, costs, location and
 * signature. Every field is text except id and guarantee. guarantee is a boolean here, unlike the
 * text guarantee in ServiceItem and TakenService, so code that moves values between these classes
 * must convert it. The phone fields are customerPhone and customerMobile rather than the longer
 * names used elsewhere.
 */
package app.model;

public class ServiceInfo
{
    public int id;
    public String statusCode;
    public String statusName;
    public String customerFullName;
    public String billNumber;
    public String operationCode;
    public String operationName;
    public String productBrandCode;
    public String productBrandName;
    public String productTypeCode;
    public String productTypeName;
    public String customerPhone;
    public String customerMobile;
    public String customerAddress;
    public String customerDescription;
    public String subscriptionNumber;
    public String technicianId;
    public String technicianFullName;
    public String serviceDescription;
    public String parts;
    public String price;
    public String officePart;
    public String technicianTransportation;
    public String otherCosts;
    public String deviceSerial;
    public String serialTwo;
    public String productModelName;
    public String nationCode;
    public String customerSatisfaction;
    public String customerSignature;
    public String latlng;
    public String confirmation;
    public String recordSoroushan;
    public boolean guarantee;
    public String orderCreatedAt;
}
