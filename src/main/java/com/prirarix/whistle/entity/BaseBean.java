/*
 * Defines the id, name and receiver type each receiver bean must supply.
 */
package com.prirarix.whistle.entity;

/**
 * 标签、分组等接收者实体的基类
 */
public abstract class BaseBean {
    public abstract String getId();

    public abstract String getName();

    public abstract int getReceiverType();
}
