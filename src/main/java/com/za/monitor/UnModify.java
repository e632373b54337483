/*
 * Marker annotation for methods and types; it has no members and default retention, so it is kept
 * in class files but not visible at run time.
 */
package com.za.monitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
public @interface UnModify {

}
