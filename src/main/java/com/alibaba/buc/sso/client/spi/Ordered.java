package com.alibaba.buc.sso.client.spi;

/**
 * Services found through ServiceLoader run in ascending order.
 */
public interface Ordered {
    int getOrder();
}
