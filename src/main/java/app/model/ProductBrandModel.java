/*
 * Plain holder for one product brand: an id, a code and a name.
 */
package app.model;

public class ProductBrandModel
{
    public int id;
    public String code;
    public String name;
}
