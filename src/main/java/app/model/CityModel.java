/*
 * Plain holder for one city: ids, two names, a code number and its province.
 */
package app.model;

public class CityModel
{
    public int cityId;
    public String cityNameEn;
    public String cityNameFa;
    public String cityCodeNumber;
    public int provinceId;
}
