/*
 * Serves as a base for request objects. It holds a Profitly app reference for subclasses and, as a
 * RestErrorHandler, prints the stack trace of any REST client exception instead of rethrowing it.
 */
package com.garbetra.profitly.android.rest;

import com.garbetra.profitly.android.Profitly;

import org.springframework.core.NestedRuntimeException;

import org.androidannotations.rest.spring.api.RestErrorHandler;

public class ProfitlyRequestBase implements RestErrorHandler {
	protected Profitly app;
	
	@Override
	public void onRestClientExceptionThrown(NestedRuntimeException exception) {
		exception.printStackTrace();
	}
}
