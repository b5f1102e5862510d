/*
 * A heading row that always reports itself as a section, so EntryAdapter shows its title and
 * disables taps on it.
 */
package com.work.workplace.adapter;

/**
 * An Item that heads a section of the list.
 */
public class SectionItem implements Item {

    public final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    @Override
    public boolean isSection() {
        return true;
    }

}
