package com.garbetra.profitly.android.rest.java.util;

import com.garbetra.profitly.android.model.Mail;

import java.util.ArrayList;

/**
 * Raw java based implemtation of List<com.garbetra.profitly.android.model.Mail>.
 */
@SuppressWarnings("serial")
public class List_Mail extends ArrayList<Mail> {

}
