/*
 * Holds the three filter groups of the order-list header and turns each group into its list of
 * display texts. The three name getters share getNames, which walks the group in order.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.ArrayList;
import java.util.List;

/**
 * 点餐列表头部：筛选条件
 */
public class OrderHeaderModel {

    private Filter filters;

    public Filter getFilters() {
        return filters;
    }

    /**
     * 分类筛选的文字，下标与 filters.category_filters 相同
     */
    public List<String> getCategoryNames() {
        return getNames(filters == null ? null : filters.category_filters);
    }

    /**
     * 综合筛选的文字，下标与 filters.other_filters 相同
     */
    public List<String> getOtherNames() {
        return getNames(filters == null ? null : filters.other_filters);
    }

    /**
     * 价格筛选的文字，下标与 filters.price_range_filters 相同
     */
    public List<String> getPriceRangeNames() {
        return getNames(filters == null ? null : filters.price_range_filters);
    }

    /**
     * Never returns null: a missing filters object or a missing group gives an empty list. For
     * example, a group with two entries whose texts are A and B yields [A, B].
     */
    private List<String> getNames(List<Filter.FilterInFilter> list) {
        // A fresh list is built on each call, so callers may change it without touching the
        // filters.
        List<String> names = new ArrayList<String>();
        if (list != null) {
            for (Filter.FilterInFilter filter : list) {
                names.add(filter.filter_text);
            }
        }
        return names;
    }

    /**
     * 每组的第 0 项为“全部”，选中它即清除该组筛选
     */
    public class Filter {
        public List<FilterInFilter> category_filters;
        public List<FilterInFilter> other_filters;
        public List<FilterInFilter> price_range_filters;

        /**
         * 选中后以 filter_name=filter_value 作为列表请求的参数
         */
        public class FilterInFilter {
            public String filter_name;
            public String filter_value;
            public String filter_text;
        }
    }
}
