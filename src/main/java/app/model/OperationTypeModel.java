/*
 * Plain holder for one operation type: an id, a code and a name.
 */
package app.model;

public class OperationTypeModel
{
    public int id;
    public String code;
    public String name;
}
