package com.calteto.radiofx_kernel.model;

/**
 * One entry of the help screen: its title and its text.
 */
public class HelpItem {
    public final String title;
    public final String text;

    public HelpItem(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
