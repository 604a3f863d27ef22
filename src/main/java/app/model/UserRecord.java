/*
 * Plain holder that links one user id to one role id under its own id.
 */
package app.model;

public class UserRecord
{
    public int userRoleId;
    public int userId;
    public int roleId;
}
