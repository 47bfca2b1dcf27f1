/*
 * Stores state that survives restarts: account rows in the accesses database table and small
 * values in the default shared preferences. init must be called once with a context before any
 * other method. Every query reaches the database through the repository's context, and preference
 * reads need mPreferences. Account reads map cursor rows to Account objects, and writes build
 * column values from the account fields.
 */
package dk.beldelin.app.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import dk.beldelin.app.dao.AccountRepository;
import dk.beldelin.app.dao.DatabaseHelper;
import dk.beldelin.app.enums.LiveEventSubscriptionState;
import dk.beldelin.app.model.dto.common.Account;

import java.util.ArrayList;
import java.util.List;

/*
 * This class offers a layer to persistent storage. Specifically it is responsible for maintain state between app restarts.
 * For example: Information about accounts are stored and loaded on restart.
 *
 */
public class PersistentDataController {

    public PersistentDataController()
    {
    }


    public static PersistentDataController instance = null;
    public static synchronized PersistentDataController getInstance() {
        if (instance == null) {
            instance = new PersistentDataController();
        }
        return instance;
    }

    public Context mContext;
    public AccountRepository mAccountRepository;
    public SharedPreferences mPreferences;

    public void init(Context context) {

        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Besides supplying the context for the queries below, the repository handles account
        // removals for AccountService.
        mAccountRepository = new AccountRepository(mContext);
    }

    public Account getAccount(int siteId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(mAccountRepository.context);
        databaseHelper.open();
        Account account = null;
        Cursor cursor = null;
        try {
            cursor = databaseHelper.db.query("accesses", null, "siteId = " + siteId, null, null, null, null);
            // Only the first matching row is read; with no match the method returns null.
            if (cursor.moveToFirst()) {
                account = Account.MapFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return account;
    }

    public List<Account> getActiveAccounts(){

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(mAccountRepository.context);
        databaseHelper.open();
        Cursor cursor = null;
        ArrayList<Account> accounts = new ArrayList<>();
        try {
            // A distinct query with no filter, so every stored row counts as an active account
            // whatever its status column holds.
            cursor = databaseHelper.db.query(true, "accesses", null, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    accounts.add(Account.MapFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return accounts;
    }

    public void addAccount(Account account)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(mAccountRepository.context);
        databaseHelper.open();
        ContentValues values = getAccountValues(account);
        values.put("siteId", account.siteId);
        // siteId is unique, so a new sign-in on a site replaces its old row.
        databaseHelper.db.insertWithOnConflict("accesses", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Leaves siteId out, so updateAccount never changes a row's key; addAccount adds it itself.
     */
    private ContentValues getAccountValues(Account account)
    {
        ContentValues values = new ContentValues();
        values.put("token", account.token);
        values.put("tokenExpires", account.tokenExpires);
        values.put("nickname", account.nickname);
        values.put("userId", account.userId);
        values.put("email", account.email);
        values.put("picturePath", account.picturePath);
        values.put("status", account.status);
        return values;
    }

    public void updateAccount(Account account)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(mAccountRepository.context);
        databaseHelper.open();
        ContentValues values = getAccountValues(account);
        // Only changes an existing row for the siteId; for an unknown site no row is written.
        databaseHelper.db.update("accesses", values, "siteId = " + account.siteId, null);
    }


    public int getActiveSiteId() {

        // Returns 0 when no site has been chosen; SiteSettingsDataController writes this same key.
        return mPreferences.getInt("ActiveSiteId", 0);
    }


    public String getGcmRegistrationId() {
        // Falls back to the empty default when no registration id has been saved.
        String registrationId = mPreferences.getString("gcm_registration_id", "");

        return registrationId;
    }


    public LiveEventSubscriptionState getSubscribedToEventState(int siteId) {
        // Stored as the enum ordinal under a per-site key, for example EventSubscribedSiteId-7 for
        // site 7. An unset key reads as the first constant, and reordering the enum changes what
        // the stored values mean.
        return LiveEventSubscriptionState.values()[mPreferences.getInt(String.format("EventSubscribedSiteId-%d",siteId),0)];
    }

    public void setSubscribedToEventState(int siteId, LiveEventSubscriptionState state) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(String.format("EventSubscribedSiteId-%d",siteId), state.ordinal());
        editor.apply();
    }
}
