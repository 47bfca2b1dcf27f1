/*
 * Loads, edits, uploads and submits a video item for one site. onCreate fetches the editable
 * video, and getListener turns it into data fields; the video picker field exists only in create
 * mode. Picking a file starts an upload whose progress and result update that field. Submitting
 * posts mEditVideo and then opens the item's view. When the site requires VIP and the account
 * status is below 2, a purchase dialog replaces submission, and a successful purchase (request
 * code 5) re-runs validation. mEditVideo is set by the load before any field exists, then changed
 * by onDataFieldEdited and sent by submit.
 */
package dk.beldelin.app.activities.add;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.myaccount.VipSubscriptionActivity;
import dk.beldelin.app.activities.vip.VideoVipActivity;
import dk.beldelin.app.dialogs.BuyVipSubscriptionDialog;
import dk.beldelin.app.fragments.add.DataFieldListFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.addedit.EditVideo;
import dk.beldelin.app.model.dto.addedit.VideoUploadInfo;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.local.addedit.CategoryDataField;
import dk.beldelin.app.model.local.addedit.DataField;
import dk.beldelin.app.model.local.addedit.StringDataField;
import dk.beldelin.app.model.local.addedit.VideoDataField;
import dk.beldelin.app.model.local.ui.ContentMode;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.add.GetAddEditVideoRequest;
import dk.beldelin.app.net.requests.add.PostEditVideoRequest;
import dk.beldelin.app.net.requests.add.PostUploadVideoRequest;
import dk.beldelin.app.net.requests.delete.PostDeleteVideoRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AddVideoActivity
		extends AddActivity
{
	/**
	 * The running upload, kept so cancelTasks can cancel its task.
	 */
	public PostUploadVideoRequest mUploadRequest;
	public EditVideo              mEditVideo;
	/**
	 * One-shot flag: set after a successful purchase and cleared again by
	 * getSubmitConfirmationMessage, so the VIP wording appears for one confirmation only.
	 */
	public boolean                mJustBoughtVip = false;

	@Override
	public void onCreate(final Bundle in_savedInstanceState)
	{
		super.onCreate(in_savedInstanceState);

		// The result arrives in getListener, which fills mEditVideo and builds the fields; until
		// then mEditVideo is null.
		new GetAddEditVideoRequest(getAccount(getSiteId()), getSiteId(), mItemId).execute(getListener);
	}

	@Override
	public void onRequestDelete()
	{
		new PostDeleteVideoRequest(getAccount(getSiteId()), getSiteId(), mItemId).execute(postDeleteVideoRequestDelegate);
	}

	@Override
	public void cancelTasks()
	{
		// Only the upload task is cancelled here; the load, post and delete requests are not
		// tracked by this activity.
		if (mUploadRequest != null)
		{
			final AsyncTask task = mUploadRequest.mTask;
			// Skips a task that is already cancelled; cancel(true) also interrupts its running
			// thread.
			if ((task != null) && !task.isCancelled())
			{
				task.cancel(true);
			}
		}
	}

	@Override
	public void submit()
	{
		new PostEditVideoRequest(getAccount(getSiteId()), getSiteId(), mEditVideo).execute(postListener);
	}

	@Override
	public void validateAndSubmit()
	{
		final Account account = getAccount(getSiteId());
		// For example, status 1 on a site with videoRequiresVip shows the dialog and skips
		// super.validateAndSubmit, so nothing is posted until a purchase returns.
		if (getSiteSetting().videoRequiresVip && account.status < 2)
		{
			final BuyVipSubscriptionDialog.ConfirmDialogListener listener = new BuyVipSubscriptionDialog.ConfirmDialogListener() {
				@Override
				public void confirmDialogClosed(boolean in_okPressed)
				{
					if (in_okPressed)
					{
						final Context ctx = AddVideoActivity.this;
						final Intent intent = new Intent(ctx, VipSubscriptionActivity.class);
						intent.putExtra("SiteId", getSiteId());
						intent.putExtra("BuyMode", true);
						// Request code 5 is matched in onActivityResult to resume submission after
						// buying.
						startActivityForResult(intent, 5);
					}
				}
			};

			final BuyVipSubscriptionDialog dialog = new BuyVipSubscriptionDialog();
			final Bundle bundle = new Bundle();
			bundle.putInt("StringMessageResId", R.string.dialog_buyvipsubscription_video);
			dialog.setArguments(bundle);
			dialog.onClickListener = listener;

			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(dialog, "buyvip");
			// commitAllowingStateLoss lets the dialog be added even after the activity state was
			// saved, where commit() would throw.
			transaction.commitAllowingStateLoss();
		}
		else
		{
			super.validateAndSubmit();
		}
	}

	@Override
	public void onDataFieldSelected(final DataField in_dataField)
	{
		if (in_dataField instanceof VideoDataField)
		{
			// The mode check comes first, so in edit mode, where the list holds no video field,
			// the lookup result is never dereferenced. The isProcessing check stops a second pick
			// from starting a parallel upload.
			if ((mMode == ContentMode.Create) && !Helper.findVideoDataField(mDataFields).isProcessing)
			{
				final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
				intent.setType("video/*");
				// Request code 6 is handled in onActivityResult, which starts the upload.
				startActivityForResult(intent, 6);
			}
		}
		else
		{
			super.onDataFieldSelected(in_dataField);
		}
	}

	@Override
	public void onProgressChanged(final int in_progress, final int in_tag)
	{
		final VideoDataField videoDataField = Helper.findVideoDataField(mDataFields);
		// A video field exists only in create mode, so progress is shown only there.
		if (videoDataField != null)
		{
			// Only in_progress is applied, so the bar's own maximum sets the scale.
			getDataFieldListFragment().mProgressBar.setProgress(in_progress);
		}
	}

	@Override
	public void onActivityResult(final int in_requestCode, final int in_resultCode, final Intent in_intent)
	{
		super.onActivityResult(in_requestCode, in_resultCode, in_intent);

		if ((in_requestCode == 6) && (in_resultCode == Activity.RESULT_OK))
		{
			if (in_intent != null)
			{
				Uri uri = in_intent.getData();
				if (uri != null)
				{
					final Bitmap thumb;
					final long videoId;

					// Document URIs carry an id of the form "type:number", for example "video:42"
					// gives 42; other content URIs end in a numeric segment that ContentUris
					// parses.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, uri))
					{
						// KitKat+ document uri to the video
						final String wholeID = DocumentsContract.getDocumentId(uri);

						// Split at colon, use second item in the array
						videoId = Long.parseLong(wholeID.split(":")[1]);
					}
					else
					{
						videoId = ContentUris.parseId(uri);
					}

					// The thumbnail is looked up by that id in MediaStore's video table, so the id
					// must be a MediaStore video id.
					thumb = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);

					final DataFieldListFragment listFragment = getDataFieldListFragment();
					listFragment.mButtonAddPictures.setVisibility(View.GONE);
					listFragment.mImageView.setImageBitmap(thumb);
					listFragment.mImageView.setVisibility(View.VISIBLE);
					listFragment.mProgressBar.setVisibility(View.VISIBLE);
					listFragment.mProgressBar.setProgress(0);

					// Marks the field busy so onDataFieldSelected ignores further taps until the
					// upload listener clears the flag on success or failure.
					Helper.findVideoDataField(mDataFields).isProcessing = true;

					// submit upload request and pass 'this' as listener
					mUploadRequest = new PostUploadVideoRequest(getAccount(getSiteId()), uri, getSiteId(), mEditVideo != null ? mEditVideo.id : mItemId);
					// The request holds the activity only weakly, so a long upload does not keep a
					// closed activity in memory.
					mUploadRequest.listener = new WeakReference<>(this);
					mUploadRequest.execute(videoUploadListener);
				}
			}
		}
		else if ((in_requestCode == 5) && (in_resultCode == Activity.RESULT_OK))
		{
			// After a purchase, submission resumes only when every field is valid; otherwise the
			// user stays on the form.
			boolean allValid = true;
			for (DataField dataField : mDataFields)
			{
				if (!dataField.isValid())
				{
					allValid = false;
					break;
				}
			}

			if (allValid)
			{
				mJustBoughtVip = true;
				// validateAndSubmit checks the account status again before calling the base
				// implementation.
				validateAndSubmit();
			}
		}
	}

	@Override
	public void onDataFieldEdited(DataField in_dataField)
	{
		// Tags match those given when the fields are built in getListener: 1 headline, 2
		// description, 3 category, 4 video. Any other tag is ignored.
		switch (in_dataField.tag)
		{
			case 1:
				mEditVideo.headline = ((StringDataField) in_dataField).value;
				break;
			case 2:
				mEditVideo.description = ((StringDataField) in_dataField).value;
				break;
			case 3:
				mEditVideo.categoryId = ((CategoryDataField) in_dataField).getCategoryId();
				break;
			case 4:
			{
				final VideoDataField videoDataField = (VideoDataField) in_dataField;
				final VideoUploadInfo videoUploadInfo = videoDataField.videoUploadInfo;
				// When no upload info is present, the extension is reset to an empty string.
				mEditVideo.fileExtension = (videoUploadInfo != null) ? videoUploadInfo.fileExtension : "";
			}
			break;
		}
	}

	public BeldelinNetTaskDelegate<EditVideo> getListener = new BeldelinNetTaskDelegate<EditVideo>() {
		@Override
		public void onRequestFailed(BeldelinRequest request, Exception exception)
		{
			handleApiException(exception);
		}

		@Override
		public void onRequestFinished(BeldelinRequest request, EditVideo in_editVideo)
		{
			mEditVideo = in_editVideo;

			final ArrayList<DataField> list = new ArrayList<>();

			// Edit mode keeps the existing video, so no picker field is added. The order of
			// additions sets the on-screen order: video, category, headline, description.
			if (mMode == ContentMode.Create)
			{
				list.add(new VideoDataField("Video", 4, true, mSiteId));
			}
			{
				list.add(new CategoryDataField("Kategori", 3, true, mSiteId, mSiteSetting.videoCategories, mEditVideo.categoryId));
			}
			list.add(new StringDataField("Overskrift", 1, true, mEditVideo.headline, mSiteId, false));
			list.add(new StringDataField("Beskrivelse", 2, true, mEditVideo.description, mSiteId, true));

			setDataFields(list);
		}
	};

	public BeldelinNetTaskDelegate<VideoUploadInfo> videoUploadListener = new BeldelinNetTaskDelegate<VideoUploadInfo>() {
		@Override
		public void onRequestFinished(BeldelinRequest request, final VideoUploadInfo in_videoUploadInfo)
		{
			final VideoDataField videoDataField = Helper.findVideoDataField(mDataFields);
			// Stores the result and clears the busy flag, then goes through onDataFieldEdited so
			// mEditVideo.fileExtension follows the upload.
			videoDataField.videoUploadInfo = in_videoUploadInfo;
			videoDataField.isProcessing = false;
			AddVideoActivity.this.onDataFieldEdited(videoDataField);

			final DataFieldListFragment listFragment = getDataFieldListFragment();
			listFragment.mProgressBar.setVisibility(View.GONE);
			listFragment.notifyDataSetChanged();
		}

		@Override
		public void onRequestFailed(BeldelinRequest request, Exception exception)
		{
			handleApiException(exception);
			// Resets the field so a new file can be picked, then refreshes the button state.
			final VideoDataField videoDataField = Helper.findVideoDataField(mDataFields);
			videoDataField.videoUploadInfo = null;
			videoDataField.isProcessing = false;
			AddVideoActivity.this.getDataFieldListFragment().setButtonStateVideo();
		}
	};

	public BeldelinNetTaskDelegate<EditVideo> postListener = new BeldelinNetTaskDelegate<EditVideo>() {
		@Override
		public void onRequestFinished(BeldelinRequest request, EditVideo in_item)
		{
			// Only creation is tracked; saving an edit sends no event.
			if (mMode == ContentMode.Create)
			{
				trackEvent("Oprettet content", "Video", "");
			}

			final int siteId = mSiteId;
			final int itemId = in_item.id;

			final Context ctx = AddVideoActivity.this;
			final Intent intent = new Intent(ctx, VideoVipActivity.class);
			intent.putExtra("SiteId", siteId);
			intent.putExtra("ItemId", itemId);
			ctx.startActivity(intent);
			overridePendingTransition(R.anim.activity_transition_slideup, R.anim.activity_transition_donothing);

			forceFinish();
		}

		@Override
		public void onRequestFailed(BeldelinRequest request, Exception exception)
		{
			handleApiException(exception);
		}
	};

	public BeldelinNetTaskDelegate<String> postDeleteVideoRequestDelegate = new BeldelinNetTaskDelegate<String>() {
		@Override
		public void onRequestFinished(BeldelinRequest request, String message)
		{
			goToStream();
		}

		@Override
		public void onRequestFailed(BeldelinRequest request, Exception exception)
		{
			handleApiException(exception);
		}
	};

	@Override
	public String getTheTitle()
	{
		return (mMode == ContentMode.Edit) ? getString(R.string.title_activity_video_edit) : getString(R.string.title_activity_video_add);
	}

	@Override
	public String getSubmitConfirmationMessage()
	{
		String message;

		// Reading the flag clears it, so a later confirmation shows the plain message.
		if (mJustBoughtVip)
		{
			mJustBoughtVip = false;
			message = "Du er nu VIP.\nOpret video?";
		}
		else
		{
			message = "Opret video?";
		}

		return message;
	}
}
