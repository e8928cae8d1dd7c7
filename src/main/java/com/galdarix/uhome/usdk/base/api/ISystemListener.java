package com.galdarix.uhome.usdk.base.api;

/**
 * The public name of {@link SystemListener}.
 */
public interface ISystemListener extends SystemListener {
}
