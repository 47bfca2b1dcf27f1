/*
 * Keeps signed-in accounts in step with the server. Reads and writes go through
 * PersistentDataController, and each add or removal is announced to the registered listeners. A
 * token-validation delegate updates the stored account when validation succeeds. On certain API
 * errors it deletes the account, then notifies listeners that it was removed and then invalidated.
 * The request's tag carries the site id that identifies the account, and listeners are held in a
 * plain public list and called in registration order.
 */
package dk.beldelin.app.controllers;

import dk.beldelin.app.exceptions.BeldelinNetException;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.ApiError;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The AccountService is responsible for usage of Account entities. Fetching and updating of Accounts
 * are managed through this controller, including pruning and notification on invalidation.
 * The service is a singleton
 *
 */
public class AccountService {

    public AccountService()
    {
    }

    public static AccountService instance = null;
    public static synchronized AccountService getInstance() {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    public Account getAccount(int siteId) {

        return PersistentDataController.getInstance().getAccount(siteId);
    }

    public ArrayList<Account> getActiveAccounts() {
        // Returns a fresh list on each call, so callers may change it without touching stored
        // data.
        return new ArrayList<>(PersistentDataController.getInstance().getActiveAccounts());
    }

    public void addAccount(Account account) {
        PersistentDataController.getInstance().addAccount(account);
        for (AccountServiceListener listener : mListeners) {
            listener.onAccountAdded(account);
        }
    }

    /**
     * Removal is keyed only on siteId, and listeners are told after the row is gone.
     */
    public void removeAccount(Account account) {
        PersistentDataController.getInstance().mAccountRepository.removeAccount(account.siteId);
        notifyListenersAccountRemoved(account.siteId);
    }

    public List<AccountServiceListener> mListeners = new ArrayList<>();

    public interface AccountServiceListener
    {
        void onAccountInvalidated(SiteSetting siteSetting);
        void onAccountAdded(Account account);
        void onAccountRemoved(int siteId);
    }

    public BeldelinNetTaskDelegate<Account> postValidateTokenListener = new BeldelinNetTaskDelegate<Account>() {

        // Overwrites the stored row whose siteId matches the returned account; if no row matches,
        // nothing is stored.
        public void onRequestFinished(BeldelinRequest request, Account responseContent){

            PersistentDataController persistentController = PersistentDataController.getInstance();
            persistentController.updateAccount(responseContent);
        }

        public void onRequestFailed(BeldelinRequest request, Exception e) {

            // Only BeldelinNetException carries an ApiError. Other failures, such as a lost
            // connection, leave the stored account untouched.
            if (e instanceof BeldelinNetException)
            {
                BeldelinNetException netException = (BeldelinNetException)e;
                ApiError apiError = netException.apiError;
                // These error combinations mean the stored account is no longer valid
                boolean loggedOut = (apiError.errorType == 6 && apiError.subErrorType == 3) ||
                        (apiError.errorType == 6 && apiError.subErrorType == 4) ||
                                (apiError.errorType == 5 || (apiError.errorType == 6 && apiError.subErrorType == 2));

                // The test reduces to errorType 5 with any subtype, or errorType 6 with subtype 2,
                // 3 or 4; any other error keeps the account.
                if (loggedOut)
                {
                    // Remove account
                    PersistentDataController persistentController = PersistentDataController.getInstance();
                    // The tag is read as the site id, so the validate request must be created with
                    // its siteId as the tag.
                    persistentController.mAccountRepository.removeAccount(request.getTag());
                    notifyListenersAccountRemoved(request.getTag());
                    // Sent after the removal notice; looking up the site setting may start a
                    // blocking settings fetch when none are loaded.
                    notifyListenersAccountInvalidated(request.getTag());
                }
            }
        }
    };

    public final void notifyListenersAccountRemoved(int siteId) {
        for (AccountServiceListener listener : mListeners) {
            listener.onAccountRemoved(siteId);
        }
    }
    private void notifyListenersAccountInvalidated(int siteId) {

        // Can be null if the site is still unknown after getSiteSetting tries a fetch; listeners
        // receive it as it is.
        SiteSetting site = SiteSettingsDataController.getInstance().getSiteSetting(siteId);
        for (AccountServiceListener listener : mListeners) {
            listener.onAccountInvalidated(site);
        }
    }


}
