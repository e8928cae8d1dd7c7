package com.galdarix.uhome.uppush.model.api;

/**
 * What the app can do with a message, sent with the registration so the servers only push what
 * the app shows (config "Push" -> RegisterAbilities, by constant name).
 */
public enum PushAbilityAction {
    NOTIFICATION, DIALOG, TOAST, BUTTON_TOAST, EXEC_NO_UI
}
