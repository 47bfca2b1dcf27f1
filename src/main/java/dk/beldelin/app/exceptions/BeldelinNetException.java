/*
 * A checked exception that carries an ApiError with its message; BaseFragment.handleApiException
 * shows that error in a dialog.
 */
package dk.beldelin.app.exceptions;

import dk.beldelin.app.model.dto.common.ApiError;

public class BeldelinNetException extends Exception {

    public ApiError apiError;

    public BeldelinNetException(String detailMessage, ApiError apiError) {
        super(detailMessage);
        this.apiError = apiError;
    }

}
