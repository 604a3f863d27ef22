/*
 * Plain holder for the few fields shown for a suggested service: customer, bill, operation, visit
 * time, marketer and address.
 */
package app.model;

public class SuggestedService
{
    public String customerFullName;
    public String billNumber;
    public String operationName;
    public String productTypeName;
    public String technicianVisitDateTime;
    public String technicianBetweenVisitTime;
    public String marketerFullName;
    public String customerAddress;
}
