/*
 * Shows a form built from the current offers' required information and sends the answers with a
 * fresh offers request. onCreate makes one input per requirement, in the same order, and keeps it
 * in inputs, so submit can pair each requirement with its input by index. submit stores the
 * answers in DraraTixHelper, asks for offers with the request type "inventoryCheck", and finishes
 * with the entered result whatever that request returns.
 */
package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.ImageWrapper;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.api.data.Requirement;
import com.draratix.android.sdk.api.data.UserInfoForm;
import com.draratix.android.sdk.api.data.Value;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.SizeConstraint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Asks the user for the information the ad server requires (a date, or one of a set of values,
 * per requirement). Submit sends the answers with a new offers request and returns 3 once it is
 * answered; back returns 4.
 */
public class DraraTixRequiredInformationActivity extends Activity {

    /**
     * Index i here belongs to requirement i; submit depends on both lists keeping the same order.
     */
    private final List<View> inputs = new ArrayList<>();
    private List<Requirement> requirements;

    /**
     * Fetches the form's images ahead of the screen.
     */
    public static void preloadRequiredImages(OffersAvailableResponse offers, Context context) {
        // Without a user info form there are no images to fetch.
        if (offers.getUiComponents() == null || offers.getUiComponents().getUserInfoForm() == null) {
            return;
        }
        UserInfoForm form = offers.getUiComponents().getUserInfoForm();
        // The image sizes are picked against the display width, matching what the form will later
        // show.
        SizeConstraint width = SizeConstraint.forWidth(DraraTixViewUtilities.displayWidth(context));
        for (List<ImageWrapper> images : Arrays.asList(form.getBackground_image(), form.getSubmit_button_image(),
                form.getFooter_image(), form.getTitle_background_image(), form.getTitle_transition_image())) {
            if (images != null) {
                // The null listener means the images are only fetched; nothing here uses the
                // result.
                DraraTixViewUtilities.fetchAppropriateImageForSize(images, width, null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OffersAvailableResponse offers = DependencyHolder.getInstance().offerHolder.getCurrentOffers();
        // Missing offers or requirements give an empty list, so the form shows only its title (if
        // any) and the submit button.
        requirements = offers == null || offers.getRequiredInformation() == null
                ? new ArrayList<Requirement>() : offers.getRequiredInformation();
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        UserInfoForm style = offers == null || offers.getUiComponents() == null ? null : offers.getUiComponents().getUserInfoForm();
        if (style != null && style.getBackground_color() != null) {
            form.setBackgroundColor(DraraTixViewUtilities.getColor(style.getBackground_alpha(), style.getBackground_color()));
        }
        if (style != null && style.getTitle() != null) {
            TextView title = new TextView(this);
            title.setText(style.getTitle());
            if (style.getTitle_color() != null) {
                title.setTextColor(DraraTixViewUtilities.getColor(1.0F, style.getTitle_color()));
            }
            title.setTextSize(style.getTitle_size());
            form.addView(title);
        }
        for (Requirement requirement : requirements) {
            TextView label = new TextView(this);
            label.setText(requirement.getTitle());
            form.addView(label);
            View input;
            // A spinner is used only for a SingleSelectSet that has values; any other requirement,
            // including a SingleSelectSet with no values, gets a text field hinted as a date.
            if (requirement.getType() == Requirement.Type.SingleSelectSet && requirement.getValues() != null) {
                // Labels are added in the same order as the values, so a spinner position also
                // indexes requirement.getValues().
                List<String> labels = new ArrayList<>();
                for (Value value : requirement.getValues()) {
                    labels.add(value.getLabel());
                }
                Spinner spinner = new Spinner(this);
                spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels));
                input = spinner;
            } else {
                EditText date = new EditText(this);
                date.setHint("yyyy-MM-dd");
                input = date;
            }
            inputs.add(input);
            form.addView(input);
        }
        Button submit = new Button(this);
        submit.setText("Submit");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        form.addView(submit);
        setContentView(form);
    }

    private void submit() {
        HashMap<String, String> answers = new HashMap<>();
        for (int i = 0; i < requirements.size(); i++) {
            Requirement requirement = requirements.get(i);
            View input = inputs.get(i);
            if (input instanceof Spinner) {
                // The selected position maps back to its Value, and the server gets that value's
                // value, not the label the user saw.
                answers.put(requirement.getName(), requirement.getValues().get(((Spinner) input).getSelectedItemPosition()).getValue());
            } else {
                // The text is sent exactly as typed; nothing checks it against the date hint.
                answers.put(requirement.getName(), ((EditText) input).getText().toString());
            }
        }
        // The answers are stored before the request below is made.
        DraraTixHelper.getInstance().setRequiredInformation(answers);
        // The answers go out with a new request; its answer is what the next screen shows.
        DependencyHolder.getInstance().offerHolder.requestOffers(new OnOffersAvailableBaseImpl() {
            @Override
            public void onOffersAvailable(OffersAvailableResponse response) {
                entered();
            }

            @Override
            public void onNoOffersAvailable(OffersAvailableResponse response) {
                entered();
            }

            @Override
            public void onError(int code, Exception exception) {
                // An error also ends the screen, so the form never stays open waiting for a
                // request that failed.
                entered();
            }
        }, "inventoryCheck");
    }

    private void entered() {
        setResult(DraraTixHelper.REQUIRED_INFO_ENTERED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back sends no answers and only returns the back-press result.
        setResult(DraraTixHelper.REQUIRED_INFO_BACK_PRESS);
        finish();
    }
}
