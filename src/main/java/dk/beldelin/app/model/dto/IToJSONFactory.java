package dk.beldelin.app.model.dto;

/**
 * Declares no method; ClassifiedField's implementation supplies its own create(Object).
 */
public interface IToJSONFactory<T> {
}
