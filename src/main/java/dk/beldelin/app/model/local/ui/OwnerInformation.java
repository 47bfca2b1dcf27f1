/*
 * Owner details for a classified or wanted item, with its owner's user id, the item's state and an
 * expiresIn count. Two constructors fill these fields. The full one takes every value as given.
 * The short one supplies defaults for the state fields.
 */
package dk.beldelin.app.model.local.ui;

import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.dto.vip.ClassifiedState;

public class OwnerInformation {

    public int ownerUserId;
    public int itemId;                // classifiedId or wantedId
    public ObjectType objectType;     // whether classified or wanted
    public ClassifiedState classifiedState;
    public int expiresIn;

    public OwnerInformation(int ownerUserId, int itemId, ObjectType objectType, ClassifiedState classifiedState, int expiresIn) {
        this.ownerUserId = ownerUserId;
        this.itemId = itemId;
        this.objectType = objectType;
        this.classifiedState = classifiedState;
        this.expiresIn = expiresIn;
    }

    /**
     * Callers without state data still get a non-null classifiedState, built as new
     * ClassifiedState(2), and expiresIn set to 0.
     */
    public OwnerInformation(int ownerUserId, int itemId, ObjectType objectType) {

        this.ownerUserId = ownerUserId;
        this.itemId = itemId;
        this.objectType = objectType;
        this.classifiedState = new ClassifiedState(2);
        this.expiresIn = 0;
    }
}
