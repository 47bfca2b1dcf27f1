/*
 * Collects text, optionally with an image, either to create new content or to edit an existing
 * comment. onCreate reads the flags and hint from the arguments, and onCreateDialog builds the
 * views and wires the buttons to onClick. The camera button opens a source picker; its choice
 * starts a gallery pick or a capture, requesting the runtime permission first when needed. The
 * results land in mContentUri. Send passes the text to the callback and closes the dialog only if
 * the callback returns true.
 */
package dk.beldelin.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.BaseFragmentActivity;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.helpers.IntentHelper;
import dk.beldelin.app.helpers.PermissionsHelper;
import dk.beldelin.app.model.local.ui.CaptureImage;
import dk.beldelin.app.model.local.ui.ContentMode;
import dk.beldelin.app.model.local.ui.SingleSelectItem;
import dk.beldelin.app.views.fontversions.RobotoSwitch;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public class InputDialog extends DialogFragment implements
		View.OnClickListener,
		SingleSelectDialog.SingleSelectDialogListener {

	public boolean mShowCameraButton;

	public boolean mShowSubscribeSwitch;

	/**
	 * Receives submit and edit actions. When this is null, onClick casts the host activity to the
	 * callback type instead.
	 */
	public InputDialogCallback mCallbacks;

	public ContentMode mMode;

	public ViewHolder mViewHolder;

	/**
	 * Holds the capture intent and the target uri from the moment the camera starts until its
	 * result arrives. Only the uri is saved across recreation.
	 */
	public CaptureImage mCurrentCaptureImage;

	public String mInputHint;

	public Uri mContentUri;

	public Disposable mPermissionSubscription;

	/**
	 * Empty constructor is required for fragments.
	 */
	public InputDialog() {

	}

	public static InputDialog newInstance(boolean showCameraButton, String inputHint, boolean showSubscribeSwitch) {

		InputDialog inputDialog = new InputDialog();
		Bundle bundle = new Bundle();
		bundle.putBoolean("ShowCameraButton", showCameraButton);
		bundle.putString("InputHint", inputHint);
		bundle.putBoolean("ShowSubscribeSwitch", showSubscribeSwitch);
		inputDialog.setArguments(bundle);

		return inputDialog;

	}

	/**
	 * The capture is started from the host activity with request code 4, the same code
	 * onActivityResult matches for a captured image. When no capture can be built, a short toast
	 * is shown and nothing is started.
	 */
	public final void dispatchTakePictureIntent() {

		// Getting the capture image parameter
		mCurrentCaptureImage = IntentHelper.getCaptureImage(getActivity());

		// Testing whether device has a camera intent
		if(mCurrentCaptureImage != null) {

			// Firing intent
			getActivity().startActivityForResult(mCurrentCaptureImage.intent, 4);

		} else {
			Toast.makeText(getActivity(), "Ups!, vi kunne ikke starte kameraet", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Code 3 takes the picked uri from the returned intent. Code 4 needs no data and uses the
		// uri prepared when the capture began. Any other result leaves mContentUri unchanged.
		if(requestCode == 3
				&& resultCode == Activity.RESULT_OK
				&& data != null) {

			// Storing picked image uri
			mContentUri = data.getData();

		} else if(requestCode == 4
				&& resultCode == Activity.RESULT_OK) {

			// Storing captured image uri
			mContentUri = mCurrentCaptureImage.contentUri;

		}

		if(mContentUri != null) {

			// Thumbnail failures are swallowed. The uri stays set and is still sent with the
			// submission.
			try {
				Helper.setImageThumbnailFromContentUri(mContentUri, getActivity(), mViewHolder.buttonCamera);
			} catch(Exception e) {
			}

		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View view) {

		if(view == mViewHolder.buttonSend) {

			String content = mViewHolder.editText.getText().toString();

			// If there is no text then we discard submission
			if(Helper.isNullOrWhitespace(content)) {
				return;
			}

			// Determining caller
			InputDialogCallback callback = mCallbacks == null ? (InputDialogCallback) getActivity() : mCallbacks;

			// Performing appropriate action determined by current mode
			boolean success = false;
			if(mMode == ContentMode.Create) {
				success = callback.onSubmitInput(content,
						mViewHolder.switchSubscribe.isChecked(),
						mContentUri);
			} else {
				success = callback.onEditComment(getArguments().getInt("CommentId"), content);
			}

			// A false return keeps the dialog open with its text intact, which lets the callback
			// reject the input.
			if(success) {

				// Hiding keyboard
				Helper.dismissKeyboard(getActivity());

				// Closing dialog
				dismiss();

			}

		} else if(view == mViewHolder.buttonCamera) {

			Helper.newPictureSourceDialog(getResources(), this, false).show(getFragmentManager(), "pick");

		} else if(view == mViewHolder.buttonCancel) {
			dismiss();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mShowCameraButton = getArguments().getBoolean("ShowCameraButton");
		mShowSubscribeSwitch = getArguments().getBoolean("ShowSubscribeSwitch");
		mInputHint = getArguments().getString("InputHint");

		// Edit mode is chosen only by the presence of the CommentBody key, even if its value is
		// null or empty.
		if(getArguments().containsKey("CommentBody")) {
			mMode = ContentMode.Edit;
		} else {
			mMode = ContentMode.Create;
		}

		// A capture started before the host was recreated still finds its picture.
		if(savedInstanceState != null && savedInstanceState.containsKey("CaptureImageUri")) {
			mCurrentCaptureImage = new CaptureImage(null, (Uri) savedInstanceState.getParcelable("CaptureImageUri"));
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		if(mCurrentCaptureImage != null) {
			outState.putParcelable("CaptureImageUri", mCurrentCaptureImage.contentUri);
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

		// Getting layout
		View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);

		// Configuring view holder
		mViewHolder = new ViewHolder(dialogLayout);

		// Adding action listeners
		mViewHolder.buttonSend.setOnClickListener(this);
		mViewHolder.buttonCamera.setOnClickListener(this);
		mViewHolder.buttonCancel.setOnClickListener(this);

		// Setting initial values
		// The camera button is only made visible here; otherwise it keeps the layout's visibility.
		if(mShowCameraButton) {
			mViewHolder.buttonCamera.setVisibility(View.VISIBLE);
		}

		// Configuring hint
		mViewHolder.editText.setHint(mInputHint);

		// If in edit mode then setting content from arguments
		if(mMode == ContentMode.Edit) {

			mViewHolder.editText.setText(getArguments().getString("CommentBody"));
			mViewHolder.editText.setSelection(mViewHolder.editText.getText().length());

		}

		// Setting max text length if given
		int maxLength = getArguments().getInt("MaxLength", -1);

		// The value -1 means no limit. For example, a MaxLength of 200 installs a filter that
		// stops input at 200 characters. The new filter array replaces any filters the editor
		// already had.
		if(maxLength != -1) {
			mViewHolder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		}

		// Hiding subscribe switch if required
		if(!mShowSubscribeSwitch) {
			mViewHolder.switchSubscribe.setVisibility(View.GONE);
		}

		// Configuring dialog
		builder.setView(dialogLayout);
		Dialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(false); //Prevent the dialog from dismissing when touched outside

		return dialog;

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Disposing the subscription here stops a late permission result from starting the camera
		// for a destroyed fragment. It is also disposed before each new wait begins.
		if(mPermissionSubscription != null) {
			mPermissionSubscription.dispose();
		}

	}

	@Override
	public void onItemSelected(final SingleSelectItem singleSelectItem) {

		if(singleSelectItem.tag == 1) { // Photo library

			// Creating pick image intent
			Intent intent = IntentHelper.getPickImageIntent(false);

			// Firing intent
			getActivity().startActivityForResult(intent, 3);

		} else if(singleSelectItem.tag == 2) { // Take photo

			// Below API 23, permissions are granted at install time, so the camera starts
			// directly.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionsHelper.getInstance().hasPermissions(getContext(), BaseFragmentActivity.REQUIRED_CAMERA_PERMISSIONS)) {

				if(mPermissionSubscription != null) {
					mPermissionSubscription.dispose();
				}

				// We need to wait for callback from activity
				Predicate<Integer> predicate = new Predicate<Integer>() {
					@Override
					public boolean test(Integer intValue) throws Exception {
						// Only emissions equal to 7 count, which is the request code passed to
						// requestPermissions below.
						return intValue == 7;
					}
				};

				// elementAt(0) takes the first matching value and then completes, so each request
				// starts the camera at most once.
				mPermissionSubscription = PermissionsHelper.getInstance().grantedPermissions.filter(predicate).elementAt(0).subscribe(new Consumer<Integer>() {
					@Override
					public void accept(Integer integer) throws Exception {
						dispatchTakePictureIntent();
					}
				});

				// Requesting system image permissions
				getActivity().requestPermissions(BaseFragmentActivity.REQUIRED_CAMERA_PERMISSIONS, 7);

			} else {
				dispatchTakePictureIntent();
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Focusing editor
		mViewHolder.editText.post(new Runnable() {

			@Override
			public void run() {
				Helper.requestFocusAndShowKeyboard(getActivity(), mViewHolder.editText);
			}

		});

	}

	/**
	 * Returning true from either method closes the dialog; returning false keeps it open.
	 */
	public interface InputDialogCallback {

		boolean onSubmitInput(String content, boolean isSubscribed, Uri contentUri);

		boolean onEditComment(int commentId, String editedText);

	}

	/**
	 * Built once per onCreateDialog call. onClick, onStart and onActivityResult all rely on it
	 * already existing.
	 */
	public class ViewHolder {

		public EditText editText;

		public ImageButton buttonSend, buttonCamera, buttonCancel;

		public RobotoSwitch switchSubscribe;

		public ViewHolder(View view) {

			editText = (EditText) view.findViewById(R.id.editText);
			buttonSend = (ImageButton) view.findViewById(R.id.buttonSend);
			buttonCamera = (ImageButton) view.findViewById(R.id.buttonCamera);
			buttonCancel = (ImageButton) view.findViewById(R.id.buttonCancel);
			switchSubscribe = (RobotoSwitch) view.findViewById(R.id.switchSubscribe);

		}

	}

}
