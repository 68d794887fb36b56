/*
 * Stand-in for the publishing server's SDK (not served by any registry): marks a parameter of a plug-in method;
 * here only where a parameter's value comes from.
 */
package com.velvilia.pubserver.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.xml.bind.annotation.XmlType;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface PubServerMethodParameter {

	/**
	 * Where the value of a parameter comes from: the server application fills it in, or the user gives it.
	 */
	@XmlType(name = "pubServerMethodParameterSource")
	enum Source {
		APPLICATION, USER
	}
}
