package dk.beldelin.app.model.local.ui;

/**
 * The generic context travels with the item unchanged and can be any type.
 */
public class SingleSelectItem<T> {  // carrier class for data sent to UI for more convenience object data presentation

    public String title;
    public int iconResourceId;
    public int tag;
    public T context;

    public SingleSelectItem(String title, int iconResId, int tag, T context) {

        this.title = title;
        this.iconResourceId = iconResId;
        this.tag = tag;
        this.context = context;
    }
}
