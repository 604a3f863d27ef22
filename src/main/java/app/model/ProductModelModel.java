/*
 * Plain holder for one product model and the product type it belongs to.
 */
package app.model;

public class ProductModelModel
{
    public int id;
    public String code;
    public String name;
    public int productTypeId;
    public String productTypeName;
}
