/*
 * Marks providers that keep one instance for each component declaring this scope.
 */
package com.dalnebex.live.dagger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.CLASS)
public @interface DalnebexApplicationScope {
}
