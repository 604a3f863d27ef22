/*
 * Checks that UserRoleChecker counts roles 17 and 19 only for a user who also holds role 1, and
 * only the records of the user id it was given.
 */
package app.persian;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import app.model.UserRecord;

public class UserRoleCheckerTest {

    /**
     * Each pair is {userId, roleId} and becomes one UserRecord.
     */
    private static ArrayList<UserRecord> records(int[]... pairs) {
        ArrayList<UserRecord> list = new ArrayList<>();
        for (int[] pair : pairs) {
            UserRecord record = new UserRecord();
            record.userId = pair[0];
            record.roleId = pair[1];
            list.add(record);
        }
        return list;
    }

    @Test
    public void roleOneGatesTechnicianAndMarketer() {
        UserRoleChecker both = new UserRoleChecker(records(new int[]{7, 1}, new int[]{7, 17}, new int[]{7, 19}), 7);
        assertTrue(both.hasRoleCode17());
        assertTrue(both.hasRoleCode19());

        // Holding 17 and 19 without role 1 is not enough for either check.
        UserRoleChecker withoutRoleOne = new UserRoleChecker(records(new int[]{7, 17}, new int[]{7, 19}), 7);
        assertTrue(withoutRoleOne.lacksRoleCode1());
        assertFalse(withoutRoleOne.hasRoleCode17());
        assertFalse(withoutRoleOne.hasRoleCode19());

        // All these roles belong to user 7, so the checker for user 8 finds none of them.
        UserRoleChecker otherUser = new UserRoleChecker(records(new int[]{7, 1}, new int[]{7, 17}), 8);
        assertFalse(otherUser.hasRoleCode17());
        // An empty record list grants no role.
        assertFalse(new UserRoleChecker(records(), 7).hasRoleCode1());
    }
}
