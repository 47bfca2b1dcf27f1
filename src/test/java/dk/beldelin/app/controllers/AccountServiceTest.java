/*
 * Checks how the account service handles a token check against the test server. A valid token
 * refreshes the stored account from the server's user record. A revoked token removes the account
 * and notifies the listeners. Each test signs in on the server and stores a site-1 account holding
 * that token. It then registers a listener that writes into the shared buffer, runs the validation
 * request through the service's own response listener, and waits for the request's task to finish
 * before asserting.
 */
package dk.beldelin.app.controllers;

import org.junit.Test;

import java.util.concurrent.Callable;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.net.requests.PostValidateTokenRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AccountServiceTest extends AppTest {

    /**
     * Collects listener callbacks in arrival order, so a test can compare the whole sequence as
     * one string; an empty string means nothing was reported.
     */
    final StringBuilder heard = new StringBuilder();

    private void storeAndValidate(String token) throws Exception {
        AccountService service = AccountService.getInstance();
        // The account starts with a placeholder nickname, so the valid-token test can see it
        // replaced by the server's nickname.
        service.addAccount(new Account(1, token, 0, 0, "old name", 0, "", ""));
        service.mListeners.add(new AccountService.AccountServiceListener() {
            public void onAccountInvalidated(SiteSetting siteSetting) {
                heard.append("invalidated ").append(siteSetting.siteId);
            }

            public void onAccountAdded(Account account) {
            }

            public void onAccountRemoved(int siteId) {
                heard.append("removed ").append(siteId).append(", ");
            }
        });
        final PostValidateTokenRequest request = new PostValidateTokenRequest(1, token, "");
        // Passing the service's own listener sends the response through the same handling the app
        // uses.
        request.execute(service.postValidateTokenListener);
        // FINISHED is the task's final status, so this wait ends on success and on failure alike.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return request.mTask.getStatus() == android.os.AsyncTask.Status.FINISHED;
            }
        });
    }

    @Test
    public void aValidTokenUpdatesTheStoredAccount() throws Exception {
        String token = server.signIn("sofie@bilsnak.example", 1);
        storeAndValidate(token);

        Account account = AccountService.getInstance().getAccount(1);
        assertEquals(token, account.token);
        assertEquals(server.user("sofie@bilsnak.example", 1).nick, account.nickname);
        assertEquals("", heard.toString());
    }

    @Test
    public void aRevokedTokenRemovesTheAccountAndTellsTheListeners() throws Exception {
        String token = server.signIn("sofie@bilsnak.example", 1);
        server.revoke(token);
        storeAndValidate(token);

        assertNull(AccountService.getInstance().getAccount(1));
        // The expected string fixes the order: removal is reported before invalidation.
        assertEquals("removed 1, invalidated 1", heard.toString());
    }
}
