/*
 * Declares an AndroidAnnotations shared preference, app-wide in scope, holding one flag,
 * guideShown, false until stored.
 */
package com.jalralor.quanmi.pref;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface LocalInfoPref {
    
    @DefaultBoolean(false)
    boolean guideShown();

    
}
