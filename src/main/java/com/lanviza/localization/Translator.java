/*
 * A single-method interface, so the host can pass an anonymous class, as the example does.
 */
package com.lanviza.localization;

/**
 * Translates the fallback texts of the feedback form. The host app hands one in; it returns the
 * text in the user's language, or the given text itself when it has no translation.
 */
public interface Translator {

    String translate(String text);
}
