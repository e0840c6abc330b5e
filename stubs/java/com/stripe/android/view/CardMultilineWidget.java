// Stand-in for the Stripe Android SDK (a billing service; no served version has the API this app
// was written for). Only what the app calls: a plain card form for layouts to hold.
package com.stripe.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.stripe.android.model.Card;

import java.util.Calendar;

/**
 * A card form with one field each for the number, the expiry date (MM/YY) and the CVC, in that
 * order. A field that becomes complete is reported to the listener and the focus moves on.
 * getCard() gives a card only while all three fields are valid: 16 digits that pass the Luhn
 * check, a month of this year or later, and 3 or 4 CVC digits.
 */
public class CardMultilineWidget extends LinearLayout {
    private static final String FOCUS_CARD = "card_number";
    private static final String FOCUS_EXPIRY = "expiry_date";
    private static final String FOCUS_CVC = "cvc";

    private final EditText numberEditText;
    private final EditText expiryEditText;
    private final EditText cvcEditText;
    private CardInputListener cardInputListener;

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        numberEditText = addField("Card number", InputType.TYPE_CLASS_NUMBER, FOCUS_CARD);
        expiryEditText = addField("MM/YY", InputType.TYPE_CLASS_DATETIME, FOCUS_EXPIRY);
        cvcEditText = addField("CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, FOCUS_CVC);
    }

    public void setCardInputListener(@Nullable CardInputListener listener) {
        this.cardInputListener = listener;
    }

    /**
     * This form has no postal code field, so there is nothing to show or hide.
     */
    public void setShouldShowPostalCode(boolean shouldShowPostalCode) {
    }

    /**
     * Returns null unless all three fields are valid.
     */
    @Nullable
    public Card getCard() {
        String number = getNumber();
        int[] expiry = getExpiry();
        String cvc = getCvc();
        if (number == null || expiry == null || cvc == null)
            return null;

        return new Card(number, expiry[0], expiry[1], cvc);
    }

    private EditText addField(String hint, int inputType, String focusField) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        // Dark on the light card panel, whatever the app theme's text colours.
        field.setTextColor(Color.DKGRAY);
        field.setHintTextColor(Color.GRAY);
        field.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && cardInputListener != null)
                cardInputListener.onFocusChange(focusField);
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onFieldChanged(field);
            }
        });
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    private void onFieldChanged(EditText field) {
        if (field == numberEditText && getNumber() != null) {
            if (cardInputListener != null)
                cardInputListener.onCardComplete();
            expiryEditText.requestFocus();
        } else if (field == expiryEditText && getExpiry() != null) {
            if (cardInputListener != null)
                cardInputListener.onExpirationComplete();
            cvcEditText.requestFocus();
        } else if (field == cvcEditText && getCvc() != null) {
            if (cardInputListener != null)
                cardInputListener.onCvcComplete();
        }
    }

    /**
     * The number without spaces, or null unless it is 16 digits that pass the Luhn check.
     */
    @Nullable
    private String getNumber() {
        String number = numberEditText.getText().toString().replaceAll("\\s", "");
        if (!number.matches("\\d{16}"))
            return null;

        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9)
                    digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0 ? number : null;
    }

    /**
     * {month, four-digit year} from MM/YY (the slash may be left out), or null unless the month
     * is valid and not yet past.
     */
    @Nullable
    private int[] getExpiry() {
        String digits = expiryEditText.getText().toString().replaceAll("[\\s/]", "");
        if (!digits.matches("\\d{4}"))
            return null;

        int month = Integer.parseInt(digits.substring(0, 2));
        int year = 2000 + Integer.parseInt(digits.substring(2));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (month < 1 || month > 12 || year < thisYear || (year == thisYear && month < thisMonth))
            return null;

        return new int[]{month, year};
    }

    @Nullable
    private String getCvc() {
        String cvc = cvcEditText.getText().toString().trim();
        return cvc.matches("\\d{3,4}") ? cvc : null;
    }
}
