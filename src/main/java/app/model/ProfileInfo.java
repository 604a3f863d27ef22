/*
 * Plain holder for the user's account fields, with no logic of its own.
 */
package app.model;

/**
 * The logged-in user's profile, as the login answer gives it.
 */
public class ProfileInfo
{
    public int userId;
    public int createdUserId;
    public String fullName;
    public String displayName;
    public String userName;
    public String mobileNumber;
    public String phoneNumber;
    public String email;
    public String password;
    public String profileUrl;
    public String birthDate;
    public String userAddress;
    /**
     * tokenJwt and tokenFirebase are kept as opaque strings. Nothing in this class reads or checks
     * them.
     */
    public String tokenJwt;
    public String tokenFirebase;
    public boolean isActive;
    public String ipAddress;
    public String macAddress;
    /**
     * The Android version code and name are held as text, not numbers.
     */
    public String versionCodeAndroid;
    public String versionNameAndroid;
    public String visitTime;
    public String createdAt;
}
