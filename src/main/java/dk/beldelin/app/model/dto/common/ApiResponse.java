/*
 * Carries a typed response payload in the public data field.
 */
package dk.beldelin.app.model.dto.common;

public class ApiResponse<T> {
    public T data;

    public ApiResponse(int tag, T data, ApiError error) {
        this.data = data;
    }
}
