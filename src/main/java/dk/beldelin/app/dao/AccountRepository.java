/*
 * Deletes every stored row in the accesses table for one site id through the shared database
 * helper, opening the helper before the delete runs.
 */
package dk.beldelin.app.dao;

import android.content.Context;

public class AccountRepository {

	public Context context;

	public AccountRepository(final Context c) {
		context = c;
	}

	public void removeAccount(final int siteId) {
        final DatabaseHelper db = DatabaseHelper.getInstance(context);
        db.open();

        db.db.delete("accesses", "siteId = " + siteId, null);
	}

}
