package com.galdarix.uhome.uppush.delegate.user.impl;

/**
 * The user side of the push settings; the push servers read the user from the request's token,
 * so nothing more is kept here.
 */
public class UpUserDelegate {
}
