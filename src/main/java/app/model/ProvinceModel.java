/*
 * Plain holder for one province: ids, two names, a code number and an office phone.
 */
package app.model;

public class ProvinceModel
{
    public int provinceId;
    public int countryId;
    public String provinceNameEn;
    public String provinceNameFa;
    public String provinceCodeNumber;
    public String officePhoneNumber;
}
