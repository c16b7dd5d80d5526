/*
 * STAND-IN for the flinc ride-sharing SDK (org.flinc.sdk.popup), which no registry serves: a
 * hint text with its title.
 */
package org.flinc.sdk.popup;

public class FlincHint {

    private final String title;
    private final String text;

    public FlincHint(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
