/* Stand-in for ShareSDK's Platform (the ShareSDK is not served by any registry): a share target named by the platform name. */
package cn.sharesdk.framework;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
