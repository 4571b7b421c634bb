package com.prirarix.whistle.ui.fragment;

/**
 * The first layer of the contacts screen: the top of the org tree. ContactsActivity refreshes it
 * when a screen it opened reports changed contacts.
 */
public class ContactListFragment extends GroupFragment {
}
