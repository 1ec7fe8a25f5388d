/*
 * Marks a handler method with the URL it serves and its HTTP method, which is GET unless given;
 * runtime retention lets reflection read it.
 */
package com.brameto.common.common.httpserver.httpservice;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IHttpRequest {
	String Url();
	String Method() default "GET";
}
