/*
 * Offers three ways to reach a classified ad's owner: private message, phone call and SMS.
 * onDataReady casts its data to ClassifiedVip and checks whether the phone field holds anything
 * but whitespace. From that it picks black or grey icons for the call and SMS buttons and enables
 * or disables them; the private message button is left as it is. onClick reads the same classified
 * from mData and sends each button to login, to a tel: or sms: intent, or to a short toast.
 */
package dk.beldelin.app.fragments.vip;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import dk.beldelin.app.R;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.fragments.BaseVipFragment;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.vip.ClassifiedVip;

public class VipContactFragment extends BaseVipFragment implements View.OnClickListener {
    public Button buttonPrivateMessage;
    public Button buttonCall;
    public Button buttonSms;

    public VipContactFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_contact, container, false);

        buttonPrivateMessage = (Button) view.findViewById(R.id.buttonPrivateMessage);
        buttonCall = (Button) view.findViewById(R.id.buttonCall);
        buttonSms = (Button) view.findViewById(R.id.buttonSms);

        buttonPrivateMessage.setOnClickListener(this);
        buttonCall.setOnClickListener(this);
        buttonSms.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDataReady(Object data) {
        ClassifiedVip classified = (ClassifiedVip) data;
        // This one flag drives both icons and both enabled states, so the call and SMS buttons
        // always agree with each other.
        boolean showButtons = !(Helper.isNullOrWhitespace(classified.classified.phone));

        // Load resources used later
        Resources resources = BeldelinApplication.instance.getResources();
        Bitmap tempBitmap;
        BitmapDrawable bitmapDrawable;

        // Call button
        if (showButtons)
            tempBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_call_black_24dp);
        else
            tempBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_call_grey600_24dp);
        // The decoded bitmap is wrapped for the button and set as its top drawable at its natural
        // size.
        bitmapDrawable = new BitmapDrawable(resources, tempBitmap);
        buttonCall.setCompoundDrawablesWithIntrinsicBounds(null, bitmapDrawable, null, null);
        buttonCall.setEnabled(showButtons);

        // SMS button
        if (showButtons)
            tempBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_textsms_black_24dp);

        else
            tempBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_textsms_grey600_24dp);
        bitmapDrawable = new BitmapDrawable(resources, tempBitmap);
        buttonSms.setCompoundDrawablesWithIntrinsicBounds(null, bitmapDrawable, null, null);
        buttonSms.setEnabled(showButtons);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        ClassifiedVip classifiedVip = (ClassifiedVip) mData;

        // Taps that come before any data has been stored do nothing, since every branch below
        // needs the classified.
        if (classifiedVip == null)
            return;

        switch (id) {
            case R.id.buttonPrivateMessage:
                // Messaging needs a logged-in account on this site; otherwise the login screen is
                // requested instead of the message screen being opened.
                if (isLoggedIn(mSiteId))
                    Helper.StartSendPrivateMessageActivity(getActivity(), classifiedVip.classified.owner, mSiteId);
                else
                    requestLoginActivity(mSiteId);
                break;
            case R.id.buttonCall:
                // The phone is checked again here even though onDataReady disables the button when
                // there is none, and a toast tells the user when the number is missing.
                if (!Helper.isNullOrWhitespace(classifiedVip.classified.phone)) {
                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    // The phone string is appended to the scheme as it stands and parsed as a URI;
                    // ACTION_VIEW hands it to whichever app handles tel: links.
                    callIntent.setData(Uri.parse("tel:" + classifiedVip.classified.phone));
                    // A device with no app for it, such as a tablet, leaves the call and SMS taps
                    // unanswered.
                    try {
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException ignore) {
                    }
                } else
                    Toast.makeText(getActivity(), getStringSafe(R.string.vip_contact_nophone), Toast.LENGTH_SHORT).show();
                break;
            case R.id.buttonSms:
                if (!Helper.isNullOrWhitespace(classifiedVip.classified.phone)) {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    // Same pattern as the call button, but with the sms: scheme; a missing handler
                    // is ignored in the same way.
                    smsIntent.setData(Uri.parse("sms:" + classifiedVip.classified.phone));
                    try {
                        startActivity(smsIntent);
                    } catch (ActivityNotFoundException ignore) {
                    }
                } else
                    Toast.makeText(getActivity(), getStringSafe(R.string.vip_contact_nophone), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
