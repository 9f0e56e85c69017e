/*
 * Provides a FrameLayout holding a Toolbar and a support SearchView inflated from search_base_bar,
 * styled in code. The back icon is tinted, the magnifier collapsed, the plate made transparent,
 * and the text, hint and cursor recoloured. The two constructors that take attributes call setBar,
 * which fills the protected view fields that subclasses use. The one-argument constructor does
 * not, so those fields stay null there. createCircularReveal, openKeyboard and closeKeyboard are
 * shared helpers for subclasses. SearcBaseBarStatus together with setStatus saves and restores
 * visibility and text.
 */
package com.quaratro.guiatvandroid.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.utils.Dimens;
import com.quaratro.guiatvandroid.utils.Drawables;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.lang.reflect.Field;

public class SearchBaseBar extends FrameLayout {
    /**
     * Reveal length in milliseconds. SearchBar.onResume also uses it as its close delay.
     */
    protected Integer animation_duration = 200;
    protected SupportAnimator mRevealAnimator;
    protected Toolbar mToolbar;

    /**
     * Cast to Activity for back presses, so the bar must be created with an Activity context.
     */
    protected Context mContext;
    protected SearchView mSearchView;
    protected EditText mEditText;
    protected View mSearchBarContainer;

    public SearchBaseBar(Context context) {
        super(context);
        // setBar is not called here, so every view field stays null.
        mContext = context;
    }

    public SearchBaseBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // setBar runs inside the constructor, so subclass overrides run before the subclass's own
        // fields are initialised.
        setBar(attrs);
    }

    public SearchBaseBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setBar(attrs);
    }

    protected void setBar(AttributeSet attrs) {
        inflate(mContext, R.layout.search_base_bar, this);

        mSearchBarContainer = findViewById(R.id.search_bar);

        mToolbar = (Toolbar) findViewById(R.id.search_bar_tolbar);
        Drawable wrapDrawable = Drawables.getDrawable(mContext, R.drawable.ic_arrow_back_black_24dp);
        Drawables.drawableTint(mContext, wrapDrawable, R.color.subTextAlt);
        mToolbar.setNavigationIcon(wrapDrawable);
        // The first tap while the text has focus only hides the keyboard. A tap without focus goes
        // back.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditText.hasFocus())
                    closeKeyboard();
                else
                    ((Activity)mContext).onBackPressed();
            }
        });

        mSearchView = (SearchView) findViewById(R.id.search_bar_searchview);
        // Expanded but not focusable and without focus, so the keyboard doesn't open when the bar
        // is created.
        mSearchView.setIconified(false);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setFocusable(false);
        mSearchView.clearFocus();

        // Collapses the magnifier to 0x0 so the text starts at the edge.
        mSearchView.findViewById(R.id.search_bar).findViewById(R.id.search_edit_frame)
                .findViewById(R.id.search_mag_icon).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        mSearchView.findViewById(R.id.search_bar).findViewById(R.id.search_edit_frame).findViewById(R.id.search_plate).setBackgroundColor(Drawables.getColor(mContext, android.R.color.transparent));

        mEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        mEditText.setHintTextColor(Drawables.getColor(mContext, R.color.subTextAlt));
        mEditText.setTextColor(Drawables.getColor(mContext, R.color.subText));
        // Replaces any IME options with only NO_EXTRACT_UI, so the full-screen landscape editor is
        // not used.
        mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEditText.setHint(R.string.action_filter_hint);

        try {// workaround for the cursor color, which can't be set from xml
            // Sets TextView's private cursor resource by reflection. If that fails, the stack
            // trace is printed and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(mEditText, R.drawable.cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void createCircularReveal() {
        View search_bar_layout = findViewById(R.id.search_bar_layout);
        // The circle is centred 28dp in from the toolbar's right edge and halfway down it, and
        // grows to this view's width. It needs layout to have happened first.
        mRevealAnimator = ViewAnimationUtils.createCircularReveal(
                search_bar_layout, mToolbar.getWidth() - Dimens.dp2px(mContext, 28), mToolbar.getHeight() / 2, 0.0f, getWidth());
        mRevealAnimator.setInterpolator(new AccelerateInterpolator());
        mRevealAnimator.setDuration(animation_duration);
    }

    protected void openKeyboard() {
        // setBar made the SearchView not focusable, so focusable must be restored before
        // requestFocus can succeed.
        mSearchView.setFocusable(true);
        mSearchView.requestFocus();
        mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        InputMethodManager imm = (InputMethodManager) mSearchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request, not a forced one.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void closeKeyboard() {
        // Removing focusable again keeps the field from taking focus back until openKeyboard runs.
        mSearchView.setFocusable(false);
        mSearchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) mSearchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // These flags hide only a keyboard that was not shown by a forced request.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(),
                InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    /**
     * viewStatus must be a SearcBaseBarStatus or a subclass of it, or the cast throws.
     */
    public void setStatus(Parcelable viewStatus) {
        setVisibility(((SearcBaseBarStatus)viewStatus).visibility);
        setText(((SearcBaseBarStatus)viewStatus).text);
    }

    /**
     * Snapshot of a bar's visibility and text. Writing and the Parcel constructor both use the
     * order visibility then text, and subclasses append their fields after these.
     */
    protected static class SearcBaseBarStatus implements Parcelable {
        public Integer visibility;
        public String text;

        public SearcBaseBarStatus(SearchBaseBar filterBar) {
            this.visibility = filterBar.getVisibility();
            this.text = filterBar.getText();
        }

        public SearcBaseBarStatus(Parcel in) {
            this.visibility = in.readInt();
            this.text = in.readString();
        }

        @Override
        public int describeContents() {
            // 0 means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(visibility);
            dest.writeString(text);
        }

        /**
         * Android uses CREATOR to rebuild this type from a Parcel.
         */
        public static final Parcelable.Creator CREATOR
                = new Parcelable.Creator() {
            public SearcBaseBarStatus createFromParcel(Parcel in) {
                return new SearcBaseBarStatus(in);
            }

            public SearcBaseBarStatus[] newArray(int size) {
                return new SearcBaseBarStatus[size];
            }
        };
    }
}
