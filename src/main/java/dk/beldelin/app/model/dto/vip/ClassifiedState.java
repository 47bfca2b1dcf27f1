/*
 * Wraps an integer classified state code and turns it into a Danish display label.
 */
package dk.beldelin.app.model.dto.vip;

public class ClassifiedState {
    public int state;

    public ClassifiedState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        String stateText;

        // Codes 2, 3 and 4 each map to a label; any other code, such as 0 or 1, gives an empty
        // string instead of failing.
        switch (state) {
            case 2:
                stateText = "Aktive";
                break;
            case 4:
                stateText = "Udløbne";
                break;
            case 3:
                stateText = "Inaktive";
                break;
            default:
                stateText = "";
        }
        return stateText;
    }
}
