/*
 * Immutable list entry holding a title, badge and url; it reports itself as a non-section Item.
 */
package com.work.workplace.adapter;

public class EntryItem implements Item {

    public final String title;
    public final String badge;
    public final String url;

    public EntryItem(String title, String badge, String url) {
        this.title = title;
        this.badge = badge;
        this.url = url;
    }

    @Override
    public boolean isSection() {
        return false;
    }

}
