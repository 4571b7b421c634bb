package com.prirarix.whistle.entity;

import java.util.List;

/**
 * List of school cloud configurations.
 */
public class GetSchoolCloudConfigResultBean {
    private List<CloudConfig> items;

    public List<CloudConfig> getItems() {
        return items;
    }
}
