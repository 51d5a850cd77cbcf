package com.garbetra.profitly.android.rest.java.util;

import com.garbetra.profitly.android.model.UserContent;

import java.util.ArrayList;

/**
 * Raw java based implemtation of List<com.garbetra.profitly.android.model.UserContent>.
 */
@SuppressWarnings("serial")
public class List_UserContent extends ArrayList<UserContent> {

}
