package dk.beldelin.app.model.local.ui;

import dk.beldelin.app.model.dto.search.ObjectType;

import java.io.Serializable;

/**
 * Implements Serializable, so a search can be written with Java serialization; that only succeeds
 * if ObjectType is serializable too.
 */
public class Search  implements Serializable {

    public String keyword;
    public ObjectType objectType;

    public long timeStamp;

    public Search(String keyword, ObjectType objectType, long timeStamp) {
        this.keyword = keyword;
        this.objectType = objectType;
        this.timeStamp = timeStamp;
    }
}
