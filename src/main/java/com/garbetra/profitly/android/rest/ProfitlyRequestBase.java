package com.garbetra.profitly.android.rest;

import com.garbetra.profitly.android.Profitly;

import org.springframework.core.NestedRuntimeException;

import d.a.b.a.a.c_2;

public class ProfitlyRequestBase implements c_2 {
	protected Profitly app;
	
	@Override
	public void a(NestedRuntimeException exception) {
		exception.printStackTrace();
	}
}
