/*
 * Drives a form for creating or editing an item: a list fragment shows the data fields, and
 * choosing one opens an editor fragment, a dialog or a picker, whose edits flow back through
 * onDataFieldEdited to the subclass. Pictures from the library or the camera are uploaded at once.
 * Each upload gets a placeholder with a negative temporary id, which the request carries as its
 * tag so that the progress, success and failure callbacks can find it in the picture field.
 * Subclasses load the fields and pass them to setDataFields, which also uploads pictures that
 * arrived before the form. Saving validates every field, asks for confirmation and then calls the
 * subclass's submit.
 */
package dk.beldelin.app.activities.add;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.BaseFragmentActivity;
import dk.beldelin.app.activities.SiteSpecificActivity;
import dk.beldelin.app.adapters.BaseAdapter;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.dialogs.AlertDialog;
import dk.beldelin.app.dialogs.ConfirmDialog;
import dk.beldelin.app.dialogs.PickDateDialog;
import dk.beldelin.app.dialogs.SingleSelectDialog;
import dk.beldelin.app.dialogs.ValidationErrorDialog;
import dk.beldelin.app.fragments.BaseFragment;
import dk.beldelin.app.fragments.SiteSpecificFragment;
import dk.beldelin.app.fragments.add.BaseDataFieldListFragment;
import dk.beldelin.app.fragments.add.BaseEditDataFieldFragment;
import dk.beldelin.app.fragments.add.ClassifiedDataFieldListFragment;
import dk.beldelin.app.fragments.add.DataFieldListFragment;
import dk.beldelin.app.fragments.add.EditCategoryDataFieldFragment;
import dk.beldelin.app.fragments.add.EditClassifiedAttributeDataFieldFragment;
import dk.beldelin.app.fragments.add.EditDropdownDataFieldFragment;
import dk.beldelin.app.fragments.add.EditIntegerDataFieldFragment;
import dk.beldelin.app.fragments.add.EditPictureDataFieldFragment;
import dk.beldelin.app.fragments.add.EditStringDataFieldFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.helpers.IntentHelper;
import dk.beldelin.app.helpers.PermissionsHelper;
import dk.beldelin.app.model.dto.addedit.Make;
import dk.beldelin.app.model.dto.addedit.UploadPicture;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.local.addedit.BaseNumberDataField;
import dk.beldelin.app.model.local.addedit.BaseStringDataField;
import dk.beldelin.app.model.local.addedit.BooleanDataField;
import dk.beldelin.app.model.local.addedit.CategoryDataField;
import dk.beldelin.app.model.local.addedit.ClassifiedAttributeDataField;
import dk.beldelin.app.model.local.addedit.ClassifiedDataField;
import dk.beldelin.app.model.local.addedit.ClassifiedDateDataField;
import dk.beldelin.app.model.local.addedit.ClassifiedGroupDataField;
import dk.beldelin.app.model.local.addedit.DataField;
import dk.beldelin.app.model.local.addedit.DropdownDataField;
import dk.beldelin.app.model.local.addedit.PictureDataField;
import dk.beldelin.app.model.local.ui.CaptureImage;
import dk.beldelin.app.model.local.ui.ContentMode;
import dk.beldelin.app.model.local.ui.SingleSelectItem;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.PostUploadImageRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Subclasses supply the title, the confirmation text, the reaction to an edited field and the
 * submit step; cancelTasks is an empty hook that runs just before the activity really closes.
 */
public abstract class AddActivity
    extends SiteSpecificActivity
	implements BaseDataFieldListFragment.OnDataFieldSelectedListener,
		BaseEditDataFieldFragment.OnEditDataFieldFragmentListener,
		BeldelinNetTaskDelegate,
		EditPictureDataFieldFragment.EditPictureDataFieldFragmentListener,
		BeldelinRequest.PostProgressListener,
		SingleSelectDialog.SingleSelectDialogListener
{

	/**
	 * Static and only ever decremented, so each upload placeholder in the process gets a distinct
	 * negative id: the first is -1, the next -2, and so on, even across separate activities.
	 */
	public static int CurrentFakeId = -1;

	/**
	 * Create when the intent's ItemId is 0 or missing, Edit otherwise; Edit shows the delete
	 * button and uses a fixed save prompt.
	 */
	public ContentMode mMode;
	/**
	 * 0 means a new item, which selects Create mode.
	 */
	public int mItemId;
	public View mProgressBar;
	public SiteSetting mSiteSetting;

	/**
	 * finish() closes only when this is true; otherwise it asks the user first. The confirm dialog
	 * and forceFinish set it.
	 */
	public boolean canFinish = false;
	/**
	 * Created lazily by getDataFieldListFragment, so onCreate and every later caller share one
	 * instance.
	 */
	public DataFieldListFragment mDataFieldListFragment;
	/**
	 * Empty until setDataFields runs; until then picture lookups find no picture field, and
	 * uploads are queued instead.
	 */
	public List<DataField> mDataFields;
	/**
	 * Target of the latest camera capture; only its contentUri is saved across a recreation.
	 */
	public CaptureImage mCurrentCaptureImage;
	/**
	 * Pictures picked or taken before the form has loaded, as after a recreation; setDataFields
	 * uploads them.
	 */
	public List<Uri> mPicturesAwaitingForm = new ArrayList<>();
	/**
	 * Keeps several max-upload alerts from stacking; cancelling the alert resets it.
	 */
	public boolean maxUploadsReachedShown = false;
	/**
	 * Pending wait for camera permission; disposed when it is replaced and in onDestroy.
	 */
	public Disposable mPermissionSubscription;

	/**
	 * Keeps the input order with one name per make; an empty list gives an empty list.
	 */
	public List<String> convertMakesToStringArray(List<Make> makes)
	{
		List<String> strings = new ArrayList<>();
		for (Make make : makes)
		{

			strings.add(make.name);
		}
		return strings;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);

		// getIntExtra falls back to 0 when the extra is absent, so a missing ItemId means Create
		// mode.
		mItemId = getIntent().getIntExtra("ItemId", 0);

		if (mItemId == 0)
		{
			mMode = ContentMode.Create;
		}
		else
		{
			mMode = ContentMode.Edit;
		}

		mProgressBar = findViewById(R.id.progressBar);
		mSiteSetting = SiteSettingsDataController.getInstance().getSiteSetting(mSiteId);
		mDataFields = new ArrayList<>();

		final FragmentManager fragmentManager = getSupportFragmentManager();
		// The field list fills the container; editor screens are added on top of it and popped off
		// again.
		fragmentManager.beginTransaction().replace(R.id.container, getDataFieldListFragment()).commit();

		// An empty back stack means the last editor has been popped and the list is showing, so
		// the form title is set (and tracked) again.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
		{
			@Override
			public void onBackStackChanged()
			{
				if (fragmentManager.getBackStackEntryCount() == 0)
				{
					setTitle(getTheTitle());
				}
			}
		});

		setTitle(getTheTitle());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the Uri is kept; the restored CaptureImage has no intent, which is enough because
		// onActivityResult reads only contentUri.
		if (mCurrentCaptureImage != null)
		{
			outState.putParcelable("CaptureImageUri", mCurrentCaptureImage.contentUri);
		}
	}

	/**
	 * A capture started before a recreation still finds its picture: this runs before the
	 * camera's result arrives.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("CaptureImageUri"))
		{
			mCurrentCaptureImage = new CaptureImage(null, (Uri) savedInstanceState.getParcelable("CaptureImageUri"));
		}
	}

	@Override
	public void setTitle( CharSequence title )
	{
		super.setTitle(title);
		// Every title change is also reported as a screen view together with the site setting.
		trackScreenView(title.toString(), getSiteSetting());
	}

	public abstract String getTheTitle();

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The up arrow acts like back, so it pops an open editor or asks whether to cancel.
		if (id == android.R.id.home)
		{
			onBackPressed();
			return true;
		}

		if (id == R.id.action_save)
		{
			// Save acts only while the field list is on top; with an editor open, the press falls
			// through to super without validating.
			if (getSupportFragmentManager().getBackStackEntryCount() != 0)
			{
				return super.onOptionsItemSelected(item);
			}

			validateAndSubmit();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called once the fields are loaded: it swaps the adapter's data, redraws the list, hides the
	 * progress bar and shows the delete button in Edit mode.
	 */
	public void setDataFields(List<DataField> dataFields)
	{
		mDataFields = dataFields;
		BaseDataFieldListFragment dataFieldListFragment = getDataFieldListFragment();
		BaseAdapter listAdapter = dataFieldListFragment.getListAdapter(this);
		listAdapter.mDataItems = mDataFields;
		listAdapter.notifyDataSetChanged();
		dataFieldListFragment.onDataFieldsChanged();
		mProgressBar.setVisibility(View.GONE);

		if (mMode == ContentMode.Edit)
		{
			getDataFieldListFragment().mButtonDelete.setVisibility(View.VISIBLE);
		}

		// Runs after mDataFields is assigned, so uploadPicture can now find the picture field;
		// clearing afterwards means each queued picture is uploaded once.
		for (Uri imageUri : mPicturesAwaitingForm)
		{
			uploadPicture(imageUri);
		}
		mPicturesAwaitingForm.clear();
	}

	public DataFieldListFragment getDataFieldListFragment()
	{
		if (mDataFieldListFragment == null)
		{
			int siteId = getSiteId();
			mDataFieldListFragment = new DataFieldListFragment();
			mDataFieldListFragment.setArguments(SiteSpecificFragment.createArgs(siteId));
		}
		return mDataFieldListFragment;
	}

	/**
	 * The type checks are separate ifs rather than else-ifs, so a field matching several types
	 * ends with the fragment from the last matching check. A single-picture, date or boolean field
	 * acts at once and leaves fragment null, so no screen is pushed.
	 */
	@Override
	public void onDataFieldSelected(final DataField dataField)
	{
		BaseFragment fragment = null;
		if (dataField instanceof BaseStringDataField)
		{
			fragment = new EditStringDataFieldFragment();
			((EditStringDataFieldFragment)fragment).dataField = ((BaseStringDataField)dataField);
		}

		if (dataField instanceof BaseNumberDataField)
		{
			fragment = new EditIntegerDataFieldFragment();
			((EditIntegerDataFieldFragment)fragment).dataField = ((BaseNumberDataField)dataField);
		}

		if (dataField instanceof PictureDataField)
		{
			// When the field holds only one picture there is no gallery screen; this goes straight
			// to choosing a picture source.
			if (((PictureDataField)dataField).maxCount == 1)
			{
				pickImage();
			}
			else
			{
				fragment = new EditPictureDataFieldFragment();
				((EditPictureDataFieldFragment)fragment).dataField = ((PictureDataField)dataField);
			}
		}

		if (dataField instanceof DropdownDataField)
		{
			fragment = new EditDropdownDataFieldFragment();
			((EditDropdownDataFieldFragment)fragment).dataField = ((DropdownDataField)dataField);
		}

		if (dataField instanceof CategoryDataField)
		{
			fragment = new EditCategoryDataFieldFragment();
			((EditCategoryDataFieldFragment)fragment).dataField = ((CategoryDataField)dataField);
		}

		if (dataField instanceof ClassifiedAttributeDataField)
		{
			fragment = new EditClassifiedAttributeDataFieldFragment();
			((EditClassifiedAttributeDataFieldFragment)fragment).dataField = ((ClassifiedAttributeDataField)dataField);
		}

		// A group opens a nested list that shows the group's own fields; it is pushed with the tag
		// "listedit".
		if (dataField instanceof ClassifiedGroupDataField)
		{
			ClassifiedGroupDataField classifiedGroupDataField = (ClassifiedGroupDataField) dataField;

			int siteId = getSiteId();
			ClassifiedDataFieldListFragment listFragment = new ClassifiedDataFieldListFragment();
			listFragment.setArguments(SiteSpecificFragment.createArgs(siteId));
			listFragment.dataField = classifiedGroupDataField;
			BaseAdapter listAdapter = listFragment.getListAdapter(this);
			listAdapter.mDataItems = classifiedGroupDataField.dataFields;
			listAdapter.notifyDataSetChanged();
			fragment = listFragment;
		}

		if (dataField instanceof ClassifiedDateDataField)
		{
			// A date uses a dialog instead of a pushed screen. The chosen date is stored as
			// yyyy-MM-dd text; DatePicker's month is zero-based like GregorianCalendar's, so month
			// 0 formats as 01.
			final PickDateDialog picker = new PickDateDialog();
			picker.show(getSupportFragmentManager(), "pickdate");
			picker.mListener = new DatePickerDialog.OnDateSetListener()
			{
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
				{
					ClassifiedDataField dateDataField = (ClassifiedDateDataField)dataField;
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					dateDataField.classifiedField.value = format.format(new GregorianCalendar(year, month, dayOfMonth).getTime());
					getDataFieldListFragment().notifyDataSetChanged();
				}
			};
		}

		// A boolean needs no editor; it goes straight to the subclass through onDataFieldEdited,
		// and the list redraws.
		if (dataField instanceof BooleanDataField)
		{
			onDataFieldEdited(dataField);
			getDataFieldListFragment().notifyDataSetChanged();
		}

		if (fragment == null)
		{
			return;
		}

		// This replaces the arguments the nested list got from createArgs with a bundle that holds
		// only SiteId.
		Bundle args = new Bundle();
		args.putInt("SiteId", mSiteId);

		fragment.setArguments(args);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Pending transactions run first so that findFragmentByTag sees an editor that was just
		// added; a quick double tap then cannot push two screens with the same tag.
		fragmentManager.executePendingTransactions();

		String tag = "edit";
		if (fragment instanceof BaseDataFieldListFragment)
		{
			tag = "listedit";
		}

		// Only one "edit" screen and one "listedit" screen can be open at a time; selecting
		// another of the same kind while one is open does nothing.
		if (fragmentManager.findFragmentByTag(tag) == null)
		{
			fragmentManager.beginTransaction()
					.setCustomAnimations(
							R.anim.transition_slidein_fromright, // enter
							R.anim.activity_transition_donothing, // exit
							R.anim.activity_transition_donothing, // popEnter
							R.anim.transition_slideout_right // popExit
					)
					.add(R.id.container, fragment, tag)
					.addToBackStack(tag)
					.commit();
		}
	}

	@Override
	public void onBackPressed()
	{
		// With an editor open, this pops it and hides the keyboard; with only the list left, it
		// goes to finish, which asks for confirmation.
		if (getSupportFragmentManager().getBackStackEntryCount() != 0)
		{
			super.onBackPressed();
			Helper.dismissKeyboard(AddActivity.this);
			return;
		}

		finish();
	}

	@Override
	public void finish()
	{
		// When canFinish is false, the user is asked first; confirming sets the flag and calls
		// finish again, which then runs cancelTasks and closes.
		if (canFinish)
		{
			cancelTasks();
			super.finish();
		}
		else
		{
			ConfirmDialog confirmDialog = ConfirmDialog.newInstance("Vil du afbryde oprettelsen?", new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void confirmDialogClosed(boolean isConfirmed)
				{
					if (isConfirmed)
					{
						canFinish = true;
						finish();
					}
				}
			});
			confirmDialog.show(getSupportFragmentManager(), "confirm");
		}
	}

	/**
	 * Closes without asking, but still runs cancelTasks through finish.
	 */
	public void forceFinish()
	{
		canFinish = true;
		finish();
	}

	public abstract void onDataFieldEdited(DataField dataField);

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Disposing stops a pending permission wait from launching the camera for an activity that
		// has been destroyed.
		if (mPermissionSubscription != null)
		{
			mPermissionSubscription.dispose();
		}
	}

	/**
	 * Editors report a finished field here; the subclass reacts first, then the list redraws to
	 * show the new value.
	 */
	@Override
	public void onEditDone(DataField dataField)
	{
		onDataFieldEdited(dataField);
		getDataFieldListFragment().notifyDataSetChanged();
	}

	@Override
	public void pickImage()
	{
		// Refuses when the picture field is full; with maxCount 5 and 5 pictures, it shows the
		// alert. Otherwise the source dialog opens, and its choice arrives in onItemSelected with
		// tag 1 or 2.
		PictureDataField pictureDataField = Helper.findPictureDataField(mDataFields);
		if (pictureDataField.pictures.size() >= pictureDataField.maxCount)
		{
			showMaxUploadsReached(pictureDataField);
			return;
		}

		Helper.newPictureSourceDialog(getResources(), this, true).show(getSupportFragmentManager(), "select");
	}

	/**
	 * A picture that is still uploading cannot be removed; any other picture gets a one-item menu
	 * whose item has tag 3 and carries the picture as its context.
	 */
	@Override
	public void imageSelected(UploadPicture uploadPicture)
	{
		if (uploadPicture.isProcessing)
		{
			return;
		}

		ArrayList<SingleSelectItem> choices = new ArrayList<>();
		choices.add(new SingleSelectItem("Fjern billede", 0, 3, uploadPicture));
		SingleSelectDialog dialog = new SingleSelectDialog<>();
		dialog.selectItems = choices;
		dialog.setArguments(new Bundle());
		dialog.listener = this;
		dialog.show(getSupportFragmentManager(), "select");
	}

	@Override
	public void onItemSelected(SingleSelectItem item)
	{
		// Both the source dialog and the remove menu report here, and the tag tells them apart.
		PictureDataField pictureDataField = Helper.findPictureDataField(mDataFields);
		// Item tags: 1 = pick from library, 2 = take photo, 3 = remove picture
		if (item.tag == 1)
		{
			// Request code 3 marks library picks; multiple selection is allowed unless the field
			// holds only one picture.
			startActivityForResult(IntentHelper.getPickImageIntent(pictureDataField.maxCount != 1), 3);
		}
		else if (item.tag == 2)
		{
			// On Android 6 and later without camera permission, the subscription is made before
			// the request, so the grant for request code 7 cannot be missed. elementAt(0) takes
			// only the first matching grant, so the camera opens once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionsHelper.getInstance().hasPermissions(this, BaseFragmentActivity.REQUIRED_CAMERA_PERMISSIONS))
			{
				// Dropping an older wait leaves at most one pending camera launch.
				if (mPermissionSubscription != null)
				{
					mPermissionSubscription.dispose();
				}

				mPermissionSubscription = PermissionsHelper.getInstance().grantedPermissions
						.filter(new Predicate<Integer>()
						{
							@Override
							public boolean test(Integer integer) throws Exception
							{
								return integer == 7;
							}
						})
						.elementAt(0)
						.subscribe(new Consumer<Integer>()
						{

							@Override
							public void accept(Integer integer) throws Exception
							{
								dispatchTakePictureIntent();
							}
						});

				requestPermissions(BaseFragmentActivity.REQUIRED_CAMERA_PERMISSIONS, 7);
			}
			else
			{
				dispatchTakePictureIntent();
			}
		}
		else if (item.tag == 3)
		{
			// This removes the picture from the local list only; no request is sent here.
			pictureDataField.pictures.remove(item.context);
			notifyPictureFragment();
		}
	}

	/**
	 * Stores the capture target before starting the camera with request code 4, so the result can
	 * find the file; if no target could be made, it shows a toast instead.
	 */
	public final void dispatchTakePictureIntent()
	{
		mCurrentCaptureImage = IntentHelper.getCaptureImage(AddActivity.this);
		if (mCurrentCaptureImage != null)
		{
			startActivityForResult(mCurrentCaptureImage.intent, 4);
		}
		else
		{
			Toast.makeText(this, "Ups!, vi kunne ikke starte kameraet", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A single library pick arrives as the data Uri and several as ClipData. Each is uploaded
		// separately, so a multi-pick past the limit stops at the maximum and shows the alert.
		if (requestCode == 3 && resultCode == RESULT_OK)
		{
			if (data == null)
			{
				return;
			}

			Uri imageUri = data.getData();
			if (imageUri != null)
			{
				uploadPicture(imageUri);
			}
			else
			{
				ClipData clipData = data.getClipData();
				if (clipData != null)
				{
					for (int i = 0; i < clipData.getItemCount(); i++)
					{
						ClipData.Item item = clipData.getItemAt(i);
						uploadPicture(item.getUri());
					}
				}

			}
		}
		else if (requestCode == 4 && resultCode == RESULT_OK)
		{
			// Request code 4 is the camera. It reads the target stored by
			// dispatchTakePictureIntent when the capture started, or kept over a recreation.
			uploadPicture(mCurrentCaptureImage.contentUri);
		}
	}

	/**
	 * With no picture field yet, because the form has not loaded, the Uri is queued for
	 * setDataFields. Otherwise a processing placeholder is added at one position past the last
	 * picture: if the last is at 3, the new one gets 4, and with no pictures it gets 1. The
	 * request carries the temporary id, which returns as its tag.
	 */
	public void uploadPicture(Uri imageUri)
	{
		PictureDataField pictureDataField = Helper.findPictureDataField(mDataFields);

		if (pictureDataField == null)
		{
			mPicturesAwaitingForm.add(imageUri);
			return;
		}

		if (pictureDataField.pictures.size() >= pictureDataField.maxCount)
		{
			showMaxUploadsReached(pictureDataField);
			return;
		}

		int imageId = CurrentFakeId;
		CurrentFakeId--;

		int position = 1;
		UploadPicture lastPicture = null;

		if (pictureDataField.pictures.size() > 0)
		{
			lastPicture = pictureDataField.pictures.get(pictureDataField.pictures.size() - 1);
		}

		if (lastPicture != null)
		{
			position = lastPicture.position + 1;
		}

		// The placeholder has an empty description and path until its upload finishes.
		UploadPicture uploadPicture = new UploadPicture(imageId, position, "", "");
		uploadPicture.isProcessing = true;
		pictureDataField.pictures.add(uploadPicture);
		notifyPictureFragment();

		BeldelinRequest uploadImageRequest = new PostUploadImageRequest(imageUri, pictureDataField.parentId, pictureDataField.imageType, pictureDataField.siteId, getAccount(pictureDataField.siteId), imageId);
		// A weak reference, so the pending request does not keep the activity reachable through
		// its listener.
		uploadImageRequest.listener = new WeakReference<>(this);
		uploadImageRequest.execute(this);
	}

	/**
	 * Finds the placeholder by the request's tag, which is the temporary id, and copies the
	 * server's id, description and path into it. Sorting by position keeps the list in placement
	 * order even when uploads finish out of order.
	 */
	@Override
	public void onRequestFinished(BeldelinRequest request, Object result)
	{
		UploadPicture uploadedPicture = (UploadPicture) result;

		PictureDataField pictureDataField = Helper.findPictureDataField(mDataFields);
		UploadPicture uploadPicture = pictureDataField.get(request.getTag());
		uploadPicture.pictureId = uploadedPicture.pictureId;
		uploadPicture.isProcessing = false;
		uploadPicture.pictureDescription = uploadedPicture.pictureDescription;
		uploadPicture.picturePath = uploadedPicture.picturePath;

		Collections.sort(pictureDataField.pictures, new Comparator() {
			@Override
			public int compare(Object o1, Object o2)
			{
				UploadPicture first = (UploadPicture)o1;
				UploadPicture second = (UploadPicture)o2;
				// Sorts by ascending position, so pictures at 1, 3 and 2 end up as 1, 2 and 3.
				return first.position - second.position;
			}
		});

		notifyPictureFragment();
		getDataFieldListFragment().notifyDataSetChanged();
	}

	@Override
	public void onProgressChanged(final int percentage, final int tag)
	{
		// The lookup inside run happens on the UI thread, where the adapters may be updated; a
		// picture removed in the meantime returns null and is skipped.
		final PictureDataField pictureDataField = Helper.findPictureDataField(mDataFields);
		if (pictureDataField == null)
		{
			return;
		}

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				UploadPicture uploadPicture = pictureDataField.get(tag);
				if (uploadPicture == null)
				{
					return;
				}
				uploadPicture.progress = percentage;
				notifyPictureFragment();
				getDataFieldListFragment().notifyDataSetChanged();
			}
		});
	}

	/**
	 * Removes the placeholder so a failed upload leaves no entry behind, then lets
	 * handleApiException report the error.
	 */
	@Override
	public void onRequestFailed(BeldelinRequest request, Exception exception)
	{
		PictureDataField pictureDataField = Helper.findPictureDataField(mDataFields);
		UploadPicture uploadPicture = pictureDataField.get(request.getTag());
		if (uploadPicture != null)
		{
			pictureDataField.pictures.remove(uploadPicture);
		}
		notifyPictureFragment();
		handleApiException(exception);
		getDataFieldListFragment().notifyDataSetChanged();
	}

	/**
	 * Only the multi-picture editor shows the picture list; any other fragment tagged "edit" is
	 * left alone.
	 */
	public final void notifyPictureFragment()
	{
		Fragment fragment =  getSupportFragmentManager().findFragmentByTag("edit");
		if (fragment instanceof EditPictureDataFieldFragment)
		{
			((EditPictureDataFieldFragment)fragment).adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows one alert at a time, with maxCount in the message: a maxCount of 5 reads as 5
	 * pictures. The flag resets only when the alert is cancelled.
	 */
	public final void showMaxUploadsReached(PictureDataField pictureDataField)
	{
		if (!maxUploadsReachedShown)
		{
			maxUploadsReachedShown = true;
			AlertDialog alertDialog = AlertDialog.newInstance(String.format("Du kan maks uploade %d billeder", pictureDataField.maxCount));
			alertDialog.onCancelListener = new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialogInterface)
				{
					maxUploadsReachedShown = false;
				}
			};
			alertDialog.show(getSupportFragmentManager(), "alert");
		}
	}

	/**
	 * Collects the message of every invalid field rather than stopping at the first, and shows
	 * them together. When all fields are valid, it asks for confirmation (a fixed text in Edit
	 * mode, the subclass's text in Create mode) and calls submit on yes. An empty field list
	 * passes.
	 */
	public void validateAndSubmit()
	{
		// Validate the form
		boolean isValid = true;
		List<String> validationErrors = new ArrayList<>();
		for (DataField dataField : mDataFields)
		{
			if (!dataField.isValid())
			{
				validationErrors.add(dataField.getValidationErrorMessage());
				isValid = false;
			}
		}

		if (!isValid)
		{
			ValidationErrorDialog.newInstance(validationErrors).show(getSupportFragmentManager(), "ValidationDialog");
		}
		else
		{
			String confirmMessage = getSubmitConfirmationMessage();
			String title = mMode == ContentMode.Edit ? "Gem ændringer?" : confirmMessage;

			ConfirmDialog confirmDialog = ConfirmDialog.newInstance(title, new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void confirmDialogClosed(boolean isConfirmed)
				{
					if (isConfirmed)
					{
						submit();
					}
				}
			});
			confirmDialog.show(getSupportFragmentManager(), "confirmsave");
		}
	}

	public abstract void submit();

	public abstract String getSubmitConfirmationMessage();

	/**
	 * Empty hook that finish calls before closing; subclasses override it to stop their own work.
	 */
	public void cancelTasks()
	{
	}
}
