// A stand-in for JBoss Seam 2 (no registry reachable here serves Seam), written from its callers;
// kept at run time so that the host program in stubs/seamhost can read it.
package org.jboss.seam.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Factory {
    String value() default "";
}
