/*
 * Builds network requests for streams, item detail views, gallery editing and sign-out, attaching
 * either the caller's account or the one stored for the site. Some methods execute the request at
 * once with the given delegate. The detail-view methods instead return an unexecuted request for
 * the caller to run.
 */
package dk.beldelin.app.controllers;

import dk.beldelin.app.model.dto.addedit.AddEditGallery;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.stream.SimpleStreamItemBundle;
import dk.beldelin.app.model.dto.stream.StreamType;
import dk.beldelin.app.net.requests.GetStreamBundleRequest;
import dk.beldelin.app.net.requests.PostSignOutRequest;
import dk.beldelin.app.net.requests.add.GetAddEditGalleryRequest;
import dk.beldelin.app.net.requests.vip.GetForumVipRequest;
import dk.beldelin.app.net.requests.vip.GetGalleryVipRequest;
import dk.beldelin.app.net.requests.vip.GetPhotoAlbumVipRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

/**
 * The Api Controller manages communication with the Beldelin Api
 * The Api Controller is a singleton
 *
 */
public class ApiController {


    public ApiController()
    {
        // Only makes sure the persistence singleton exists; it does not call init, which the
        // application must already have done.
        PersistentDataController.getInstance();
    }

    public static ApiController instance = null;
    public static synchronized ApiController getInstance() {
        if (instance == null) {
            instance = new ApiController();
        }
        return instance;
    }


    public void startGetStreamOfType(int siteId, StreamType streamType, int categoryId, long timestamp, int numberOfItemsToLoad, int tag, BeldelinNetTaskDelegate<SimpleStreamItemBundle> listener) {

        // Assemble a stream bundle request
        Account account = PersistentDataController.getInstance().getAccount(siteId);
        // The account is null when none is stored for the site, and the request is built with it
        // as it is.
        GetStreamBundleRequest request = new GetStreamBundleRequest(siteId, streamType, categoryId, timestamp, numberOfItemsToLoad, tag, account);
        request.execute(listener);

    }

    /**
     * Returns the request without executing it, so the caller chooses when to run it and with
     * which delegate.
     */
    public GetGalleryVipRequest getGalleryVip(int itemId, int siteId, Account account) {
        return new GetGalleryVipRequest(itemId, siteId, account);
    }

    public GetPhotoAlbumVipRequest getPhotoAlbumVip(int itemId, int siteId, Account account) {
        return new GetPhotoAlbumVipRequest(itemId, siteId, account);
    }

    public GetForumVipRequest getForumTopic(int itemId, int siteId, Account account) {
        return new GetForumVipRequest(itemId, siteId, account);
    }

    public void getAddEditGallery(Account account, int itemId, int siteId, BeldelinNetTaskDelegate<AddEditGallery> listener) {
        // The constructor takes siteId before itemId, the reverse order of this method's
        // parameters.
        new GetAddEditGalleryRequest(account, siteId, itemId).execute(listener);
    }

    public void postSignOut(int siteId, Account account, BeldelinNetTaskDelegate<String> listener) {
        new PostSignOutRequest(siteId, account).execute(listener);
    }
}
