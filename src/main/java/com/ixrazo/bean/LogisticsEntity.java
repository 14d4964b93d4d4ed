/*
 * Wraps a list of DataBean steps, each holding a context text and a time string, all read-only.
 */
package com.ixrazo.bean;

import java.util.List;

public class LogisticsEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Static, so DataBean instances need no enclosing LogisticsEntity.
     */
    public static class DataBean {
        private String context;
        private String time;

        public String getContext() {
            return context;
        }

        public String getTime() {
            return time;
        }
    }
}
