package com.garbetra.profitly.android.rest.java.util;

import com.garbetra.profitly.android.model.Entry;

import java.util.ArrayList;

/**
 * Raw java based implemtation of List<com.garbetra.profitly.android.model.Entry>.
 */
@SuppressWarnings("serial")
public class List_Entry extends ArrayList<Entry> {

}
