/*
 * A plain data holder for the agent's settings and limits: public fields with no logic, filled and
 * read by other classes. Int fields stay 0, booleans false and strings null until something sets
 * them.
 */
package app.model;

/**
 * The agent's configuration, as ServerApi.fetchAgentConfig loads it.
 */
public class AppState
{
    public int agentWebConfigId;
    public boolean isAgentCopyRight;
    public int agentId;
    public boolean closedHas;
    public String closedMessage;
    public boolean monoPrice;
    public int maxTechnician;
    public String zarinPalMerchantId;
    public boolean chooseTechnicianOnHomeRequest;
    public boolean isShowListOrderAmounts;
    public boolean isShowRegion;
    public boolean isOperationTypeSensitivity;
    public boolean isProductTypeSensitivity;
    public int percentCalculateType;
    public int accountingCalculateType;
    public boolean isActiveMarketer;
    public boolean allowSerialEdit;
    public boolean allowTwoMessage;
    public int warrantyCardType;
    public int startNumberWarrantyCardInfo;
    public String agentWebsiteUrl;
    public String brandName;
}
