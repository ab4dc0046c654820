package app.inject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.velnorel.base.ioc.anotation.ViewInject;

import java.lang.reflect.Field;

import app.util.ResourceUtil;

/**
 * Fills the fields marked with either ViewInject annotation: the app's own (an id name, looked up
 * with getIdentifier) or xUtils' (an id). Fields of the superclasses are filled too; a view that
 * is not found leaves its field null.
 */
public class ViewInjector {

    public static void inject(Activity activity) {
        inject(activity, activity, activity.getWindow().getDecorView());
    }

    public static void injectViews(Object target, View rootView) {
        inject(target, rootView.getContext(), rootView);
    }

    public static void injectDialogViews(Dialog dialog) {
        inject(dialog, dialog.getContext(), dialog.getWindow().getDecorView());
    }

    private static void inject(Object target, Context context, View rootView) {
        Class<?> cls = target.getClass();
        while (cls != null && cls != Object.class) {
            String name = cls.getName();
            // Framework classes hold no annotated fields.
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : cls.getDeclaredFields()) {
                int id = 0;
                ViewInject byName = field.getAnnotation(ViewInject.class);
                if (byName != null) {
                    id = ResourceUtil.getIdResource(context, byName.value());
                } else {
                    com.lidroid.xutils.view.annotation.ViewInject byId =
                            field.getAnnotation(com.lidroid.xutils.view.annotation.ViewInject.class);
                    if (byId == null) {
                        continue;
                    }
                    id = byId.value();
                }
                View view = id == 0 ? null : rootView.findViewById(id);
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Could not inject " + field, e);
                }
            }
            cls = cls.getSuperclass();
        }
    }
}
