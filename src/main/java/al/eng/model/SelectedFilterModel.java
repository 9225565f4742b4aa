/*
 * Pairs a selected filter string with an int percentage; they start as null and 0 until set, and
 * neither setter checks or bounds its input.
 */
package al.eng.model;

public class SelectedFilterModel {
    private String selectedFilter;
    private int alcooholicGradePercentage;

    public String getSelectedFilter() {
        return selectedFilter;
    }

    public void setSelectedFilter(String selectedFilter) {
        this.selectedFilter = selectedFilter;
    }

    public int getAlcooholicGradePercentage() {
        return alcooholicGradePercentage;
    }

    public void setAlcooholicGradePercentage(int alcooholicGradePercentage) {
        this.alcooholicGradePercentage = alcooholicGradePercentage;
    }
}
