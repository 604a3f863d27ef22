/*
 * Plain holder for one product type, with its warranty kept as text.
 */
package app.model;

public class ProductTypeModel
{
    public int id;
    public String code;
    public String name;
    public String warranty;
}
