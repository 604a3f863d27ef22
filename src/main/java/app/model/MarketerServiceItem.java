/*
 * Plain holder for one service order as a marketer's list shows it: customer, product, costs,
 * dates, warranty card code and settlement state. Amounts and dates are held as text, not numbers,
 * so any arithmetic or date comparison must parse them first.
 */
package app.model;

public class MarketerServiceItem
{
    public int id;
    public String statusCode;
    public String statusName;
    public String customerFullName;
    public String billNumber;
    public String userReference;
    public String operationCode;
    public String operationName;
    public String productBrandCode;
    public String productBrandName;
    public String productTypeCode;
    public String productTypeName;
    public String customerPhoneNumber;
    public String customerMobileNumber;
    public String customerAddress;
    public String customerDescription;
    public String subscriptionNumber;
    public String technicianId;
    public String serviceDescription;
    public String parts;
    public String price;
    public String officePart;
    public String technicianCosts;
    public String otherCosts;
    public String deviceSerial;
    public String serialTwo;
    public String productModelName;
    public String nationCode;
    public String serviceCreatedAt;
    public String updatedAt;
    public String doneDateTime;
    public String customerSatisfaction;
    public String customerSignature;
    public String latlng;
    public String confirmation;
    public String externalRecord;
    public String guarantee;
    /**
     * personnelPriceFixed is the one amount held as a number, and it stays 0 until set.
     */
    public int personnelPriceFixed;
    public String priceFixedDate;
    /**
     * isSettledWithMarketer stays false until set.
     */
    public boolean isSettledWithMarketer;
    public String warrantyCardCode;
}
