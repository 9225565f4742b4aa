/*
 * Pairs a filter name with an on/off flag that the constructor sets, and that the setters or the
 * public fields can change afterwards.
 */
package al.eng.model;

public class FilterItemModel {
    public String filterName;
    public boolean filterBoolean;

    public FilterItemModel(String filterName, boolean filterBoolean) {
        this.filterName = filterName;
        this.filterBoolean = filterBoolean;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public boolean isFilterBoolean() {
        return filterBoolean;
    }

    public void setFilterBoolean(boolean filterBoolean) {
        this.filterBoolean = filterBoolean;
    }
}
