package com.prirarix.whistle.base;

import android.support.v4.app.Fragment;

/**
 * A page of a ToggleActivityContainner.
 */
public class TabFragment extends Fragment {
}
