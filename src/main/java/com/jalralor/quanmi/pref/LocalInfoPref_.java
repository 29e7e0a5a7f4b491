package com.jalralor.quanmi.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Preferences are stored in the private file "LocalInfoPref"; the key names match the interface's
 * method names.
 */
public final class LocalInfoPref_
    extends SharedPreferencesHelper
{

    private Context context_;

    public LocalInfoPref_(Context context) {
        super(context.getSharedPreferences("LocalInfoPref", Context.MODE_PRIVATE));
        context_ = context;
    }

    public LocalInfoPref_.LocalInfoPrefEditor_ edit() {
        return new LocalInfoPref_.LocalInfoPrefEditor_(getSharedPreferences());
    }

    public BooleanPrefField guideShown() {
        // Reads fall back to false until something is written, matching the DefaultBoolean on the
        // interface.
        return booleanField("guideShown", false);
    }

    /**
     * Writes take effect only when the editor chain is applied; each field call returns this
     * editor so calls can be chained.
     */
    public static final class LocalInfoPrefEditor_
        extends EditorHelper<LocalInfoPref_.LocalInfoPrefEditor_>
    {

        LocalInfoPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<LocalInfoPref_.LocalInfoPrefEditor_> guideShown() {
            return booleanField("guideShown");
        }

    }

}
