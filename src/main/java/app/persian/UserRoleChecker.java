/*
 * Answers whether one user holds given role ids by searching a list of UserRecord entries for a
 * matching userId and roleId pair. hasRoleCode1 checks role 1 directly. hasRoleCode17 and
 * hasRoleCode19 first require role 1 through lacksRoleCode1 and only then look for their own id,
 * so a user holding 17 or 19 without 1 gets false. Each check builds a probe record and scans the
 * list with containsRecord. The constructor also fills roleNames with a fixed list of strings.
 */
package app.persian;

import app.model.UserRecord;

import java.util.ArrayList;
import java.util.Iterator;

public class UserRoleChecker {
    /**
     * The user whose roles are checked. The list may hold entries for other users, and the userId
     * comparison passes over them.
     */
    private final int userId;
    /**
     * Assigned without copying, so changes the caller later makes to the list are seen by later
     * checks.
     */
    private final ArrayList<UserRecord> records;
    ArrayList<String> roleNames = new ArrayList<>();

    public UserRoleChecker(ArrayList<UserRecord> records, int userId) {
        this.userId = userId;
        this.records = records;
        roleNames.add("\u0645\u06cc\u0647\u0645\u0627\u0646");
        roleNames.add("\u06a9\u0627\u0631\u0628\u0631 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u06a9\u0627\u0631\u0628\u0631 \u0648\u06cc\u0698\u0647 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0646\u0648\u06cc\u0633\u0646\u062f\u0647 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0646\u0648\u06cc\u0633\u0646\u062f\u0647 \u0648\u06cc\u0698\u0647 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0645\u062f\u06cc\u0631 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0645\u062f\u06cc\u0631 \u0648\u06cc\u0698\u0647 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0645\u062f\u06cc\u0631 \u06a9\u0644 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0645\u062f\u06cc\u0631 \u06a9\u0644 \u0648\u06cc\u0698\u0647 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u067e\u0634\u062a\u06cc\u0628\u0627\u0646 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u067e\u0634\u062a\u06cc\u0628\u0627\u0646 \u0648\u06cc\u0698\u0647 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u062d\u0633\u0627\u0628\u062f\u0627\u0631 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u062d\u0633\u0627\u0628\u062f\u0627\u0631 \u0648\u06cc\u0698\u0647 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0645\u0646\u0634\u06cc \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0645\u0646\u0634\u06cc \u0648\u06cc\u0698\u0647 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0645\u0634\u062a\u0631\u06cc \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0645\u0634\u062a\u0631\u06cc \u0648\u06cc\u0698\u0647 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0633\u0631\u0648\u06cc\u0633\u06a9\u0627\u0631 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0633\u0631\u0648\u06cc\u0633\u06a9\u0627\u0631 \u0648\u06cc\u0698\u0647 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0628\u0627\u0632\u0627\u0631\u06cc\u0627\u0628 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0628\u0627\u0632\u0627\u0631\u06cc\u0627\u0628 \u0648\u06cc\u0698\u0647 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0628\u0627\u0632\u0631\u0633 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0628\u0627\u0632\u0631\u0633 \u0648\u06cc\u0698\u0647 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0646\u0645\u0627\u06cc\u0646\u062f\u0647 \u062e\u062f\u0645\u0627\u062a \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0646\u0645\u0627\u06cc\u0646\u062f\u0647 \u062e\u062f\u0645\u0627\u062a \u0648\u06cc\u0698\u0647 \u0633\u06cc\u0633\u062a\u0645");
        roleNames.add("\u0645\u0639\u0631\u0641");
        roleNames.add("'\u0645\u0639\u0631\u0641 \u0648\u06cc\u0698\u0647");
    }

    /**
     * Returns false for a null target, an empty list, or no entry with an equal userId and
     * roleId. Other record fields are ignored, and the first match ends the scan.
     */
    private boolean containsRecord(ArrayList<UserRecord> list, UserRecord target) {
        if (target == null) {
            return false;
        } else if (list.isEmpty()) {
            return false;
        } else {
            // The do-while moves forward until an entry equals the target in both fields. It
            // returns true on leaving the loop and false if the iterator runs out first. For
            // target (5, 17) and entries (5, 1), (5, 17), the first entry fails on roleId and the
            // second ends the loop.
            Iterator iterator = list.iterator();

            UserRecord record;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                record = (UserRecord)iterator.next();
            } while(record.userId != target.userId || record.roleId != target.roleId);

            return true;
        }
    }

    /**
     * The negation of hasRoleCode1, so each call scans the list once. hasRoleCode17 and
     * hasRoleCode19 call it before their own scan, making up to two scans per check.
     */
    public boolean lacksRoleCode1() {
        boolean hasRole = this.hasRoleCode1();
        boolean lacksRole = true;
        if (hasRole) {
            lacksRole = false;
        }

        return lacksRole;
    }

    public boolean hasRoleCode19() {
        if (this.lacksRoleCode1()) {
            return false;
        } else {
            // Only userId and roleId are set on the probe, since containsRecord compares nothing
            // else.
            UserRecord record = new UserRecord();
            record.userId = this.userId;
            record.roleId = 19;
            return this.containsRecord(this.records, record);
        }
    }

    public boolean hasRoleCode17() {
        if (this.lacksRoleCode1()) {
            return false;
        } else {
            UserRecord record = new UserRecord();
            record.userId = this.userId;
            record.roleId = 17;
            return this.containsRecord(this.records, record);
        }
    }

    public boolean hasRoleCode1() {
        // Returns false for an empty list before any probe record is built.
        if (this.records.isEmpty()) {
            return false;
        } else {
            UserRecord record = new UserRecord();
            record.userId = this.userId;
            record.roleId = 1;
            return this.containsRecord(this.records, record);
        }
    }
}
