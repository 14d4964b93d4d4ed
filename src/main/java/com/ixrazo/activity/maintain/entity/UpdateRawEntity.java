package com.ixrazo.activity.maintain.entity;

import java.util.List;

/**
 * Read-only nested holder: a top-level price string and a list of models. Each model has an id, a
 * name and a list of plans, and each plan gives a problem_id, name, price and period as strings.
 * The top-level price and each plan's price are separate values, not derived from one another
 * here.
 */
public class UpdateRawEntity {

    private String price;
    private List<ModelBean> model;

    public String getPrice() {
        return price;
    }

    public List<ModelBean> getModel() {
        return model;
    }

    public static class ModelBean {
        private String id;
        private String name;
        private List<PlanBean> plan;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<PlanBean> getPlan() {
            return plan;
        }

        public static class PlanBean {
            private String problem_id;
            private String name;
            private String price;
            private String period;

            public String getProblem_id() {
                return problem_id;
            }

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public String getPeriod() {
                return period;
            }
        }
    }
}
