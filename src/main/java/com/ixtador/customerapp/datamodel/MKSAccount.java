/*
 * A stored account per student, unique on studentId, holding a balance string and threshold plus
 * the time of the last balance refresh. needsBalanceUpdate compares that time with now. The static
 * helpers find or delete accounts by student id or by id number.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

import java.util.List;

public class MKSAccount extends SugarRecord {

    @Unique
    public long studentId;

    public String balance;
    public String schoolId;
    public String studentLastName;
    public String studentIdNum;

    public float balanceThreshold;

    /**
     * Milliseconds since the epoch. It is 0 until setLastBalanceUpdate runs, which makes
     * needsBalanceUpdate return true.
     */
    long lastBalanceUpdate;

    public long getLastBalanceUpdate() {
        return lastBalanceUpdate;
    }

    public void setLastBalanceUpdate() {
        this.lastBalanceUpdate = System.currentTimeMillis();
    }

    public boolean needsBalanceUpdate() {
        // Both times are cut down to whole hours before subtracting, so the 24-hour test counts
        // hour boundaries. A last update at hour 100 plus 59 minutes and now at hour 124 plus 1
        // minute give 124 - 100 = 24, so the result is true after about 23 hours.
        int THREE_HRS = 3;
        long nowHrsSinceEpoch = System.currentTimeMillis() / (1000 * 60 * 60);
        long lastUpdateHrsSinceEpoch = lastBalanceUpdate / (1000 * 60 * 60);

        int diff = (int)(nowHrsSinceEpoch - lastUpdateHrsSinceEpoch);
        return diff >= THREE_HRS*8;
    }

    public static MKSAccount getAccountForStudentId(long studentId) {
        List<MKSAccount> mksAccounts = find(MKSAccount.class, "STUDENT_ID = ?", String.valueOf(studentId));
        // Null when no account or more than one account matches.
        MKSAccount account = (mksAccounts.size() == 1) ? mksAccounts.get(0) : null;

        return account;
    }

    public static MKSAccount getAccountForStudentIdNum(String studentIdNum) {
        List<MKSAccount> mksAccounts = find(MKSAccount.class, "STUDENT_ID_NUM = ?", studentIdNum);
        // Same rule: null for zero or several matches on the id number.
        MKSAccount account = (mksAccounts.size() == 1) ? mksAccounts.get(0) : null;

        return account;
    }

    // Returns true if one account was deleted and false otherwise
    public static boolean deleteAccountForStudentId(int studentId) {
        boolean success = false;

        // How many accounts with this as their studentId?
        int deletionCount = deleteAll(MKSAccount.class, "STUDENT_ID = ?", String.valueOf(studentId));
        // Deleting two or more rows still removes them all but reports false.
        if (deletionCount == 1) {
            success = true;
        }

        return success;
    }
}
