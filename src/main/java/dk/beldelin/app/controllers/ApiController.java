package dk.beldelin.app.controllers;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.stream.SimpleStreamItemBundle;
import dk.beldelin.app.model.dto.stream.StreamType;
import dk.beldelin.app.net.requests.GetStreamBundleRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

/**
 * The Api Controller manages communication with the Beldelin Api
 * The Api Controller is a singleton
 *
 */
public class ApiController {


    public ApiController()
    {
        // This only creates the persistence singleton. getAccount still needs init() to have run
        // from the application.
        PersistentDataController.getInstance();
    }

    public static ApiController instance = null;
    public static synchronized ApiController getInstance() {
        if (instance == null) {
            instance = new ApiController();
        }
        return instance;
    }


    public void startGetStreamOfType(int siteId, StreamType streamType, int skipId, long lastDataFetch, int numberOfItemsToLoad, int directionId, BeldelinNetTaskDelegate<SimpleStreamItemBundle> listener) {

        // Assemble a stream bundle request
        Account account = PersistentDataController.getInstance().getAccount(siteId);
        // account is null when no account is stored for siteId, and it is passed through as it is.
        GetStreamBundleRequest request = new GetStreamBundleRequest(siteId, streamType, skipId, lastDataFetch, numberOfItemsToLoad, directionId, account);
        request.execute(listener);

    }
}
