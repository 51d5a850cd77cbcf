package com.garbetra.profitly.android.rest.java.util;

import com.garbetra.profitly.android.model.Content;

import java.util.ArrayList;

/**
 * Raw java based implemtation of List<com.garbetra.profitly.android.model.Content>.
 */
@SuppressWarnings("serial")
public class List_Content extends ArrayList<Content> {

}
