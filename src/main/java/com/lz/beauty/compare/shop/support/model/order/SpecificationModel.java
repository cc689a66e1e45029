/*
 * Pairs one ProductSku with a list of Specs, each having a name and a list of Option entries with
 * available and selected flags and an int option_id. Option sits two levels deep in non-static
 * inner classes and every class implements Serializable, so serializing a single Option also
 * serializes its enclosing Specs and SpecificationModel.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.io.Serializable;
import java.util.List;

/**
 * 产品规格
 */
public class SpecificationModel implements Serializable {

    private ProductSku product_sku;
    private List<Specs> specs;

    public ProductSku getProduct_sku() {
        return product_sku;
    }

    public void setProduct_sku(ProductSku product_sku) {
        this.product_sku = product_sku;
    }

    public List<Specs> getSpecs() {
        return specs;
    }

    public void setSpecs(List<Specs> specs) {
        this.specs = specs;
    }

    public class ProductSku implements Serializable{
        public String image_url;
        public String price;
        public int product_sku_id;
    }

    public class Specs implements Serializable{
        public String name;

        public class Option implements Serializable{
            public boolean available;
            public boolean selected;
            public String name;
            public int option_id;
        }

        public List<Option> options;
    }

}
