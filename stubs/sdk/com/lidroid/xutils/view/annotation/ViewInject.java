// Stand-in for xUtils 2's view-injection annotation (com.lidroid.xutils, not on Maven Central):
// marks a field to be filled with the view whose id is value(); the app's own injector reads it.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
