/*
 * A DialogFragment subclass that declares no members of its own.
 */
package dk.beldelin.app.dialogs;

import android.support.v4.app.DialogFragment;

public class StateLessDialog extends DialogFragment {

}
