/*
 * Plain holder for one finished service order as a list row: customer, product, technician, costs,
 * visit and done times, and marketer. Every value except id is text, so costs and dates need
 * parsing before any arithmetic or comparison. Where ServiceItem has createdAt and externalRecord,
 * this class has orderCreatedAt and partnerRecord, so values cannot be copied across by matching
 * names.
 */
package app.model;

public class ServiceDoneItem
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
    public String customerPhoneNumber;
    public String customerMobileNumber;
    public String customerAddress;
    public String customerDescription;
    public String subscriptionNumber;
    public String technicianId;
    public String technicianFullName;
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
    public String technicianVisitDateTime;
    public String technicianBetweenVisitTime;
    public String doneDateTime;
    public String orderCreatedAt;
    public String updatedAt;
    public String customerSatisfaction;
    public String customerSignature;
    public String latLng;
    public String confirmation;
    public String partnerRecord;
    /**
     * guarantee is text here, while ServiceInfo holds it as a boolean.
     */
    public String guarantee;
    public String marketerFullName;
}
