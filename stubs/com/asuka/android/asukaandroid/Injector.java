// Stand-in helper for the asuka screen framework: the reflection and intent code shared by
// AsukaActivity and AsukaFragment.
package com.asuka.android.asukaandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.asuka.android.asukaandroid.view.annotation.ContentView;
import com.asuka.android.asukaandroid.view.annotation.Event;
import com.asuka.android.asukaandroid.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class Injector {
    /** Request code of the framework's startActivityForResult calls. */
    static final int REQUEST_CODE = 1;

    private Injector() {
    }

    /** The target's @ContentView layout, or 0 when it has none. */
    static int layoutOf(Object target) {
        ContentView contentView = target.getClass().getAnnotation(ContentView.class);
        return contentView == null ? 0 : contentView.value();
    }

    /**
     * Fills the @ViewInject fields and wires the @Event methods of target's classes below base,
     * finding the views under root.
     */
    static void inject(final Object target, View root, Class<?> base) {
        for (Class<?> c = target.getClass(); c != base && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(target, root.findViewById(inject.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                View view = event == null ? null : root.findViewById(event.value());
                if (view != null) {
                    method.setAccessible(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(target, v);
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                throw cause instanceof RuntimeException
                                        ? (RuntimeException) cause : new RuntimeException(cause);
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    });
                }
            }
        }
    }

    /** An intent for cls whose extras are the given bundle plus the title. */
    static Intent intent(Context context, Class<?> cls, String title, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent.putExtra(AsukaActivity.EXTRA_TITLE, title);
    }
}
