/*
 * Describes a receiver filter and its values, and lets each value write its own selection into the
 * filter map kept by SelectionManager. The screen sets selected and selectChanged on items and
 * group on each item. save then adds the item to, or removes it from, the list stored under the
 * group's field. Equality by name and value makes an item from a later reply match the one saved
 * earlier.
 */
package com.prirarix.whistle.common.entity;

import com.prirarix.whistle.common.manager.SelectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One receiver filter (e.g. grade): the field it filters on, its title and the values to pick.
 */
public class SelectFilterBean {
    private String field;
    private String name;
    private List<FilterItemBean> value;

    public String getField() {
        return field;
    }

    public String getName() {
        return name;
    }

    public List<FilterItemBean> getValue() {
        // Created and stored on first call, so a filter with no values gives an empty list that
        // callers can add to.
        if (value == null) {
            value = new ArrayList<>();
        }
        return value;
    }

    /**
     * One value of a filter. Items are equal when name and value are, so a saved item matches the
     * one the server sends again.
     */
    public static class FilterItemBean {
        private String name;
        private String value;
        private transient boolean selected;
        private transient boolean selectChanged;
        private SelectFilterBean group;

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setSelectChanged(boolean selectChanged) {
            this.selectChanged = selectChanged;
        }

        public void setGroup(SelectFilterBean group) {
            this.group = group;
        }

        /**
         * Writes a selection change made on the filter screen into the saved filters, under the
         * group's field.
         */
        public void save() {
            // Skips untouched items and items never given a group, so calling save on every item
            // of a screen writes only real changes.
            if (!selectChanged || group == null) {
                return;
            }
            Map<String, List<FilterItemBean>> saved = SelectionManager.getInstance().getFilterItems();
            List<FilterItemBean> items = saved.get(group.getField());
            if (selected) {
                if (items == null) {
                    items = new ArrayList<>();
                    saved.put(group.getField(), items);
                }
                // contains uses equals, so an equal item saved from an earlier reply is not added
                // a second time.
                if (!items.contains(this)) {
                    items.add(this);
                }
            } else if (items != null) {
                // remove also uses equals, so it drops the saved equal item even when it is a
                // different object.
                items.remove(this);
                // An empty list is removed together with its key, so every field key left in the
                // map has at least one item.
                if (items.isEmpty()) {
                    saved.remove(group.getField());
                }
            }
            // Reset after writing, so a second save with no new change does nothing.
            selectChanged = false;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof FilterItemBean)) {
                return false;
            }
            FilterItemBean other = (FilterItemBean) o;
            return eq(name, other.name) && eq(value, other.value);
        }

        @Override
        public int hashCode() {
            // Kept consistent with equals and null-safe: name hash times 31 plus value hash, so
            // two equal items always share a bucket, and name and value both null give 0.
            return (name == null ? 0 : name.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
        }

        private static boolean eq(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }
}
