/*
 * Gson type token capturing a DataObject of OrgTreeBean for response parsing.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.OrgTreeBean;

public class OrgTreeType extends TypeToken<DataObject<OrgTreeBean>> {

}
