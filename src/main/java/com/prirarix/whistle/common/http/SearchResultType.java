/*
 * Gson type token for a DataObject carrying an OrgTreeBean search result.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.OrgTreeBean;

public class SearchResultType extends TypeToken<DataObject<OrgTreeBean>> {
}
