/*
 * Wraps a support-library SearchView inside a Toolbar and forwards its typing and submit events to
 * a single OnQueryTextListener supplied by the host screen. The two attribute constructors inflate
 * and style the layout, keeping a reference to the inner text field in editText, which setText,
 * getText and the keyboard helpers all rely on. The navigation arrow works in two steps: while the
 * field has focus it only hides the keyboard, otherwise it navigates back. openKeyboard and
 * clearFocus toggle the SearchView's focusability so that focus is taken only when asked for.
 */
package com.quaratro.guiatvandroid.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaratro.guiatvandroid.AddChannelsToGrupsActivity;
import com.quaratro.guiatvandroid.MainActivityBase;
import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.SearchResultActivity;
import com.quaratro.guiatvandroid.utils.Drawables;
import com.quaratro.guiatvandroid.widget.WidgetChannelConfigurationActivity;

import java.lang.reflect.Field;

public class SearchToolbar extends FrameLayout {

    public interface OnQueryTextListener {
        void onQueryTextChange(String selection);
        void onQueryTextSubmit(String selection);
    }

    /**
     * Receives the forwarded query events; it may be null, and events are then dropped.
     */
    OnQueryTextListener mOnQueryTextListener;

    public void setOnQueryTextListener(OnQueryTextListener onQueryTextListener) {
        mOnQueryTextListener = onQueryTextListener;
    }

    /**
     * Set only by InflateToolbar, so any method that reads it needs one of the attribute
     * constructors to have run first.
     */
    protected EditText editText;

    public SearchToolbar(Context context) {
        super(context);
    }

    public SearchToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        InflateToolbar(attrs);
    }

    public SearchToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        InflateToolbar(attrs);
    }

    @SuppressWarnings("ConstantConditions")
    private void InflateToolbar(AttributeSet attrs) {
        // Must run before the findViewById calls below, which look up views from the inflated
        // layout.
        InflateLayout();

        setFocusable(true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.search_bar_tolbar);
        Drawable wrapDrawable = Drawables.getDrawable(getContext(), R.drawable.ic_arrow_back_black_24dp);
        Drawables.drawableTint(getContext(), wrapDrawable, R.color.subTextAlt);
        toolbar.setNavigationIcon(wrapDrawable);

        final SearchView searchView = (SearchView) findViewById(R.id.search_bar_searchview);
        // Expands the field permanently, but makes it unfocusable and clears focus so that
        // inflation does not give it focus or bring up the keyboard.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(false);
        searchView.clearFocus();

        // Hide the magnifier icon and the underline of the search field
        searchView.findViewById(R.id.search_bar)
                .findViewById(R.id.search_edit_frame)
                .findViewById(R.id.search_mag_icon)
                .setLayoutParams(new LinearLayout.LayoutParams(0,0));
        searchView.findViewById(R.id.search_bar)
                .findViewById(R.id.search_edit_frame)
                .findViewById(R.id.search_plate)
                .setBackgroundColor(Drawables.getColor(getContext(), android.R.color.transparent));

        // search_src_text is the SearchView's own EditText; later styling and text access go
        // through this reference.
        editText = (EditText) searchView.findViewById(R.id.search_src_text);
        editText.setHintTextColor(Drawables.getColor(getContext(), R.color.subTextAlt));
        editText.setTextColor(Drawables.getColor(getContext(), R.color.subText));
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The two channel-picking screens filter a list rather than search, so they get a
        // different hint.
        if (getContext() instanceof AddChannelsToGrupsActivity || getContext() instanceof WidgetChannelConfigurationActivity) {
            editText.setHint(R.string.action_filter_hint);
        } else {
            editText.setHint(R.string.action_search_hint);
        }
        // Replace the cursor drawable through reflection, there is no public API for it
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(editText, R.drawable.cursor);
        } catch (Exception e) {
            // On failure the exception is only logged and the field keeps its default cursor.
            e.printStackTrace();
        }

        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While typing, the first press only closes the keyboard and drops focus; a later
                // press navigates.
                if (!editText.hasFocus()) {
                    // These hosts leave through the activity's own back handling; every other host
                    // goes back through the fragment stack.
                    if (getContext() instanceof SearchResultActivity || getContext() instanceof AddChannelsToGrupsActivity || getContext() instanceof WidgetChannelConfigurationActivity) {
                        ((Activity) getContext()).onBackPressed();
                    } else {
                        MainActivityBase.backFragmentNavigation(getContext(), "upper_content");
                    }
                } else {
                    closeKeyboard();
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Drops focus before notifying, so the keyboard is no longer attached when the
                // listener runs.
                clearFocus();
                if (mOnQueryTextListener != null) mOnQueryTextListener.onQueryTextSubmit(query);
                // Returning false keeps the SearchView's default handling in place as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mOnQueryTextListener != null) mOnQueryTextListener.onQueryTextChange(newText);
                return false;
            }
        });

    }

    /**
     * Protected so a subclass can inflate a different layout, as long as it has the same view ids.
     */
    protected void InflateLayout() {
        inflate(getContext(), R.layout.search_toolbar, this);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void openKeyboard() {
        SearchView searchView = (SearchView) findViewById(R.id.search_bar_searchview);
        // Made focusable again because construction and clearFocus leave it in a state that
        // requestFocus alone might not be able to use.
        searchView.setFocusable(true);
        searchView.requestFocus();
        // Posted so the keyboard is requested after the focus change has been processed on the UI
        // thread.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                InputMethodManager imm=(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public void closeKeyboard() {
        InputMethodManager imm=(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        clearFocus();
    }

    @Override
    public void clearFocus() {
        SearchView searchView = (SearchView) findViewById(R.id.search_bar_searchview);
        searchView.setFocusable(false);
        searchView.clearFocus();
        searchView.setFocusable(true);
        super.clearFocus();
    }
}
