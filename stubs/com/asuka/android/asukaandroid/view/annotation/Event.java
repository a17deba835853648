// Stand-in for the asuka framework's @Event annotation: marks a method (private void m(View v))
// run when the view of that id is clicked.
package com.asuka.android.asukaandroid.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Event {
    /** Resource id (R.id). */
    int value();
}
