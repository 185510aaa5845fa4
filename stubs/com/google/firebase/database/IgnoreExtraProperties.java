/*
 * Stand-in for the Realtime Database's @IgnoreExtraProperties: stored keys that the class has no
 * field for are skipped when the value is read (the mapping skips them for every class).
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
