package com.ixrazo.activity.maintain.entity;

import java.util.List;

/**
 * Read-only detail for one model: id, brand name, price and period strings, a list of
 * ProblemEntity items and a list of colour strings. Either list is null, not empty, when missing
 * from the data.
 */
public class ProblemDetailEntity {

    private String model_id;
    private String brand_name;
    private String price;
    private String period;
    private List<ProblemEntity> problem;
    private List<String> colour;

    public String getModel_id() {
        return model_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getPrice() {
        return price;
    }

    public String getPeriod() {
        return period;
    }

    public List<ProblemEntity> getProblem() {
        return problem;
    }

    public List<String> getColour() {
        return colour;
    }
}
