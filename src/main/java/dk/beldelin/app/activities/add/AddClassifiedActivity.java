/*
 * Loads a classified for creating or editing, builds the form's ordered data-field list from it,
 * and writes each user edit back into that model by field tag. Category choice is a chain of
 * ClassifiedCategoryStateNode objects starting at mCategoryState: picking a category with
 * subcategories appends a node, and picking a leaf fetches that category's own fields into the
 * last node. An attribute field that has a dependant triggers a fetch that replaces the
 * dependant's attribute list. Each callback that changes the model calls populateDataFields
 * afterwards, because that method is where the list is rebuilt. Submitting may first ask the user
 * to buy VIP, then posts the classified, its pictures and the last node's fields, and opens the
 * VIP screen for the saved item.
 */
package dk.beldelin.app.activities.add;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.myaccount.VipSubscriptionActivity;
import dk.beldelin.app.activities.vip.ClassifiedVipActivity;
import dk.beldelin.app.dialogs.AlertDialog;
import dk.beldelin.app.dialogs.BuyVipSubscriptionDialog;
import dk.beldelin.app.dialogs.ProgressDialog;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.addedit.AddEditClassified;
import dk.beldelin.app.model.dto.addedit.ClassifiedAttribute;
import dk.beldelin.app.model.dto.addedit.ClassifiedField;
import dk.beldelin.app.model.dto.addedit.ClassifiedSelectedCategory;
import dk.beldelin.app.model.dto.addedit.EditClassified;
import dk.beldelin.app.model.dto.addedit.ImageType;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.Category;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.local.addedit.BaseNumberDataField;
import dk.beldelin.app.model.local.addedit.BooleanDataField;
import dk.beldelin.app.model.local.addedit.CategoryDataField;
import dk.beldelin.app.model.local.addedit.ClassifiedAttributeDataField;
import dk.beldelin.app.model.local.addedit.ClassifiedCategoryStateNode;
import dk.beldelin.app.model.local.addedit.ClassifiedDataField;
import dk.beldelin.app.model.local.addedit.DataField;
import dk.beldelin.app.model.local.addedit.NumberDataField;
import dk.beldelin.app.model.local.addedit.PictureDataField;
import dk.beldelin.app.model.local.addedit.StringDataField;
import dk.beldelin.app.model.local.ui.ContentMode;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.add.GetAddEditClassifiedRequest;
import dk.beldelin.app.net.requests.add.GetClassifiedAttributesRequest;
import dk.beldelin.app.net.requests.add.GetClassifiedSelectedCategoryRequest;
import dk.beldelin.app.net.requests.add.PostEditClassifiedRequest;
import dk.beldelin.app.net.requests.delete.PostDeleteClassifiedRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

import java.util.ArrayList;
import java.util.List;

public class AddClassifiedActivity extends AddActivity {

	/**
	 * Null until the load request finishes; every edit handler and populateDataFields dereference
	 * it, so they rely on that load having succeeded.
	 */
	public AddEditClassified mAddEditClassified;
	/**
	 * Set when the VIP purchase screen returns OK and cleared by the first call to
	 * getSubmitConfirmationMessage, so the extra line is shown once.
	 */
	public boolean mJustBoughtVip = false;
	/**
	 * Read from the "ExtendAction" intent extra; it only selects the tracking label after a
	 * successful edit.
	 */
	public boolean mExtendAction = false;
	/**
	 * Head of the category chain, created on the first populateDataFields call; last() gives the
	 * deepest node, whose fields are shown and submitted.
	 */
	public ClassifiedCategoryStateNode mCategoryState;

	public BeldelinNetTaskDelegate<AddEditClassified> getAddEditClassifiedRequestListener = new BeldelinNetTaskDelegate<AddEditClassified>() {
		@Override
		public void onRequestFinished(BeldelinRequest<AddEditClassified> request, AddEditClassified result) {
			mAddEditClassified = result;
			// A new classified starts shared with partners where the site offers it, as its
			// checkbox shows.
			if (mMode == ContentMode.Create && getSiteSetting().partnerShareEnabled)
				mAddEditClassified.classified.partnerShare = true;
			populateDataFields();
		}

		@Override
		public void onRequestFailed(BeldelinRequest<AddEditClassified> request, Exception e) {
			handleApiException(e);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 5 is the one passed to startActivityForResult in validateAndSubmit, so this
		// is a finished VIP purchase; submission restarts without the user pressing submit again.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			mJustBoughtVip = true;
			validateAndSubmit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);

		mExtendAction = getIntent().getBooleanExtra("ExtendAction", false);
		Account account = getAccount(mSiteId);

		// The classified is fetched only when the saved bundle has no "Data" entry.
		boolean hasState = savedInstanceState != null && savedInstanceState.containsKey("Data");
		if (!hasState) {
			BeldelinRequest<AddEditClassified> request = new GetAddEditClassifiedRequest(account, mSiteId, mItemId);
			request.execute(getAddEditClassifiedRequestListener);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getTheTitle() {
		if (mMode == ContentMode.Edit)
			return getString(R.string.title_activity_classified_edit);
		else
			return getString(R.string.title_activity_classified_add);
	}

	@Override
	public void onDataFieldEdited(DataField field) {
		// The tags match those given to the fields in populateDataFields; for example, tag 8 is
		// the price field and tag 9 the zip code field.
		switch (field.tag) {
			case 2:
				mAddEditClassified.classified.description = ((StringDataField) field).value;
				break;
			// Changing sales type rebuilds the list because sales type 3 hides the price field; an
			// already chosen category is fetched again because the request includes the sales
			// type.
			case 3:
				CategoryDataField salesTypeDataField = (CategoryDataField) field;
				int salesType = salesTypeDataField.getCategoryId();
				int oldSalesType = mAddEditClassified.classified.salesType;
				mAddEditClassified.classified.salesType = salesType;
				populateDataFields();

				// If category was already selected and now sales type is changed, load new category
				if (mAddEditClassified.classified.categoryId > 0 && salesType != oldSalesType) {
					loadSelectedCategory(mCategoryState.last().selectedCategory);
				}

				break;
			// Tag 4 is used by every category node's field, so field.state identifies which level
			// of the chain was edited.
			case 4:
				CategoryDataField categoryDataField = (CategoryDataField) field;
				boolean hasNextNode = categoryDataField.state.next != null;

				// Ensure that the next node in state has the currently selected category (in the dialog),
				// if not, the user has selected upper category and the lower ones have to be removed
				if (hasNextNode) {
					ClassifiedCategoryStateNode node = categoryDataField.state;
					Category nextNodeCategory = node.next.selectedCategory;

					if (nextNodeCategory != null) {
						boolean foundHit = false;

						// The lower chain is kept only if its selected category is still a
						// subcategory of this node's new choice. Example: with A then A1 chosen,
						// switching the top to B finds no A1 among B's subcategories, so next is
						// cut and every deeper node is dropped.
						for (Category category : node.selectedCategory.subCategories) {
							if (nextNodeCategory.id == category.id) {
								foundHit = true;
								break;
							}
						}

						if (!foundHit) {
							categoryDataField.state.next = null;
						}
					} else {
						categoryDataField.state.next = null;
					}
				}

				if (categoryDataField.isValid()) {
					// If there are more sub categories, append a new category field and show it,
					// otherwise load the fields of the selected category

					if (categoryDataField.state.selectedCategory.subCategories.size() > 0) {
						if (categoryDataField.state.next == null) {
							categoryDataField.state.next = new ClassifiedCategoryStateNode(null, categoryDataField.state.selectedCategory.subCategories);
							populateDataFields();

							// Reset category id, so that the user is forced to select lower category
							mAddEditClassified.classified.categoryId = 0;
						}
					} else if (mAddEditClassified.classified.categoryId != categoryDataField.getCategoryId()) {
						loadSelectedCategory(mCategoryState.last().selectedCategory);
						mAddEditClassified.classified.categoryId = categoryDataField.getCategoryId();
					}

				}
				break;
			case 11:
				BooleanDataField commentsAllowedDataField = (BooleanDataField) field;
				mAddEditClassified.classified.allowComments = commentsAllowedDataField.isChecked();
				break;
			case 12:
				BooleanDataField partnerSharedDataField = (BooleanDataField) field;
				mAddEditClassified.classified.partnerShare = partnerSharedDataField.isChecked();
				break;
			case 10:
				mAddEditClassified.classified.phone = ((StringDataField) field).value;
				break;
			case 8:
				// An empty price field is stored as 0; the zip code below follows the same rule.
				BaseNumberDataField priceDataField = (BaseNumberDataField) field;
				Integer priceValue = priceDataField.getValue();
				mAddEditClassified.classified.price = (priceValue != null ? priceValue : 0);
				break;
			case 9:
				BaseNumberDataField zipcodeDataField = (BaseNumberDataField) field;
				Integer zipCodeValue = zipcodeDataField.getValue();
				mAddEditClassified.classified.zipCode = zipCodeValue != null ? zipCodeValue : 0;
				break;
		}

		// Attribute fields are handled after the switch whatever their tag, so a field can be both
		// saved by tag and checked for dependants.
		if (field instanceof ClassifiedAttributeDataField) {
			// Check if this classified field has dependants, if so, fetch new attribute values for the dependants...
			ClassifiedAttributeDataField classifiedAttributeDataField = (ClassifiedAttributeDataField) field;
			// A positive dependantId names the field definition whose attribute list depends on
			// this field's value.
			boolean hasDependants = classifiedAttributeDataField.classifiedField.fieldDefinition.dependantId > 0;

			// The progress dialog is kept in a field so getAttributesListener can dismiss it on
			// either outcome.
			if (hasDependants && classifiedAttributeDataField.hasValue()) {
				BeldelinRequest<List<ClassifiedAttribute>> request = new GetClassifiedAttributesRequest(getAccount(), getSiteId(), classifiedAttributeDataField);
				getAttributesListenerProgressDialog = new ProgressDialog();
				Bundle b = new Bundle();
				b.putString("Message", "Indlæser data...");
				getAttributesListenerProgressDialog.setArguments(b);
				getAttributesListenerProgressDialog.show(getSupportFragmentManager(), "Progress");
				request.execute(getAttributesListener);
			}

		}
	}

	/**
	 * Asks for the fields of the given category, for this classified, site and sales type; the
	 * listener stores them on the last node. topCategory.id is read directly, so a non-null
	 * category must be passed.
	 */
	public final void loadSelectedCategory(Category topCategory) {
		Account account = getAccount();
		BeldelinRequest<ClassifiedSelectedCategory> request =
				new GetClassifiedSelectedCategoryRequest(account, topCategory.id, mAddEditClassified.classified.id, getSiteId(), mAddEditClassified.classified.salesType);

		loadSelectedCategoryListenerProgressDialog = new ProgressDialog();
		Bundle b = new Bundle();
		b.putString("Message", "Indlæser kategoridata...");
		loadSelectedCategoryListenerProgressDialog.setArguments(b);
		loadSelectedCategoryListenerProgressDialog.show(getSupportFragmentManager(), "Progress");

		request.execute(loadSelectedCategoryListener);
	}

	@Override
	public void onRequestDelete() {
		Account account = getAccount(mSiteId);
		BeldelinRequest<String> request = new PostDeleteClassifiedRequest(account, mSiteId, mItemId);
		request.execute(postDeleteClassifiedRequestDelegate);
	}

	/**
	 * Cleared to null after dismissal in both callbacks, so dismiss is only called while a dialog
	 * is held.
	 */
	public ProgressDialog loadSelectedCategoryListenerProgressDialog = null;
	public BeldelinNetTaskDelegate<ClassifiedSelectedCategory> loadSelectedCategoryListener = new BeldelinNetTaskDelegate<ClassifiedSelectedCategory>() {
		@Override
		public void onRequestFinished(BeldelinRequest<ClassifiedSelectedCategory> request, ClassifiedSelectedCategory result) {
			if (loadSelectedCategoryListenerProgressDialog != null) {
				loadSelectedCategoryListenerProgressDialog.dismiss();
				loadSelectedCategoryListenerProgressDialog = null;
			}

			// The fetched fields go to whatever node is last when the response arrives.
			mCategoryState.last().fields = result.fields;
			populateDataFields();
		}

		@Override
		public void onRequestFailed(BeldelinRequest<ClassifiedSelectedCategory> request, Exception e) {
			if (loadSelectedCategoryListenerProgressDialog != null) {
				loadSelectedCategoryListenerProgressDialog.dismiss();
				loadSelectedCategoryListenerProgressDialog = null;
			}

			// Ensure always to reset the category field
			mCategoryState.last().selectedCategory = null;
			mAddEditClassified.classified.categoryId = 0;

			// When handleApiException returns true, this code neither rebuilds the list nor shows
			// the generic alert.
			if (!handleApiException(e)) {
				populateDataFields();
				// Unknown error, just show message to user
				AlertDialog alert = AlertDialog.newInstance("Der opstod en uventet fejl, prøv igen.");
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(alert, "ErrorDialog");
				// commitAllowingStateLoss lets the alert be added even if the response arrives
				// after the activity state has been saved.
				ft.commitAllowingStateLoss();
			}
		}
	};

	public ProgressDialog getAttributesListenerProgressDialog = null;
	public BeldelinNetTaskDelegate<List<ClassifiedAttribute>> getAttributesListener = new BeldelinNetTaskDelegate<List<ClassifiedAttribute>>() {
		@Override
		public void onRequestFinished(BeldelinRequest<List<ClassifiedAttribute>> request, List<ClassifiedAttribute> result) {
			if (getAttributesListenerProgressDialog != null) {
				getAttributesListenerProgressDialog.dismiss();
				getAttributesListenerProgressDialog = null;
			}

			// In this class only GetClassifiedAttributesRequest is run with this listener, so the
			// cast recovers the field that started the request.
			GetClassifiedAttributesRequest getAttributesRequest = (GetClassifiedAttributesRequest) request;
			ClassifiedDataField preDataField = getAttributesRequest.dataField;
			ClassifiedCategoryStateNode node = mCategoryState.last();
			int dependantId = preDataField.classifiedField.fieldDefinition.dependantId;
			ClassifiedField foundField = null;

			// Each top-level field is checked inside its group first (presentation type 6), then
			// by its own id, and the first match stops the search. Example: dependantId 7 found in
			// a group breaks the inner loop and then the outer loop.
			for (ClassifiedField classifiedField : node.fields) {
				// Presentation type 6 is a group of fields
				if (classifiedField.fieldDefinition.presentationType.type == 6) {
					for (ClassifiedField groupField : classifiedField.groupFields) {
						if (groupField.fieldDefinition.id == dependantId) {
							foundField = groupField;
							break;
						}
					}
					if (foundField != null) {
						break;
					}
				}

				if (classifiedField.fieldDefinition.id == dependantId) {
					foundField = classifiedField;
					break;
				}
			}

			// If no field has the dependant id, nothing changes, but the list is still rebuilt.
			if (foundField != null) {
				foundField.fieldDefinition.attributes = result;
			}
			populateDataFields();
		}

		@Override
		public void onRequestFailed(BeldelinRequest<List<ClassifiedAttribute>> request, Exception e) {
			if (getAttributesListenerProgressDialog != null) {
				getAttributesListenerProgressDialog.dismiss();
				getAttributesListenerProgressDialog = null;
			}

			GetClassifiedAttributesRequest getAttributesRequest = (GetClassifiedAttributesRequest) request;
			ClassifiedDataField preDataField = getAttributesRequest.dataField;

			// Ensure always to reset value field
			preDataField.classifiedField.value = "";
			populateDataFields();

			if (!handleApiException(e)) {
				// Unknown error, just show message to user
				AlertDialog alert = AlertDialog.newInstance("Der opstod en uventet fejl, prøv igen");
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(alert, "ErrorDialog");
				ft.commitAllowingStateLoss();
			}
		}
	};

	/**
	 * Fields are always added in this order: pictures, sales type, one field per category node,
	 * the chosen category's own fields, description, price unless sales type is 3, phone, zip
	 * code, comments, and partner share when enabled.
	 */
	public void populateDataFields() {
		List<DataField> fields = new ArrayList<DataField>();

		fields.add(new PictureDataField("Billeder", -1, false, mAddEditClassified.pictures, 0,
				mAddEditClassified.maxAllowedPictures, new ImageType(3), mAddEditClassified.classified.id, mSiteId));
		fields.add(new CategoryDataField("Annoncetype", 3, true, mSiteId, mAddEditClassified.salesTypesCategories, mAddEditClassified.classified.salesType));

		// In edit mode the chain is built from the stored categoryId and the method returns before
		// setDataFields. The list appears when loadSelectedCategoryListener calls this method
		// again, and because mCategoryState is then set, this branch is not taken a second time.
		if (mCategoryState == null) {
			if (mMode == ContentMode.Edit) {
				mCategoryState = new ClassifiedCategoryStateNode(mAddEditClassified.classified.categoryId, mAddEditClassified.categories);
				loadSelectedCategory(mCategoryState.last().selectedCategory);
				return;
			} else {
				mCategoryState = new ClassifiedCategoryStateNode(null, mAddEditClassified.categories);
			}
		}

		int idx = 0;
		ClassifiedCategoryStateNode node = mCategoryState;
		// The do-while gives the head node a field even when the chain has one node; only the
		// first node is titled as a top-level category.
		do {
			String title = idx > 0 ? "Underkategori" : "Kategori";
			fields.add(new CategoryDataField(title, 4, true, mSiteId, node, mMode == ContentMode.Edit));
			idx++;
		} while ((node = node.next) != null);

		ClassifiedCategoryStateNode n = mCategoryState.last();

		// If a category is selected, render all the fields!
		if (n.fields != null && n.fields.size() > 0) {
			fields.addAll(Helper.getDataFieldsForClassifiedFields(n.fields, getSiteId()));
		}

		fields.add(new StringDataField("Beskrivelse", 2, true, mAddEditClassified.classified.description, mSiteId, true));

		// For sales type 3 no price field is shown, and the stored price keeps its last value.
		if (mAddEditClassified.classified.salesType != 3) {
			fields.add(new NumberDataField("Pris", 8, false, mAddEditClassified.classified.price, mSiteId, true));
		}

		fields.add(new StringDataField("Telefonnr", 10, false, mAddEditClassified.classified.phone, mSiteId, false, true));
		fields.add(new NumberDataField("Postnummer", 9, true, mAddEditClassified.classified.zipCode, mSiteId, false));
		fields.add(new BooleanDataField("Tillad kommentarer", 11, false, mSiteId, mAddEditClassified.classified.allowComments));

		// The checkbox label comes from the site setting, and tag 12 writes the user's choice back
		// to partnerShare.
		SiteSetting setting = getSiteSetting();
		if (setting.partnerShareEnabled) {
			// The checkbox shows the stored value, which starts checked for new classifieds.
			boolean partnerShare = mAddEditClassified.classified.partnerShare;
			fields.add(new BooleanDataField(setting.partnerShareText, 12, false, mSiteId, partnerShare));
		}

		setDataFields(fields);
	}

	/**
	 * Confirmation message shown before submitting; mentions a just completed VIP purchase once.
	 */
	@Override
	public String getSubmitConfirmationMessage() {
		String message;
		// The flag is cleared here, so a later confirmation shows the plain message.
		if (mJustBoughtVip) {
			message = "Du er nu VIP.\nOpret annonce?";
			mJustBoughtVip = false;
		} else {
			message = "Opret annonce?";
		}
		return message;
	}

	/**
	 * On success, a creation or an extended edit is tracked, while a plain edit is not. The VIP
	 * screen then opens for the returned id, and forceFinish closes the form.
	 */
	public BeldelinNetTaskDelegate<EditClassified> postEditClassifiedRequestDelegate = new BeldelinNetTaskDelegate<EditClassified>() {
		@Override
		public void onRequestFinished(BeldelinRequest<EditClassified> request, EditClassified result) {
			if (mMode == ContentMode.Create) {
				trackEvent("Oprettet content", "Annonce", "");
			} else if (mMode == ContentMode.Edit && mExtendAction) {
				trackEvent("Oprettet content", "Genindryk annonce", "");
			}

			Intent intent = new Intent(AddClassifiedActivity.this, ClassifiedVipActivity.class);
			intent.putExtra("SiteId", mSiteId);
			intent.putExtra("ItemId", result.id);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_transition_slideup, R.anim.activity_transition_donothing);
			forceFinish();
		}

		@Override
		public void onRequestFailed(BeldelinRequest<EditClassified> request, Exception e) {
			handleApiException(e);
		}
	};

	/**
	 * A successful delete leaves the form by going to the stream; a failure goes to the shared API
	 * error handling.
	 */
	public BeldelinNetTaskDelegate<String> postDeleteClassifiedRequestDelegate = new BeldelinNetTaskDelegate<String>() {
		@Override
		public void onRequestFinished(BeldelinRequest<String> request, String result) {
			goToStream();
		}

		@Override
		public void onRequestFailed(BeldelinRequest<String> request, Exception e) {
			handleApiException(e);
		}
	};

	@Override
	public void validateAndSubmit() {
		// Make sure user is VIP
		Account account = getAccount(getSiteId());
		SiteSetting siteSetting = getSiteSetting();

		// If the site has VIP and the user is not VIP, the user is first asked to buy VIP
		if (siteSetting.siteHasVip && account.status < 2) {
			BuyVipSubscriptionDialog.ConfirmDialogListener confimDialogCloseListener = new BuyVipSubscriptionDialog.ConfirmDialogListener() {
				@Override
				public void confirmDialogClosed(boolean buyVip) {
					if (buyVip) {
						int siteId = mSiteId;
						Intent intent = new Intent(AddClassifiedActivity.this, VipSubscriptionActivity.class);
						intent.putExtra("SiteId", siteId);
						intent.putExtra("BuyMode", true);
						// Code 5 ties the result back to onActivityResult, which restarts
						// submission after a purchase.
						startActivityForResult(intent, 5);
					}
				}
			};

			BuyVipSubscriptionDialog alert = new BuyVipSubscriptionDialog();
			Bundle args = new Bundle();
			args.putInt("StringMessageResId", R.string.dialog_buyvipsubscription_classified);
			alert.setArguments(args);
			// The close listener is set on the instance rather than in the arguments bundle.
			alert.onClickListener = confimDialogCloseListener;
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(alert, "buyvip");
			ft.commitAllowingStateLoss();
		} else {
			super.validateAndSubmit();
		}
	}

	@Override
	public void submit() {
		// Only the deepest node's fields are posted along with the classified and its pictures.
		List<ClassifiedField> fields = mCategoryState.last().fields;
		BeldelinRequest<EditClassified> request = new PostEditClassifiedRequest(getAccount(mSiteId), mSiteId, mAddEditClassified.classified, mAddEditClassified.pictures, fields);
		request.execute(postEditClassifiedRequestDelegate);
	}
}
