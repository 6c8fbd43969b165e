/*
 * Describes one repair category by id, name and parent id. The types field nests further
 * RepairsType objects, so the categories form a tree of any depth.
 */
package com.solsano.cpprhgj.entity;

import java.util.List;

/** A repair category of repair/repair_sort; types holds its sub-categories. */
public class RepairsType {
    private String parent_id;
    private String reptype_id;
    private String reptype_name;
    /**
     * types is null until set, so code walking the tree should treat null like an empty list of
     * sub-categories.
     */
    private List<RepairsType> types;

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getReptype_id() {
        return reptype_id;
    }

    public void setReptype_id(String reptype_id) {
        this.reptype_id = reptype_id;
    }

    public String getReptype_name() {
        return reptype_name;
    }

    public void setReptype_name(String reptype_name) {
        this.reptype_name = reptype_name;
    }

    public List<RepairsType> getTypes() {
        return types;
    }

    public void setTypes(List<RepairsType> types) {
        this.types = types;
    }
}
