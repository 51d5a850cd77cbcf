package com.garbetra.profitly.android.rest.java.util;

import com.garbetra.profitly.android.model.Subscription;

import java.util.ArrayList;

/**
 * Raw java based implemtation of List<com.garbetra.profitly.android.model.Subscription>.
 */
@SuppressWarnings("serial")
public class List_Subscription extends ArrayList<Subscription> {

}
