/*
 * Runnable that calls FilterManager.pullConfig(false) each time it is run.
 */
package com.alibaba.buc.sso.client.conf;

import com.alibaba.buc.sso.client.util.FilterManager;

public class ClientConfTask implements Runnable{
    @Override
    public void run() {
        FilterManager.pullConfig(false);
    }
}
