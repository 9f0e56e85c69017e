/* Stand-in for Firebase's IgnoreExtraProperties annotation (gson ignores extra properties anyway). */
package com.google.firebase.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreExtraProperties {
}
