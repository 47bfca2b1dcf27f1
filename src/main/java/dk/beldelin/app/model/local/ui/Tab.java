package dk.beldelin.app.model.local.ui;

import android.widget.TextView;

/**
 * A tab with an optional bound TextView and colour resources set after construction.
 */
public class Tab<T> {

    public T item;
    public String title;
    public String icon;
    public boolean isSelectable;

    public TextView button;
    public int iconColorResId;
    public int fontColorResId;

    public Tab(T item, String title) {
        this.item = item;
        this.title = title;
        isSelectable = true; // tapping may bring up new screen
    }

    /**
     * The item argument is ignored here, so icon tabs always hold a null item.
     */
    public Tab(T item, String title, String icon) {

        // icon tab: carries no item and cannot be selected
        this.item = null;
        this.title = title;
        this.icon = icon;
        isSelectable = false;
    }
}
