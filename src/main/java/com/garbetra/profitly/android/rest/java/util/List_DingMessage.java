package com.garbetra.profitly.android.rest.java.util;

import com.garbetra.profitly.android.model.DingMessage;

import java.util.ArrayList;

/**
 * Raw java based implemtation of List<com.garbetra.profitly.android.model.DingMessage>.
 */
@SuppressWarnings("serial")
public class List_DingMessage extends ArrayList<DingMessage> {

}
