/*
 * Plain holder for one wage: a title, a price and guarantee price as ints, and a device category.
 */
package app.model;

public class TechnicianWage
{
    public int technicianWageId;
    public String title;
    public int price;
    public int priceGuarantee;
    public int deviceType;
    public String deviceTypeCategoryName;
    public String createdAt;
    public String updatedAt;
}
