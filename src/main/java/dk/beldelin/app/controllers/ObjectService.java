/*
 * Provides one lazily created shared instance through getInstance; it holds no state and has no
 * other behaviour.
 */
package dk.beldelin.app.controllers;

/**
 * The Object Service is a singleton
 *
 */

public class ObjectService {

    public ObjectService()
    {

    }

    public static ObjectService instance = null;
    public static synchronized ObjectService getInstance() {
        if (instance == null) {
            instance = new ObjectService();
        }
        return instance;
    }

}
