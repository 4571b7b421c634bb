/*
 * Wraps a list of cloud configuration items, which can be read here but not set.
 */
package com.prirarix.whistle.common.entity;

import java.util.List;
import com.prirarix.whistle.common.entity.CloudConfig;

public class GetSchoolCloudConfigResultBean {
    private List<CloudConfig> items;

    public List<CloudConfig> getItems() {
        return items;
    }
}
