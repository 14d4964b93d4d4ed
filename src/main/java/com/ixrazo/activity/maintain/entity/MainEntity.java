/*
 * Read-only holder for two lists, banner entries and problem entries, each null if absent from the
 * data. A banner carries only an ad_code string. A problem bundles model, problem, colour and
 * brand identifiers and names with a price and period, all as strings. Ids stay strings, so
 * matching them against other entities' ids is a string comparison.
 */
package com.ixrazo.activity.maintain.entity;

import java.util.List;

public class MainEntity {

    private List<BannerBean> banner;
    private List<ProblemBean> problem;

    public List<BannerBean> getBanner() {
        return banner;
    }

    public List<ProblemBean> getProblem() {
        return problem;
    }

    public static class BannerBean {
        private String ad_code;

        public String getAd_code() {
            return ad_code;
        }
    }

    public static class ProblemBean {
        private String model_name;
        private String problem_name;
        private String price;
        private String problem_id;
        private String model_id;
        private String colour_id;
        private String brand_name;
        private String period;
        /**
         * The only numeric field here; a missing value reads as 0.
         */
        private int type_id;

        public String getModel_name() {
            return model_name;
        }

        public String getProblem_name() {
            return problem_name;
        }

        public String getPrice() {
            return price;
        }

        public String getProblem_id() {
            return problem_id;
        }

        public String getModel_id() {
            return model_id;
        }

        public String getColour_id() {
            return colour_id;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public String getPeriod() {
            return period;
        }

        public int getType_id() {
            return type_id;
        }
    }
}
