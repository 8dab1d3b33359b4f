/*
 * Builds a referral dialog from the arguments packed by newInstance: a formatted message with the
 * user's invite code and referral count, an optional upper-cased field for another user's code,
 * and copy and confirm buttons. Button clicks are forwarded to a ReferralListener supplied through
 * setListener.
 */
package eu.mirinix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.moneymaker.R;

import java.util.Locale;

public class ReferralDialogFragment extends DialogFragment {

    /**
     * The three argument keys must match those read in onCreateDialog; arguments survive fragment
     * recreation, unlike the listener.
     */
    public static ReferralDialogFragment newInstance(String code, int referrals, boolean canReferrer) {
        ReferralDialogFragment fragment = new ReferralDialogFragment();
        Bundle args = new Bundle();
        args.putString("extra_invite_code", code);
        args.putInt("extra_referrals", referrals);
        args.putBoolean("extra_can_referrer", canReferrer);
        fragment.setArguments(args);
        return fragment;
    }

    public interface ReferralListener {
        void onCopyCode();

        void onConfirm(String referrer);
    }

    /**
     * Not stored with the arguments, so after the system recreates the fragment it stays null
     * until setListener is called again, and the null checks then make both buttons do nothing.
     */
    private ReferralListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String code = getArguments().getString("extra_invite_code");
        int referrals = getArguments().getInt("extra_referrals");
        boolean canReferrer = getArguments().getBoolean("extra_can_referrer");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Back presses and outside touches do not dismiss it, so the user leaves only through a
        // button.
        builder.setCancelable(false);
        builder.setTitle(R.string.referral_dialog_title);

        // The string resource receives the code as its first argument and the count as its second;
        // Locale.US keeps the number's digits the same whatever the device locale.
        String message = String.format(Locale.US, getString(R.string.referral_dialog_message), code, referrals);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_reward, null);
        TextView textMessage = (TextView) view.findViewById(R.id.message);
        textMessage.setText(message);
        EditText inviteCodeView = (EditText) view.findViewById(R.id.payment_details);
        inviteCodeView.setInputType(InputType.TYPE_CLASS_TEXT);
        inviteCodeView.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        inviteCodeView.setHint("Other user invite code");
        // Hidden when the user may not name a referrer; onConfirm still receives the field's text,
        // which the user then had no way to type into.
        inviteCodeView.setVisibility(canReferrer ? View.VISIBLE : View.GONE);
        builder.setView(view);

        builder.setNeutralButton(getString(R.string.referral_button_copy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCopyCode();
                }
            }
        });

        builder.setPositiveButton(canReferrer ? getString(R.string.referral_button_ok) : "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirm(inviteCodeView.getText().toString());
                }
            }
        });

        return builder.create();
    }

    public void setListener(ReferralListener listener) {
        this.listener = listener;
    }
}
