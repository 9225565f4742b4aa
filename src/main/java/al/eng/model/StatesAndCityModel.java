package al.eng.model;

/**
 * One country or city: key is the server's code, value its label.
 */
public class StatesAndCityModel {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
