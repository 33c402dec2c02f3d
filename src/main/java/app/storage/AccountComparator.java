/*
 * Sorts saved accounts by last login time, newest first, for account lists.
 */
package app.storage;

import java.util.Comparator;

import model.UserInfo;

/**
 * Most recent login first.
 */
public class AccountComparator implements Comparator<UserInfo> {

    @Override
    public int compare(UserInfo a, UserInfo b) {
        // The arguments are swapped to sort in descending order. For example, times 5 and 9 give
        // Long.compare(9, 5) = 1, so the account with time 9 comes first. Long.compare cannot
        // overflow the way subtracting two times could.
        return Long.compare(b.getLastLoginTime(), a.getLastLoginTime());
    }
}
