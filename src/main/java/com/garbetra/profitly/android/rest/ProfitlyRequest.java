package com.garbetra.profitly.android.rest;

import android.content.Context;

import com.garbetra.profitly.android.Profitly_;

public final class ProfitlyRequest extends ProfitlyRequestBase {
	private Context context;
	private Object payload;

	private ProfitlyRequest(Context context, Object payload) {
		this.context = context;
		this.payload = payload;
		// Runs in the constructor, so app is set before create returns. Every instance shares
		// Profitly_.getInstance().
		initApp();
	}
	
	public static ProfitlyRequest create(Context context, Object payload) {
		return new ProfitlyRequest(context, payload);
	}
	
	private void initApp() {
		app = Profitly_.getInstance();
	}
}
