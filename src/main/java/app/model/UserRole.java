/*
 * Plain holder for one role: an id, two names, and active and shown flags.
 */
package app.model;

public class UserRole
{
    public int roleId;
    public String roleName;
    public String roleNameFa;
    public boolean isActive;
    public boolean isShow;
}
