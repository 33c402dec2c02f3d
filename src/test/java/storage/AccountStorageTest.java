/*
 * Checks AccountStorage's account cache in one test that saves three users from the helper, reads
 * the saved map back, marks one user as current and then removes that user. The steps must run in
 * this order, because the later counts rely on the cache holding exactly uids 1 and 2 after the
 * replacing save.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class AccountStorageTest {

    /**
     * Every field comes from the arguments or is fixed. For example, user("1", "c") yields
     * userName "n1", accountType 7 and expiresIn 3600, which are the values asserted after the
     * reload.
     */
    private static UserInfo user(String uid, String token) throws Exception {
        return new UserInfo(new JSONObject().put("uid", uid).put("token", token).put("userName", "n" + uid)
                .put("accountType", 7).put("expiresIn", 3600).put("lastLoginTime", 1234L));
    }

    @Test
    public void savedAccountsRebuildAndForgettingTheLastUserEndsIt() throws Exception {
        AccountStorage.saveUserToCache(user("1", "a"));
        AccountStorage.saveUserToCache(user("2", "b"));
        AccountStorage.saveUserToCache(user("1", "c"));   // same uid replaces
        Map<String, UserInfo> saved = AccountStorage.getSavedAccounts();
        assertEquals(2, saved.size());
        UserInfo one = saved.get("1");
        assertEquals("c", one.getToken());
        assertEquals("n1", one.getUserName());
        assertEquals(7, one.getAccountType());
        assertEquals(3600, one.getExpiresIn());

        AccountStorage.saveCurrentUser(one);
        assertEquals("1", AccountStorage.getLastUser().getUid());
        assertTrue(AccountStorage.getLoginTime() > 0);

        // Removing the current user also clears the last user. Uid 2 stays saved, so the map's
        // size drops from 2 to 1.
        AccountStorage.removeUser("1");
        assertNull(AccountStorage.getLastUser());
        assertEquals(1, AccountStorage.getSavedAccounts().size());
    }
}
