package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import app.config2.AppConfig;
import model.FloatConfig;
import model.GameSubmitData;
import model.LinkedAccount;
import model.LoginInfo;
import model.UserInfo;

public class AccountApiTest extends ServerCase {

    @Test
    public void guestLogsInRefreshesLinksAndIsDeleted() throws Exception {
        AppConfig config = ok(AccountApi::fetchAppConfig);
        assertEquals(1, config.getLoginState());
        assertEquals(List.of("3", "8"), config.getSocialLoginTypes());

        UserInfo user = guest("device-a");
        UserInfo fresh = ok(cb -> AccountApi.refreshToken(user, cb));
        assertEquals(user.getUid(), fresh.getUid());
        assertNotEquals(user.getToken(), fresh.getToken());
        // the token before the refresh still works: the SDK reports its cached user first
        ServerCase.<UserInfo>ok(cb -> AccountApi.loginWithToken(user, cb));

        LoginInfo google = new LoginInfo();
        google.setType(3);
        google.setUid("google-1");
        ServerCase.<UserInfo>ok(cb -> AccountApi.link(google, fresh, cb));
        List<LinkedAccount> links = ok(cb -> AccountApi.queryLinkedAccounts(fresh.getUid(), cb));
        assertEquals(2, links.size());
        assertEquals(3, links.get(1).getType());

        GameSubmitData role = new GameSubmitData();
        role.setRoleId("r1");
        FloatConfig floatConfig = ok(cb -> AccountApi.queryFloatConfig(fresh, role, cb));
        assertTrue(floatConfig.isFloatMenuEnabled());
        assertTrue(floatConfig.isQuestionnaireEnabled());

        ok(cb -> AccountApi.deleteAccount(fresh, cb));
        // the server's own error code and message reach the callback
        Answer<UserInfo> stale = call(cb -> AccountApi.loginWithToken(user, cb));
        assertEquals(1003, stale.code);
        assertEquals("Token invalid", stale.msg);
    }

    @Test
    public void emailAndOwnAccountsRegisterAndLogIn() throws Exception {
        ServerCase.<Object>ok(cb -> AccountApi.sendEmailCode("a@b.c", "2", cb));
        String code = server.getEmailCode("a@b.c");
        UserInfo byEmail = ok(cb -> AccountApi.register("a@b.c", "pw1", code, cb));
        assertEquals("a@b.c", byEmail.getUserName());
        assertEquals("a@b.c", ServerCase.<String>ok(cb -> AccountApi.findAccount("a@b.c", cb)));

        UserInfo own = ok(cb -> AccountApi.registerAccount("player1", "secret", null, cb));
        assertEquals("player1", own.getUserName());
        LoginInfo login = new LoginInfo();
        login.setType(7);
        login.setUid("player1");
        login.setAuthToken("secret");
        assertEquals(own.getUid(), ServerCase.<UserInfo>ok(cb -> AccountApi.login(login, cb)).getUid());
    }
}
