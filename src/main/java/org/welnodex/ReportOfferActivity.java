/*
 * Lets the user report a broken offer, at most once per package name. start passes the offer as a
 * parcelable extra, and onCreate closes the screen at once if the extra is missing or
 * ReportedOffersStore already lists the package. submitReport checks the chosen issue and, for
 * "other", the comment. sendReport then signs and posts the request, and handleReportResponse
 * records a success in the store before showing a result dialog. On error, that dialog's retry
 * runs the whole submission again from the current form state.
 */
package org.welnodex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.welnodex.api.BaseResponse;
import org.welnodex.api.OfferReportRequest;

/**
 * Report broken offer
 */

public class ReportOfferActivity extends AppCompatActivity {

    /**
     * Read once in onCreate. The report sends its id, while the already-reported check and the
     * store use its package name.
     */
    private PromoteApp offer;
    private RadioGroup issuesGroup;
    private TextInputLayout commentLayout;
    private TextInputEditText commentInput;

    /**
     * The "extra_offer" key must match the one onCreate reads.
     */
    public static void start(Context context, PromoteApp offer) {
        Intent starter = new Intent(context, ReportOfferActivity.class);
        starter.putExtra("extra_offer", offer);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_offer);

        // A missing extra is logged and the screen ends before any view is bound.
        offer = getIntent().getParcelableExtra("extra_offer");
        if (offer == null) {
            AppLog.log("ReportOfferActivity", "Failed to get offer from extras");
            finish();
            return;
        } else if (ReportedOffersStore.isReported(this, offer.getPackageName())) {
            Toast.makeText(this, R.string.welnodex_report_offer_already_reported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        issuesGroup = (RadioGroup) findViewById(R.id.radio_issues);
        // The listener is attached before commentLayout and commentInput are looked up. It only
        // runs on a later check change, by which time both are bound.
        issuesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The comment box shows only for "other". INVISIBLE keeps its layout space, so the
                // form does not shift, and any change of option clears the comment.
                commentLayout.setVisibility(checkedId == R.id.btn_other_issue ? View.VISIBLE : View.INVISIBLE);
                commentInput.setText("");
            }
        });
        commentLayout = (TextInputLayout) findViewById(R.id.input_comment);
        commentInput = (TextInputEditText) findViewById(R.id.edit_comment);

        TextView txtQuestion = (TextView) findViewById(R.id.txt_question);
        // title comes from the server, so it is escaped before being embedded in HTML
        String offerTitle = "<b>" + TextUtils.htmlEncode(String.valueOf(offer.getTitle())) + "</b>";
        // String.valueOf above turns a null title into the text "null" instead of throwing. The
        // bold title is the question string's format argument, and fromHtml renders the tags.
        txtQuestion.setText(Html.fromHtml(getString(R.string.welnodex_report_offer_question, offerTitle)));
    }

    /**
     * Delegates to submitReport, which the retry button in showResultDialog also calls.
     */
    public void onReportClick(View view) {
        submitReport();
    }

    public void onCancelClick(View view) {
        finish();
    }

    /**
     * Maps the checked radio id to the server's issue code; for example, the market button sends
     * "market_not_found". With no option checked it shows a toast and stops. Options other than
     * "other" send an empty comment, not null.
     */
    private void submitReport() {
        String issue = null;
        int checkedRadioBtnId = issuesGroup.getCheckedRadioButtonId();
        if (checkedRadioBtnId == R.id.btn_country_issue) {
            issue = "country";
        } else if (checkedRadioBtnId == R.id.btn_device_issue) {
            issue = "device";
        } else if (checkedRadioBtnId == R.id.btn_market_issue) {
            issue = "market_not_found";
        } else if (checkedRadioBtnId == R.id.btn_other_issue) {
            issue = "other";
        } else {
            Toast.makeText(this, R.string.welnodex_report_offer_option_required, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        String comment = "";
        if ("other".equals(issue)) {
            // Whitespace-only text passes, because isEmpty rejects only null or zero length.
            comment = commentInput.getText().toString();
            if (TextUtils.isEmpty(comment)) {
                Toast.makeText(this, R.string.welnodex_report_offer_comment_required, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }
        sendReport(issue, comment);
    }

    /**
     * The progress dialog is not cancelable, so the user waits until handleReportResponse
     * dismisses it.
     */
    private void sendReport(String issue, String comment) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.welnodex_report_offer_processing));
        progressDialog.show();

        // The device id, nonce, content type and fixed user agent are combined into a payload and
        // hashed. The digest is then signed for the device id, and only the signature and nonce go
        // with the request.
        final String userId = DeviceInfo.getDeviceId(getApplicationContext());
        String contentType = "application/json; charset=UTF-8";
        // A fresh nonce is made on every call, so a retry is signed anew.
        String nonce = RequestSigner.nonce();
        String userAgent = "android";
        String dataToHash = RequestSigner.buildPayload(userId, nonce, contentType, userAgent);
        String digest = RequestSigner.hashPayload(dataToHash);
        String signature = RequestSigner.signRequest(userId, digest);

        // enqueue runs asynchronously, and both callbacks share handleReportResponse, which
        // decides success from the response's own flag.
        ApiClient.getInstance(getApplicationContext())
                .getOfferService()
                .reportOffer(signature, nonce, new OfferReportRequest(offer.getId(), issue, comment))
                .enqueue(new ApiCallback<BaseResponse>() {
                    @Override
                    void onSuccess(BaseResponse response) {
                        handleReportResponse(response, progressDialog);
                    }

                    @Override
                    void onError(BaseResponse response, int errorCode) {
                        handleReportResponse(response, progressDialog);
                    }
                });
    }

    /**
     * The store is updated before the dialog, so a later start of this screen for the same package
     * exits early. The isShowing check avoids dismissing a dialog that is already gone.
     */
    private void handleReportResponse(BaseResponse response, ProgressDialog progressDialog) {
        if (response.isSuccessfull()) {
            ReportedOffersStore.markReported(getApplicationContext(), offer.getPackageName());
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showResultDialog(response.getMessage(), !response.isSuccessfull());
    }

    /**
     * Neither variant can be dismissed by back or an outside tap. On error, Cancel only closes the
     * dialog and leaves the form open for editing, while try again reruns submitReport with the
     * current selection. Success offers only OK, which finishes the activity.
     */
    private void showResultDialog(String message, boolean isError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        if (isError) {
            builder.setNegativeButton(R.string.welnodex_cancel_button, null);
            builder.setPositiveButton(R.string.welnodex_try_again_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitReport();
                }
            });
        } else {
            builder.setPositiveButton(R.string.welnodex_ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        builder.create()
                .show();
    }
}
