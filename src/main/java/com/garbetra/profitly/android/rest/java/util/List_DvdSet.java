package com.garbetra.profitly.android.rest.java.util;

import com.garbetra.profitly.android.model.DvdSet;

import java.util.ArrayList;

/**
 * Raw java based implemtation of List<com.garbetra.profitly.android.model.DvdSet>.
 */
@SuppressWarnings("serial")
public class List_DvdSet extends ArrayList<DvdSet> {

}
