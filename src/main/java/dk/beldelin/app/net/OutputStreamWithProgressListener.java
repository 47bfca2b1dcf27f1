package dk.beldelin.app.net;

/**
 * Declares no members; WebClient casts implementors to BeldelinRequest for progress.
 */
public interface OutputStreamWithProgressListener {
}
