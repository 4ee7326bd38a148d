package com.tormevex.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个广告位的配置：name 形如 "banner-产品-版本"，pos 是逗号分隔的位置，如 "2,5,9"。
 */
public class Slot {
    private String name;
    private String pos;

    public String getName() {
        return name;
    }

    public List<Integer> toPos() {
        List<Integer> list = new ArrayList<>();
        if (pos == null) return list;
        for (String p : pos.split(",")) {
            try {
                list.add(Integer.parseInt(p.trim()));
            } catch (NumberFormatException e) {
            }
        }
        return list;
    }
}
