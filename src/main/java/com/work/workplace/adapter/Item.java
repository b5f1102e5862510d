/*
 * Lets list entries report whether they are section rows.
 */
package com.work.workplace.adapter;

public interface Item {
    public boolean isSection();
}
