/*
 * Shows a fixed piece of HTML inside a preference dialog. The constructors read the first
 * attribute of the DialogWithHtmlPreference styleable as the text and create one WebView that is
 * reused each time the dialog opens. When the dialog view is bound, the current text is loaded
 * into that WebView, which is then taken out of any earlier parent and added to the container with
 * id view. The dialog shows no negative button, and dependents are disabled while the text is null
 * or empty.
 */
package fr.zenletec.android.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import fr.zenletec.android.R;

/**
 * A preference type that allow to write HTML into the preference dialog field.
 */
public class DialogWithHtmlPreference extends DialogPreference {
    /**
     * Created once per preference and reattached on every dialog opening instead of being rebuilt.
     */
    private WebView view;
    /**
     * HTML source, or null until set by the styled attribute or a setter.
     */
    private String text;

    public DialogWithHtmlPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createTextView(context, attrs);
    }

    private void createTextView(Context context, AttributeSet attrs) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.DialogWithHtmlPreference);
        // Only index 0 is read; when the styled array is empty the text stays null.
        if (styledAttributes.length() > 0) {
            text = styledAttributes.getString(0);
        }
        styledAttributes.recycle();
        // The WebView gets the preference's own attribute set, so its view attributes come from
        // the same XML element.
        view = new WebView(context, attrs);
    }

    public DialogWithHtmlPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        createTextView(context, attrs);
    }

    public DialogWithHtmlPreference(Context context) {
        this(context, null);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setText(int stringId) {
        this.text = getContext().getResources().getString(stringId);
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        final WebView webView = this.view;
        webView.loadData(getText(), "text/html", null);
        ViewParent oldParent = webView.getParent();
        // A view can have only one parent, so the WebView is detached from an earlier dialog's
        // layout first; addView throws for a child that is still attached.
        if (oldParent != webView) {
            if (oldParent != null) {
                ((ViewGroup) oldParent).removeView(webView);
            }
            onAddEditTextToDialogView(view, webView);
        }
    }

    /**
     * Adds the WebView of this preference to the dialog's view.
     *
     * @param dialogView The dialog view.
     */
    protected void onAddEditTextToDialogView(View dialogView, WebView webView) {
        // If the dialog layout has no view with id view, the WebView is not shown.
        ViewGroup container = (ViewGroup) dialogView.findViewById(R.id.view);
        if (container != null) {
            container.addView(webView, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Passing null removes any negative button the parent builder set up.
        builder.setNegativeButton(null, null);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public boolean shouldDisableDependents() {
        return TextUtils.isEmpty(text) || super.shouldDisableDependents();
    }
}
