/*
 * Drives a two-page birth-date form inside the activity's existing layout. The input page has
 * year, month and day fields plus tap-to-pick overlays, and the confirmation page shows the
 * entered date as text. Every text change or picker tap recomputes currentYearAndMonthAndDay
 * through getCurrentBirthdate, which also tints the continue button green or gray. Continue moves
 * from input to confirmation only when that value is non-null; on confirmation it reports the date
 * through ResultCallback. The constructor looks up views by id, so the content view must already
 * be set, and start must run before any button is used.
 */
package net.selvalix.common.agegateactivity;

import android.app.Activity;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dancingsquirrel.elf.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.selvalix.common.StringFormatUtils;
import net.selvalix.common.VU;
import net.selvalix.elf.menuactivity.Qt;

public class AgeGateUiBoss {

    private final Activity activity;

    /**
     * Set only by showPage. The button and back handlers branch on it.
     */
    private Page currentPage;
    private EditText yearEditTextView;
    private EditText monthEditTextView;
    /**
     * The latest valid date built from the fields, or null while the input is incomplete or
     * invalid. It decides the continue button colour and whether Continue may leave the input
     * page.
     */
    private YearAndMonthAndDay currentYearAndMonthAndDay;
    private EditText dayEditTextView;
    private ResultCallback resultCallback;
    /**
     * Non-null while a picker overlay is open. Further open requests are ignored until it is
     * cleared.
     */
    private Overlay currentOverlayDialog;
    private final View overlayContainer;

    private final View overlayDayPickingLayout;
    private final View overlayMonthPickingLayout;
    /**
     * Used only for highlighting. The day value itself is always parsed from dayEditTextView.
     */
    private Day selectedDay;
    /**
     * The month is taken from this field, never parsed from monthEditTextView, which only shows
     * the translated name. A null value means no date can be formed.
     */
    private Month selectedMonth;
    private final SimpleDateFormat simpleDateFormat;
    private View yearTextView;
    private final TextView titleTextView;
    private final TextView cancelButton;
    private final TextView continueButton;
    private final View footerContainer;
    private TextView confirmationTextView;
    private final View questionMarkImageView;
    private final TextView overlayTitleTextView;
    private final InputMethodManager inputMethodManager;

    public void start(YearAndMonthAndDay yamFromSettings) {
        if (yamFromSettings != null) {
            // loadYearAndMonth sets selectedMonth and then the three texts. Each setText fires a
            // watcher that recomputes the date, so currentYearAndMonthAndDay is ready before the
            // confirmation page formats it.
            loadYearAndMonth(yamFromSettings);
            showPage(Page.CONFIRMATION);
        } else {
            showPage(Page.INPUT);
        }
    }

    private void loadYearAndMonth(YearAndMonthAndDay yam) {
        selectedMonth = yam.month;
        monthEditTextView.setText(yam.month.getTranslatedString());
        yearEditTextView.setText(String.valueOf(yam.year));
        dayEditTextView.setText(String.valueOf(yam.day));
    }

    public AgeGateUiBoss(
            Activity activity,
            ResultCallback resultCallback) {
        this.activity = activity;
        // Nice "parsable" ISO 8601 date format
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Not lenient, we want to be able to filter invalid dates like "1985-02-30"
        simpleDateFormat.setLenient(false);
        // All three fields use the same kind of watcher: any edit recomputes the date and
        // recolours the continue button.
        yearEditTextView = activity.findViewById(R.id.yearEditTextView);
        yearEditTextView.setEnabled(true);
        yearEditTextView.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateYearAndMonth();
            }});
        monthEditTextView = activity.findViewById(R.id.monthEditTextView);
        monthEditTextView.setEnabled(true);
        monthEditTextView.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateYearAndMonth();
            }});
        // Tapping the month or day field opens the matching picker overlay. The year field has no
        // picker.
        monthEditTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOverlayDialog(Overlay.MONTH);
            }});

        dayEditTextView = activity.findViewById(R.id.dayEditTextView);
        dayEditTextView.setEnabled(true);
        dayEditTextView.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateYearAndMonth();
            }});
        dayEditTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOverlayDialog(Overlay.DAY);
            }});

        yearTextView = activity.findViewById(R.id.yearTextView);
        yearTextView.setEnabled(true);

        titleTextView = activity.findViewById(R.id.titleTextView);
        cancelButton = activity.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCancelButtonClicked();
            }});
        continueButton = activity.findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onContinueButtonClicked();
            }});
        footerContainer = activity.findViewById(R.id.footerLayout);
        // Set the footer to the dialog button height
        ViewGroup.LayoutParams lp = footerContainer.getLayoutParams();
        lp.height = activity.getResources().getDimensionPixelSize(R.dimen.agegate__dialog_buttons__height);
        footerContainer.setLayoutParams(lp);
        confirmationTextView = activity.findViewById(R.id.confirmationTextView);
        questionMarkImageView = activity.findViewById(R.id.questionMarkImageView);
        questionMarkImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onQuestionMarkClicked();
            }});
        this.resultCallback = resultCallback;
        overlayContainer = activity.findViewById(R.id.overlayContainer);
        overlayTitleTextView = activity.findViewById(R.id.overlayTitleTextView);
        overlayDayPickingLayout = activity.findViewById(R.id.overlayDayPickingLayout);
        overlayMonthPickingLayout = activity.findViewById(R.id.overlayMonthPickingLayout);
        // Picker buttons are looked up by the resource ids stored in the Day and Month enums, so
        // each constant needs a matching view in the layout.
        wireUpMonthButtons();
        wireUpDayButtons();
        inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
    }


    /**
     * Opens a picker only when none is open. It hides the keyboard, shows the container with both
     * picker layouts hidden, then reveals just the requested one.
     */
    private void showOverlayDialog(Overlay overlayDialog) {
        if (currentOverlayDialog == null) {
            hideSoftwareKeyboard();
            VU.show(overlayContainer);
            VU.gone(overlayDayPickingLayout);
            VU.gone(overlayMonthPickingLayout);
            // An empty listener on the container keeps taps from reaching the form behind it.
            overlayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // block click propagation to background layers
                }
            });
            View pickerOverlayTop = overlayContainer.findViewById(R.id.pickerOverlayTop);
            // Tapping the top area closes the overlay with the same effect as hideOverlay. Picking
            // a value does not close it.
            pickerOverlayTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayContainer.setVisibility(View.GONE);
                    currentOverlayDialog = null;
                }
            });
            switch (overlayDialog) {
            default:
                break;
            case DAY:
                overlayTitleTextView.setText(R.string.agegate__overlay__pick_day);
                VU.show(overlayDayPickingLayout);
                break;
            case MONTH:
                overlayTitleTextView.setText(R.string.agegate__overlay__pick_month);
                VU.show(overlayMonthPickingLayout);
                break;
            }
            currentOverlayDialog = overlayDialog;

        }
    }

    private void onQuestionMarkClicked() {
        Qt.alert(activity, R.string.agegate__more_info__text);
    }

    private void onContinueButtonClicked() {
        switch (currentPage) {
        default:
            break;
        case INPUT:
            checkAndMaybeSwitchToConfirmationPage();
            break;
        case CONFIRMATION:
            confirmAndFinish();
            break;
        }
    }

    private void confirmAndFinish() {
        // The date is rebuilt from the fields here rather than reusing currentYearAndMonthAndDay.
        // The fields cannot change while the confirmation page is shown, so both give the same
        // date.
        resultCallback.onFinished(getCurrentBirthdate());
    }

    private void checkAndMaybeSwitchToConfirmationPage() {
        if (currentYearAndMonthAndDay != null) {
            showPage(Page.CONFIRMATION);
        } else {
            Qt.alert(activity, R.string.agegate__alert__please_enter_correct_data);
        }
    }

    private void abortAgeGate() {
        // The whole screen is hidden before the callback runs, so nothing of the form remains
        // visible while the activity finishes.
        View rootFrameLayout = activity.findViewById(R.id.rootFrameLayout);
        rootFrameLayout.setVisibility(View.GONE);
        resultCallback.onCancelled();
    }

    private void onCancelButtonClicked() {
        switch (currentPage) {
        default:
            break;
        case INPUT:
            abortAgeGate();
            break;
        case CONFIRMATION:
            backToInputPage();
            break;
        }
    }

    private void backToInputPage() {
        showPage(Page.INPUT);
    }

    /**
     * Hides both page containers first, so exactly one is visible afterwards. The input page
     * recomputes the date to reset the button colour and re-highlights the chosen month. The
     * confirmation page formats currentYearAndMonthAndDay, which reaches it non-null both through
     * the Continue check and through start's prefilled fields.
     */
    private void showPage(Page page) {
        View contentContainerInputPage = activity.findViewById(R.id.contentContainerInputPage);
        View contentContainerConfirmPage = activity.findViewById(R.id.contentContainerConfirmPage);
        VU.gone(contentContainerInputPage);
        VU.gone(contentContainerConfirmPage);
        if (page == Page.INPUT) {
            VU.show(contentContainerInputPage);
            alignQuestionMarkImageFor(contentContainerInputPage);
            titleTextView.setText(R.string.agegate__input_page__title);
            cancelButton.setText(android.R.string.cancel);
            continueButton.setText(R.string.agegate__input_page__next_button_label);
            updateYearAndMonth();
            updateMonthDisplay(selectedMonth);
        } else if (page == Page.CONFIRMATION) {
            VU.show(contentContainerConfirmPage);
            alignQuestionMarkImageFor(contentContainerConfirmPage);
            titleTextView.setText(R.string.agegate__confirmation_page__title);
            cancelButton.setText(R.string.agegate__confirmation_page__correct_it_button);
            continueButton.setBackgroundResource(R.drawable.green_button);
            continueButton.setText(R.string.agegate__confirmation_page__confirm_button);
            confirmationTextView.setText(
                    formatConfirmationText(
                            currentYearAndMonthAndDay));
        }
        currentPage  = page;
    }

    private void alignQuestionMarkImageFor(View view) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) questionMarkImageView.getLayoutParams();
        // addRule replaces any earlier ALIGN_BOTTOM anchor, so the icon follows whichever page was
        // shown last.
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, view.getId());
        lp.rightMargin = view.getResources().getDimensionPixelOffset(R.dimen.agegate__questionmark__right_margin);
        lp.bottomMargin = view.getResources().getDimensionPixelOffset(R.dimen.agegate__questionmark__bottom_margin);
        questionMarkImageView.setLayoutParams(lp);
    }

    private Spannable formatConfirmationText(
            YearAndMonthAndDay currentYearAndMonthAndDay) {
        // The keys day, month and year name the placeholders in the confirmation template. For 7
        // March 1990 they map to "7", the translated month name and "1990", with no zero padding
        // on the day.
        Map<String,String> replacements = new HashMap<String,String>();
        String template = activity.getResources().getString(R.string.agegate__confirmation_page__text_to_confirm);
        String monthString = currentYearAndMonthAndDay.month.getTranslatedString();
        String dayString = String.valueOf(currentYearAndMonthAndDay.day);
        replacements.put("day", dayString);
        replacements.put("month", monthString);
        replacements.put("year", String.valueOf(currentYearAndMonthAndDay.year));
        return StringFormatUtils.formatTemplateWithReplacements(template, replacements, 1.0f);
    }

    private void updateYearAndMonth() {
        currentYearAndMonthAndDay = getCurrentBirthdate();
        if (currentYearAndMonthAndDay != null) {
            continueButton.setBackgroundResource(R.drawable.green_button);
        } else {
            continueButton.setBackgroundResource(R.drawable.gray_button);
        }
    }

    /**
     * Returns null unless a month is selected, the day parses to 1-31 and the year lies within the
     * last 110 years, inclusive of the current year. Day and year come back as -1 when they cannot
     * be parsed, so the range check rejects them.
     */
    private YearAndMonthAndDay getCurrentBirthdate() {
        YearAndMonthAndDay yearAndMonth = null;
        if (selectedMonth == null) {
        }
        if (selectedMonth != null) {
            Editable yearStringEditable = yearEditTextView.getText();
            String yearString = yearStringEditable != null ? yearStringEditable.toString() : null;
            int year = parseAndValidateYear(yearString);
            Editable dayStringEditable = dayEditTextView.getText();
            String dayString = dayStringEditable != null ? dayStringEditable.toString() : null;
            int day = parseAndValidateDay(dayString);

            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);
            if (   day >= 0 && day <= 31
                && year >= (currentYear - 110) && year <= currentYear) {
                // Builds an ISO date such as "1990-02-30". The strict parser rejects impossible
                // dates like this one, which is why a day of 31 that passed the range check can
                // still give null.
                String date = year + "-" + selectedMonth.getTwoDigitString()+"-"+YearAndMonthAndDay.zeroPadTwoDigits(day);
                try {
                    Date parsedDate = simpleDateFormat.parse(date);
                    Calendar parsedDateCalendar = Calendar.getInstance(Locale.US);
                    parsedDateCalendar.setTime(parsedDate);
                    // The parsed date is midnight at the start of that day, so today's date is
                    // accepted, while any later day of the current year is rejected as being in
                    // the future.
                    boolean isInFuture = parsedDateCalendar.after(now);
                    if (!isInFuture) {
                        yearAndMonth = new YearAndMonthAndDay(year, selectedMonth, day);
                    }
                } catch (ParseException e) {
                    // invalid date
                }
            }
        }
        return yearAndMonth;
    }

    /**
     * Returns the day for input of one or two characters, with a leading zero stripped so that
     * "07" becomes 7. Values outside 1-31, longer input, null and non-numeric text all give -1.
     */
    private int parseAndValidateDay(String dayString) {
        int dayAsInt = -1;
        if (dayString != null) {
            try {
                if (dayString.length() >= 1 && dayString.length() <= 2) {
                    dayAsInt = Integer.valueOf(YearAndMonthAndDay.stripLeadingZeroFrom2DigitString(dayString));
                    if (dayAsInt >= 1 && dayAsInt <=31) {
                        // valid value
                    } else {
                        dayAsInt = -1;
                    }
                } else {
                    dayAsInt = -1;
                }
            } catch (Exception e) {
                // can't be parsed
            }
        }
        return dayAsInt;
    }

    /**
     * Only converts the text. Null or non-numeric text gives -1, and the range check happens in
     * getCurrentBirthdate.
     */
    private int parseAndValidateYear(String yearString) {
        int yearAsInt = -1;
        try {
            yearAsInt = Integer.valueOf(yearString);
        } catch (Exception e) {
            // can't be parsed
        }
        return yearAsInt;
    }

    private void wireUpDayButtons() {
        for (final Day day : Day.values()) {
            TextView b = activity.findViewById(day.resourceId);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDay(day);
                }});
        }
    }

    private void selectDay(Day clickedDay) {
        selectedDay = clickedDay;
        updateDayDisplay(clickedDay);
        // setText already fires the day watcher, which recomputes the date. The explicit update
        // after it repeats that computation.
        this.dayEditTextView.setText(String.valueOf(clickedDay.getDayIndex()));
        updateYearAndMonth();
    }

    /**
     * Exactly one button, the selected one, gets the green background and all others turn gray.
     * With null as the argument, every button turns gray.
     */
    private void updateDayDisplay(Day selectedDay) {
        for (Day day : Day.values()) {
            View v = activity.findViewById(day.resourceId);
            if (day == selectedDay) {
                v.setBackgroundResource(R.drawable.green_minibutton);
            } else {
                v.setBackgroundResource(R.drawable.gray_minibutton);
            }
            // reset the padding applied by the background drawable
            v.setPadding(0, 0, 0, 0);
        }
    }

    private void wireUpMonthButtons() {
        for (final Month month : Month.values()) {
            TextView b = activity.findViewById(month.resourceId);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMonth(month);
                }});
            // Each month button is labelled with the same translated name that the month field
            // shows.
            b.setText(month.getTranslatedString());
        }
    }

    private void selectMonth(Month clickedMonth) {
        // selectedMonth is set before setText, so the watcher fired by setText builds the date
        // with the new month.
        selectedMonth = clickedMonth;
        updateMonthDisplay(clickedMonth);
        this.monthEditTextView.setText(clickedMonth.getTranslatedString());
        updateYearAndMonth();
    }

    private void updateMonthDisplay(Month selectedMonth) {
        for (Month month : Month.values()) {
            View v = activity.findViewById(month.resourceId);
            if (month == selectedMonth) {
                v.setBackgroundResource(R.drawable.green_minibutton);
            } else {
                v.setBackgroundResource(R.drawable.gray_minibutton);
            }
            // reset the padding applied by the background drawable
            v.setPadding(0, 0, 0, 0);
        }
    }

    private enum Overlay {
        MONTH, DAY;
    }


    public static interface ResultCallback {

        void onFinished(YearAndMonthAndDay yearAndMonthAndDay);

        void onCancelled();

    }


    private enum Page {
        INPUT, CONFIRMATION
    }



    /**
     * Back first leaves the confirmation page, then closes an open picker. Only when neither
     * applies does it return false, letting the activity finish and cancel.
     */
    public boolean onBackPressed() {
        boolean backWasHandled = true;
        if (currentPage == Page.CONFIRMATION) {
            showPage(Page.INPUT);
        } else if (this.currentOverlayDialog != null) {
            hideOverlay(this.currentOverlayDialog);
        } else {
            backWasHandled = false;
        }
        return backWasHandled;
    }

    /**
     * Has the same effect as tapping the overlay's top area: it clears the open-picker state so a
     * new picker can be shown.
     */
    private void hideOverlay(Overlay currentOverlayDialog) {
        this.currentOverlayDialog = null;
        VU.gone(overlayContainer);
    }

    private void hideSoftwareKeyboard() {
        // Any view in the activity's window provides a usable token. The flags value 0 asks for no
        // special hiding behaviour.
        inputMethodManager.hideSoftInputFromWindow(overlayContainer.getWindowToken(), 0);
    }

}
