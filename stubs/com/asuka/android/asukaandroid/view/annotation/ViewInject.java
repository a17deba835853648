// Stand-in for the asuka framework's @ViewInject annotation: marks a field filled with the view
// of that id.
package com.asuka.android.asukaandroid.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    /** Resource id (R.id). */
    int value();
}
