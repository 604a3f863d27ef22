/*
 * Plain holder for one warranty card: who created, transferred and invalidated it, its product,
 * code and description, used and valid flags, and its dates. Dates are text, and
 * WarrantyCardInfoMarketerAdapter shows a blank for any date that ServerApi.isEmptyOrZeroDate
 * treats as unset.
 */
package app.model;

public class WarrantyCardInfoMarketer
{
    public int warrantyCardInfoId;
    public int createdUserId;
    public String createdUserName;
    public int fromUserId;
    public String fromUserName;
    public int toUserId;
    public String toUserName;
    public int invalidUserId;
    public String invalidUserName;
    public int productTypeId;
    public String productTypeName;
    public int productModelId;
    public String productModelName;
    public String warrantyCardCode;
    public String warrantyCardDescription;
    public String invalidDescription;
    public boolean used;
    public boolean valid;
    public String transferDateTime;
    public String usedDateTime;
    public String invalidDateTime;
    public String productionDateTime;
    public String expiryDateTime;
    public String createdAt;
}
